/*
 * Holds one cleaner game entry that can be passed between Android components as Parcelable or
 * Serializable; all fields default to empty strings.
 */
package com.cyvalia.api.entity.game

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import java.io.Serializable

@Parcelize
data class GameCleaner(
    var imgUrl: String="",
    var relationId: String="",
    var context: String=""
) : Parcelable, Serializable
