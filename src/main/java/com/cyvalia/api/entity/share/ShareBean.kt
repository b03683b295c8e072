/*
 * Serializable holder of nullable text fields and three integer scores, all with defaults, so it
 * can be built without arguments.
 */
package com.cyvalia.api.entity.share

import java.io.Serializable

data class ShareBean(
    var bookName: String? = null,
    var imageUrl: String? = null,
    var videoPath: String? = null,
    var scan: String? = null,
    var totalScore: String? = null,
    var precise: Int = 0,
    var fluent: Int = 0,
    var comp: Int = 0,
    var word: String? = null,
    var content: String? = null
) : Serializable
