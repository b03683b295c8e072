/*
 * Parcelable selectable entry pairing a units string with a position; @Parcelize generates its
 * parcel code.
 */
package com.cyvalia.api.entity.book

import android.os.Parcelable

import com.cyvalia.api.entity.sInterface.SelectInterface
import kotlinx.parcelize.Parcelize

@Parcelize
data class ODUnits(val units: String,val position:Int,override var selected:Boolean = false) : Parcelable,
    SelectInterface {


}
