/*
 * One piece of a RecordWord, kept in its word_parts list.
 */
package com.cyvalia.common.kt

data class RecordWordPart(
    var beginIndex: Int = 0,
    var part: String = "",
    var charType: Int = 0,
    var endIndex: Int = 0
)
