/*
 * Holds one float percentage, defaulting to zero, passable as a Parcelable.
 */
package com.cyvalia.api.entity.online

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class RadarList (var percentage: Float = 0f) : Parcelable
