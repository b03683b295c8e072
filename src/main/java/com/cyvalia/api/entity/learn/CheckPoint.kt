/*
 * Holds one skill checkpoint: ids, question list, accuracy, sort order, name fields, icon and font
 * colour.
 */
package com.cyvalia.api.entity.learn

import java.io.Serializable
import java.util.ArrayList

/**
 * Java serialization needs each field to be serializable too; the ArrayList, String, Long and Int
 * fields are.
 */
data class CheckPoint(
    var questionNumList: ArrayList<String>? = null,
    var skillId: Long? = null,
    var checkpointId: Long? = null,
    var accuracyRate: Int = 0,
    var sort: Int = 0,
    var skillCnName: String = "",
    var skillCtName: String = "",
    var skillEnName: String = "",
    var skillIcon: String = "",
    var startNumb: Int=0,
    var fontColor: String=""
): Serializable
