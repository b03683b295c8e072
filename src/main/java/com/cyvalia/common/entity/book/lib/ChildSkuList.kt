/*
 * Holds a book type and its current price, and can be passed as a Parcelable or as a Serializable.
 */
package com.cyvalia.common.entity.book.lib

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

class ChildSkuList(
    var bookType: Int = -1,
    var currentPrice: Double = 0.0,
) : Parcelable, Serializable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(bookType)
        parcel.writeDouble(currentPrice)
    }

    companion object CREATOR : Parcelable.Creator<ChildSkuList> {
        override fun createFromParcel(parcel: Parcel): ChildSkuList {
            // Reads the int and then the double, the same order writeToParcel writes them;
            // changing one side alone would swap the values.
            return ChildSkuList(parcel.readInt(),parcel.readDouble())
        }

        override fun newArray(size: Int): Array<ChildSkuList?> {
            return arrayOfNulls(size)
        }
    }
}
