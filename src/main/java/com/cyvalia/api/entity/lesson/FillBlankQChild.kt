/*
 * Holds one alternate word and a flag marking it as an example.
 */
package com.cyvalia.api.entity.lesson

data class FillBlankQChild(var alternamteWord: String = "", var example: Boolean = false)
