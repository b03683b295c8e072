package com.cyvalia.api.entity.online

/**
 * An immutable name and content pair; as a data class it compares by value.
 */
data class QuestionText(val name:String,val content:String)
