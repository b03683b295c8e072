/*
 * Holds a matching question's state for QTInterface, keeping its answers in a mutable ChoiceMatch
 * list that starts empty.
 */
package com.cyvalia.api.entity.lesson.question

import com.cyvalia.api.entity.lesson.ChoiceMatch

data class QTChoiceMatch(override var questionNum: String="", override var score: Int=0, override var subResult: Int=-1,
                         var answerList: kotlin.collections.ArrayList<ChoiceMatch> = ArrayList()) : QTInterface
