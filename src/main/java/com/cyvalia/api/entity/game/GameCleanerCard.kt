/*
 * Holds one cleaner card's audio URL, image URL and relation id, passable as Parcelable or
 * Serializable; the right flag starts false.
 */
package com.cyvalia.api.entity.game

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import java.io.Serializable

@Parcelize
data class GameCleanerCard(
    var audioUrl: String="",
    var imgUrl: String="",
    var relationId: String="",
    var right: Boolean=false
) : Parcelable, Serializable
