package com.cyvalia.api.entity.lesson

import java.io.Serializable

/**
 *@description:
 * 应用于：题的得分
 */
data class QTEvalChild(
    //题的得分
    var questionScore: Int = 0,
    //评测得分
    var evaluationScore: String = "",
    //评测结果 (-1未评测 1通过 0未通过)
    var subResult: Int = -1,
    var passScore: Int = -1,
) : Serializable
