/*
 * Holds one skill's test result: completion status, score, level, accuracy, sort order, skill
 * identifiers and three skill-name fields, with Java serialization support.
 */
package com.cyvalia.api.entity.learn

import java.io.Serializable
import java.util.ArrayList

/**
 * By its own comment, completedStatus defaults to 1, meaning not completed; the list and ids stay
 * null until set.
 */
data class AiTestOuts(
    var completedStatus: Int=1,     // 是否完成过 检测 0:是 1:否
    var score: Int=0,
    var levelName: String="",
    var questionNumList: ArrayList<String>? = null,
    var skillFlag: String="",
    var skillCnName: String = "",
    var skillCtName: String = "",
    var skillEnName: String = "",
    var skillId: Long? = null,
    var dataId: Long? = null,       // 测试结果id, 点击进入分析时用到的id（分析时必传）
    var accuracyRate: Int = 0,     // 准确率
    var sort: Int = 0,
): Serializable
