/*
 * Carries a selectable learning tag with several name variants, numeric ids and optional
 * recommendation, last-selection and book values, and passes it between Android components as a
 * Parcelable. writeToParcel and the Parcel constructor must handle the same fields in the same
 * order, with a presence flag before each nullable number.
 */
package com.cyvalia.api.entity.lesson

import android.os.Parcel
import android.os.Parcelable
import com.cyvalia.api.entity.sInterface.SelectInterface

data class LepMainLearnTag(
        var icon: String? = null,
        var name: String? = null,
        var enName: String? = null,
        var ftName: String? = null,
        var tagId: Int = -1,
        var id: Int = -1,
        var recommended: Int? = null,
        var lastSelected: Int? = null,
        var bookId: Long? = null,
        override var selected: Boolean = false
) : SelectInterface, Parcelable {
    /**
     * Rebuilds a tag by reading the parcel in exactly the order writeToParcel wrote it. For each
     * nullable number, a leading 0 yields null; otherwise the next value is read, so 1 followed by
     * 7 gives recommended = 7.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readInt(),
            parcel.readInt(),
            if (parcel.readInt() == 0) null else parcel.readInt(),
            if (parcel.readInt() == 0) null else parcel.readInt(),
            if (parcel.readInt() == 0) null else parcel.readLong(),
            parcel.readInt() != 0)

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(icon)
        parcel.writeString(name)
        parcel.writeString(enName)
        parcel.writeString(ftName)
        parcel.writeInt(tagId)
        parcel.writeInt(id)
        // A flag int comes before each nullable field so the reader knows whether a value follows
        // it.
        if (recommended == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(recommended!!)
        }
        if (lastSelected == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(lastSelected!!)
        }
        if (bookId == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeLong(bookId!!)
        }
        parcel.writeInt(if (selected) 1 else 0)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<LepMainLearnTag> {
            override fun createFromParcel(parcel: Parcel): LepMainLearnTag =
                    LepMainLearnTag(parcel)

            override fun newArray(size: Int): Array<LepMainLearnTag?> = arrayOfNulls(size)
        }
    }
}
