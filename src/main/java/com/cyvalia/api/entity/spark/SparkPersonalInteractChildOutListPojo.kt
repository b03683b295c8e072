/*
 * Carries a material URL, which may be null, and an integer OS type through a Parcel, written and
 * read in that same order.
 */
package com.cyvalia.api.entity.spark

import android.os.Parcel
import android.os.Parcelable

data class SparkPersonalInteractChildOutListPojo(
    var materialUrl:String? = null,
    var osType:Int = 0,
):Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(materialUrl)
        parcel.writeInt(osType)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SparkPersonalInteractChildOutListPojo> {
        override fun createFromParcel(parcel: Parcel): SparkPersonalInteractChildOutListPojo {
            // The arguments are read by position, so their order must match writeToParcel.
            return SparkPersonalInteractChildOutListPojo(parcel.readString(), parcel.readInt())
        }

        override fun newArray(size: Int): Array<SparkPersonalInteractChildOutListPojo?> {
            return arrayOfNulls(size)
        }
    }


}
