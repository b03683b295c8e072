/*
 * Makes a nullable list of PraTRResult items and three integer counts Parcelable. writeToParcel
 * flattens them, and the nested Creator rebuilds them by reading the fields in exactly the order
 * they were written. Each list item is written and read by PraTRResult's own parceling code.
 */
package com.cyvalia.api.entity.pra

import android.os.Parcel
import android.os.Parcelable

import java.util.ArrayList

class OsEvaluatingMockTestOut(var result: ArrayList<PraTRResult>? = null,
                              var zero :Int = 0,
                              var correct: Int =0,
                              var mistakes: Int = 0): Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Presence flag, then size and items
        val result = this.result
        // A null list writes only 0, while an empty list writes 1 and then a size of 0, so the
        // reader can tell the two apart.
        if (result == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(result.size)
            for (item in result) {
                // PraTRResult.CREATOR must read back exactly what this call writes, or every read
                // after it is shifted.
                item.writeToParcel(parcel, flags)
            }
        }
        // The counts come after the list. For example, a list of two items is written as 1, 2,
        // item, item, zero, correct, mistakes.
        parcel.writeInt(zero)
        parcel.writeInt(correct)
        parcel.writeInt(mistakes)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<OsEvaluatingMockTestOut> {
        override fun createFromParcel(parcel: Parcel): OsEvaluatingMockTestOut {
            val list: ArrayList<PraTRResult>?
            if (parcel.readInt() == 0) {
                list = null
            } else {
                // The list capacity is set to the written size, and the loop then reads that many
                // items in order.
                val size = parcel.readInt()
                list = ArrayList(size)
                var i = 0
                while (i != size) {
                    list.add(PraTRResult.CREATOR.createFromParcel(parcel))
                    i++
                }
            }
            val zero = parcel.readInt()
            val correct = parcel.readInt()
            val mistakes = parcel.readInt()
            return OsEvaluatingMockTestOut(list, zero, correct, mistakes)
        }

        override fun newArray(size: Int): Array<OsEvaluatingMockTestOut?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<OsEvaluatingMockTestOut> = Creator()
    }

}
