/*
 * One entry of RecordResultChild.words, holding nested score and part objects.
 */
package com.cyvalia.common.kt

/**
 * scores and word_parts default to null until set.
 */
data class RecordWord(
    var charType: Int = 0,
    var scores: RecordWordScore? = null,
    var word: String = "",
    var word_parts: ArrayList<RecordWordPart>? = null,
    var fluency: Float = 0.0f,
    var integrity: Float = 0.0f,
    var rhythm: Float = 0.0f
)
