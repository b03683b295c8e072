/*
 * Question entry holding TextFillBlank answers; because every property has a default, Kotlin also
 * generates a no-argument constructor on the JVM.
 */
package com.cyvalia.api.entity.lesson.question

import com.cyvalia.api.entity.lesson.TextFillBlank

data class QTFill(
    override var questionNum: String = "",
    override var score: Int = 0,
    override var subResult: Int = -1,
    var fillinTopicAnswer: ArrayList<TextFillBlank> = arrayListOf()
) : QTInterface
