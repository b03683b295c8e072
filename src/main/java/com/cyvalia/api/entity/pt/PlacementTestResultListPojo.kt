/*
 * Holds one entry of a placement test result, made of a level, a level id, a percentage, two
 * strings and a type, and moves it through an Android Parcel. writeToParcel writes the six fields
 * in declaration order, and the Parcel constructor, reached through CREATOR, reads them back in
 * that same order, so the two must change together.
 */
package com.cyvalia.api.entity.pt

import android.os.Parcel
import android.os.Parcelable

/**
 *
 *Description: 繼levelList
 */

data class PlacementTestResultListPojo(var level: Int = 0, var levelId:Int=0, var percentage:Float=0F, var gseMsg:String="", var gse:String="", var type:Int=0):Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The two string properties are non-null, so writeToParcel never writes a null string and the
     * !! reads hold for parcels it produced.
     */
    constructor(source: Parcel) : this(
        source.readInt(),
        source.readInt(),
        source.readFloat(),
        source.readString()!!,
        source.readString()!!,
        source.readInt()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeInt(level)
        writeInt(levelId)
        writeFloat(percentage)
        writeString(gseMsg)
        writeString(gse)
        writeInt(type)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PlacementTestResultListPojo> = object : Parcelable.Creator<PlacementTestResultListPojo> {
            override fun createFromParcel(source: Parcel): PlacementTestResultListPojo = PlacementTestResultListPojo(source)
            override fun newArray(size: Int): Array<PlacementTestResultListPojo?> = arrayOfNulls(size)
        }
    }
}
