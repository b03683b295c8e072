/*
 * Holds one choice question's state for QTInterface, with the correct and user answers kept as
 * strings and subResult starting at -1.
 */
package com.cyvalia.api.entity.lesson.question

data class QTChoice(
  override var questionNum: String="",
  override var score: Int=0,
  override var subResult: Int=-1,
  var choiceTopicAnswer: String = "",
  var correctAnswer: String = "",
  var questionScore: Int? = null,
  var userAnswer: String = "") : QTInterface
