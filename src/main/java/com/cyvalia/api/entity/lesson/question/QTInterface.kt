package com.cyvalia.api.entity.lesson.question

import java.io.Serializable

/**
 * Shared shape for question types; questionNum, score and subResult are never null.
 */
interface QTInterface : Serializable {
    //题号
    var questionNum: String
    //得分
    var score: Int
    //单复选1与0  的值
    var subResult:Int
}
