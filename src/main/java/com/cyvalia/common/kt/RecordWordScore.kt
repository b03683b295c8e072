/*
 * Score object held by RecordWord.scores: one float and one string, both defaulted.
 */
package com.cyvalia.common.kt

data class RecordWordScore(var overall: Float = 0.0f, var pronunciation: String = "")
