/*
 * bundles a list of interaction entries with one optional extra entry and flattens both into a
 * Parcel, handing each entry's fields to SparkPersonalInteractPojo's own writeToParcel and
 * CREATOR; reading mirrors the write order of list size, entries, then the flag and optional
 * entry.
 */
package com.cyvalia.api.entity.spark

import android.os.Parcel
import android.os.Parcelable

data class SparkInteractPojo(
    var classInteractMaterialList: ArrayList<SparkPersonalInteractPojo> = arrayListOf(),
    var myOsInteract: SparkPersonalInteractPojo? = null,
) : Parcelable {
    companion object CREATOR : Parcelable.Creator<SparkInteractPojo> {
        override fun createFromParcel(parcel: Parcel): SparkInteractPojo {
            val list = arrayListOf<SparkPersonalInteractPojo>()
            // the size written first tells how many entries to read back, so a list of 3 gives
            // three creator calls and an empty list reads none before the flag.
            repeat(parcel.readInt()) {
                list.add(SparkPersonalInteractPojo.CREATOR.createFromParcel(parcel))
            }
            return SparkInteractPojo(
                list,
                if (parcel.readInt() == 0) null else SparkPersonalInteractPojo.CREATOR.createFromParcel(
                    parcel
                )
            )
        }

        override fun newArray(size: Int): Array<SparkInteractPojo?> = arrayOfNulls(size)
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(classInteractMaterialList.size)
        classInteractMaterialList.forEach { it.writeToParcel(parcel, flags) }
        // presence flag, then the value if there is one
        if (myOsInteract == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            myOsInteract?.writeToParcel(parcel, flags)
        }
    }
}
