/*
 * Pairs one word's text with its accuracy, defaulting to null and 0.0.
 */
package com.cyvalia.api.entity.share

import java.io.Serializable

data class TAIOralEvaluationWordBean(
    var words: String? = null,//词语
    var pronAccuracy: Double = 0.toDouble()//准确值
) : Serializable
