/*
 * Question entry holding a list of QTChoice items, with a default for every property.
 */
package com.cyvalia.api.entity.lesson.question

data class QTChoiceMult(
    override var questionNum: String = "",
    override var score: Int = 0,
    override var subResult: Int = -1,
    var choiceList: ArrayList<QTChoice> = arrayListOf()
) : QTInterface
