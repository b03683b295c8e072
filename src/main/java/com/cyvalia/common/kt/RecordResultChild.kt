/*
 * Mutable data holder with float scores, two strings and a nullable list of RecordWord entries.
 */
package com.cyvalia.common.kt

/**
 * Every property has a default, so it can be built with no arguments.
 */
data class RecordResultChild(
    var overall: Float = 0.0f,
    var pronunciation: String = "",
    var stress: String = "",
    var duration: Float = 0.0f,
    var fluency: Float = 0.0f,
    var integrity: Float = 0.0f,
    var rhythm: Float = 0.0f,
    var words: ArrayList<RecordWord>? = null
)
