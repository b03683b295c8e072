/*
 * Pairs a left value id with a right value, both nullable strings.
 */
package com.cyvalia.api.entity.lesson

import java.io.Serializable

data class ChoiceMatch(var leftValueId: String? = null, var rightValue: String? = null) : Serializable
