/*
 * Serializable evaluation result holding question text, a nullable per-word list and four doubles
 * that default to 0.0, so unset values read as zero.
 */
package com.cyvalia.api.entity.share

import java.io.Serializable

data class TAIOralEvaluationRetBean(
    var word: String? = null,//题目
    var words: List<TAIOralEvaluationWordBean>? = null,//单词列表
    var pronAccuracy: Double = 0.toDouble(),//准确值
    var pronFluency: Double = 0.toDouble(),//流畅值
    var pronCompletion: Double = 0.toDouble(),//完整值
    var suggestedScore: Double = 0.toDouble()//综合得分
) : Serializable
