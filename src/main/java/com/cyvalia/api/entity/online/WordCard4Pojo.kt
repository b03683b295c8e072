/*
 * Carries a word with its module code and id, score and locationPtah as a serializable record.
 */
package com.cyvalia.api.entity.online

import java.io.Serializable

data class WordCard4Pojo(
    var moduleCode: String = "",
    var word: String = "",
    var moduleId: String = "",
    var score: Int = 0,
    var locationPtah: String = ""
): Serializable
