/*
 * Carries an optional list of PraTestChild entries and an optional PraTestOut through Android
 * Parcels. writeToParcel puts an int flag before each field, 0 for null and 1 for present, then
 * writes the content. CREATOR reads the same flags in the same order to rebuild the object, so
 * both methods must stay in step.
 */
package com.cyvalia.api.entity.lesson

import android.os.Parcel
import android.os.Parcelable
import com.cyvalia.api.entity.pra.PraTestChild

class PraTestParent(var list: ArrayList<PraTestChild>? = null, var out: PraTestOut? = null) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        list.let {
            if (it == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                // The size comes before the children so the reader knows how many records to take:
                // three children write 1, 3, then three child records.
                parcel.writeInt(it.size)
                it.forEach { child ->
                    child.writeToParcel(parcel, flags)
                }
            }
        }
        // The out flag follows the list data, so it is read only after every child has been
        // consumed.
        out.let {
            if (it == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                it.writeToParcel(parcel, flags)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PraTestParent> {
        override fun createFromParcel(parcel: Parcel): PraTestParent {
            val list: ArrayList<PraTestChild>? = parcel.run {
                val type = readInt()
                // Any flag other than 0 is treated as present.
                if (type == 0) null else {
                    val size = readInt()
                    val temp = ArrayList<PraTestChild>(size)
                    repeat(size) {
                        temp.add(PraTestChild.CREATOR.createFromParcel(parcel))
                    }
                    temp
                }
            }
            val out: PraTestOut? = parcel.run {
                val type = readInt()
                if (type == 0) null else PraTestOut.CREATOR.createFromParcel(parcel)
            }
            return PraTestParent(list, out)
        }

        override fun newArray(size: Int): Array<PraTestParent?> {
            return arrayOfNulls(size)
        }
    }
}
