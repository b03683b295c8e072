/*
 * Carries a test's five text fields, an optional parentId and the selected flag (required by
 * SelectInterface) across Android Parcels. writeToParcel and createFromParcel share one field
 * order.
 */
package com.cyvalia.api.entity.pra

import android.os.Parcel
import android.os.Parcelable

import com.cyvalia.api.entity.sInterface.SelectInterface

class PraTest(
        var levelCn: String = "",
        var skillsCn: String = "",
        var tasksCn: String = "",
        var timeCn: String = "",
        var name: String = "",
        var parentId: Long? = null,
        override var selected: Boolean
) : Parcelable, SelectInterface {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(levelCn)
        parcel.writeString(skillsCn)
        parcel.writeString(tasksCn)
        parcel.writeString(timeCn)
        parcel.writeString(name)
        // A 0 flag means no parentId; otherwise a 1 is followed by a long.
        if (parentId == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeLong(parentId?:0L)
        }
        parcel.writeInt(if (selected) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PraTest> {
        override fun createFromParcel(parcel: Parcel): PraTest {
            // The arguments are positional, so their order must match the write order: five
            // strings, the parentId flag and value, then selected.
            return PraTest(
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    if (parcel.readInt() == 0) null else parcel.readLong(),
                    parcel.readInt() != 0)
        }

        override fun newArray(size: Int): Array<PraTest?> {
            return arrayOfNulls(size)
        }
    }

}
