/*
 * Holds a mock test entry and passes it between Android components as a Parcelable, writing fields
 * in the same order the Parcel constructor reads them back.
 */
package com.cyvalia.api.entity.lesson

import android.os.Parcel
import android.os.Parcelable

class PraTestOut(
    var mockId: String = "",
    var name: String = "",
    var taskId: Long = -1L,
    var parentId: Long? = null,
    var questionNum: String = ""
) : Parcelable {
    /**
     * parentId is read only when the preceding flag int is nonzero; otherwise it stays null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readLong(),
        if (parcel.readInt() == 0) null else parcel.readLong(),
        parcel.readString()!!
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(mockId)
        parcel.writeString(name)
        parcel.writeLong(taskId)
        if (parentId == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeLong(parentId!!)
        }
        parcel.writeString(questionNum)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The companion object is itself named CREATOR, which supplies the static field the framework
     * uses to recreate instances.
     */
    companion object CREATOR : Parcelable.Creator<PraTestOut> {
        override fun createFromParcel(parcel: Parcel): PraTestOut {
            return PraTestOut(parcel)
        }

        override fun newArray(size: Int): Array<PraTestOut?> {
            return arrayOfNulls(size)
        }
    }
}
