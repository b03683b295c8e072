/*
 * Question entry holding a list of DragDraw answers, with score defaulting to 0 and subResult to
 * -1.
 */
package com.cyvalia.api.entity.lesson.question

import com.cyvalia.api.entity.lesson.DragDraw

data class QTDrag(
    override var questionNum: String = "",
    override var score: Int = 0,
    override var subResult: Int = -1,
    var answerList: ArrayList<DragDraw> = arrayListOf()
) : QTInterface
