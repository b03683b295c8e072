/*
 * Holds a named, selectable option that implements SelectInterface and can be written to and
 * rebuilt from an Android Parcel. The name is written first and the flag second, and CREATOR reads
 * them back in that same order.
 */
package com.cyvalia.api.entity.online

import android.os.Parcel
import android.os.Parcelable

import com.cyvalia.api.entity.sInterface.SelectInterface

data class EarTrain3SelectPojo(var name:String?=null,override var selected:Boolean=false):
    Parcelable, SelectInterface {
    override fun describeContents(): Int =0
    override fun writeToParcel(parcel: Parcel, flags: Int)=with(parcel) {
        writeString(name)
        // Parcel has no boolean writer here, so true is stored as 1 and false as 0. On reading,
        // any nonzero int counts as selected.
        writeInt(if (selected)1 else 0)
    }
    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<EarTrain3SelectPojo> {
            override fun createFromParcel(parcel : Parcel): EarTrain3SelectPojo = with(parcel) {
                EarTrain3SelectPojo(
                    readString(),
                    readInt()!=0
                )
            }

            override fun newArray(size: Int): Array<EarTrain3SelectPojo?> = arrayOfNulls(size)
        }
    }
}
