/*
 * Pairs an option item with an answer item, each with its own index.
 */
package com.cyvalia.api.entity.lesson.question

data class LinesItem(
    var optionIndex:Int=0,
    var answerIndex:Int=0,
    var optionItem:ConDetailChild? = null,
    var answerItem:ConDetailChild? = null
)
