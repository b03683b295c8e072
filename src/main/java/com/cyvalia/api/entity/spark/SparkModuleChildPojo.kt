/*
 * carries four module fields and copies them through a Parcel as three strings and one Int; null
 * strings survive the round trip because writeString and readString carry null.
 */
package com.cyvalia.api.entity.spark

import android.os.Parcel
import android.os.Parcelable

data class SparkModuleChildPojo(
    var moduleCode: String? = null,
    var moduleType: Int = 0,
    var name: String? = null,
    var workId: String? = null,
) : Parcelable {
    companion object CREATOR : Parcelable.Creator<SparkModuleChildPojo> {
        override fun createFromParcel(parcel: Parcel): SparkModuleChildPojo =
            SparkModuleChildPojo(
                parcel.readString(),
                parcel.readInt(),
                parcel.readString(),
                parcel.readString()
            )

        override fun newArray(size: Int): Array<SparkModuleChildPojo?> = arrayOfNulls(size)
    }

    override fun describeContents(): Int = 0

    /**
     * this order of string, Int, string, string must match the reads in createFromParcel or every
     * later field shifts.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(moduleCode)
        parcel.writeInt(moduleType)
        parcel.writeString(name)
        parcel.writeString(workId)
    }
}
