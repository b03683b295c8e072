/*
 * Question entry that adds a topic answer with its own topic score, kept apart from the inherited
 * score, plus a dragged-sentence answer string and a list of QTEvalChild choices.
 */
package com.cyvalia.api.entity.lesson.question

import com.cyvalia.api.entity.lesson.QTEvalChild

data class QTEval(
    override var questionNum: String = "",
    override var score: Int = 0,
    override var subResult: Int = -1,
    var evaluationTopicAnswer: String = "",
    var evaluationTopicScore: Int = 0,
    var sentenceDraggedAnswer: String = "",
    var choiceList: ArrayList<QTEvalChild> = arrayListOf()
) : QTInterface
