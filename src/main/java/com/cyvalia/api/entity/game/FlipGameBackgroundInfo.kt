/*
 * Holds one flip-game background record as a plain Serializable data holder; every field has a
 * default, so an empty instance can be built.
 */
package com.cyvalia.api.entity.game

import java.io.Serializable

data class FlipGameBackgroundInfo(
    var id: Int = 0,
    var imgUrl: String? = null,
    var moduleCode: String? = null,
    var seriesId: Any? = null,
    var seriesName: String? = null,
    var status: Any? = null,
    var templateCnName: String? = null
) : Serializable
