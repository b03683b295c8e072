/*
 * Holds the stage and module ids, star, completion, dub score and data counts, and is Java
 * Serializable.
 */
package com.cyvalia.api.entity.online

import java.io.Serializable

data class FunDubbingResultData(
    var stageId: String?= null,
    var moduleId: String?= null,
    var starNum: Int= 0,
    var completedNum: Int= 0,
    var dubScore: Int= 0,
    var dataCount: Int= 0
): Serializable
