/*
 * holds one class and student record with a selection flag and copies it through an Android
 * Parcel, where createFromParcel must read the fields in exactly the order writeToParcel writes
 * them, strings and Ints alternating as listed.
 */
package com.cyvalia.api.entity.spark

import android.os.Parcel
import android.os.Parcelable
import com.cyvalia.api.entity.sInterface.SelectInterface

data class SparkClassPojo(
    var classGuid: String? = null,
    var className: String? = null,
    var operatorTime: Int = 0,
    var studentGuid: String? = null,
    var studentName: String? = null,
    override var selected: Boolean = false,
) : Parcelable, SelectInterface {
    companion object CREATOR : Parcelable.Creator<SparkClassPojo> {
        override fun createFromParcel(parcel: Parcel): SparkClassPojo = SparkClassPojo(
            parcel.readString(),
            parcel.readString(),
            parcel.readInt(),
            parcel.readString(),
            parcel.readString(),
            parcel.readInt() != 0
        )

        override fun newArray(size: Int): Array<SparkClassPojo?> = arrayOfNulls(size)
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(classGuid)
        parcel.writeString(className)
        parcel.writeInt(operatorTime)
        parcel.writeString(studentGuid)
        parcel.writeString(studentName)
        // the Boolean travels as an Int, 1 for true and 0 for false, and the reader treats any
        // nonzero value as true.
        parcel.writeInt(if (selected) 1 else 0)
    }
}
