/*
 * Serializable wrapper that pairs a question's number, type and template with a list of
 * QTInterface entries.
 */
package com.cyvalia.api.entity.lesson.question

import java.io.Serializable

data class QTDetail<out T : QTInterface>(
    var questionNum:String = "",
    var questionType:String = "",
    var questionTemplate:String = "",
    var qtList:ArrayList<@UnsafeVariance T> = arrayListOf()) : Serializable
