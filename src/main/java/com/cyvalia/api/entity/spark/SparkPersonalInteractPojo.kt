/*
 * Carries one interaction record, with its creation date, counts, student name and an optional
 * list of child records, between Android components as a Parcelable. writeToParcel writes the
 * fields in a fixed order and CREATOR reads them back in that same order. The child list is framed
 * by a presence flag and a count, and each child is written and read through its own writeToParcel
 * and CREATOR.
 */
package com.cyvalia.api.entity.spark

import android.os.Parcel
import android.os.Parcelable

data class SparkPersonalInteractPojo (
    var childOutList: ArrayList<SparkPersonalInteractChildOutListPojo>? = null,
    var createDate: String? = null,
    var interactId: Long = 0,
    var isMyLike: Int = 0,
    var likeNum: Int = 0,
    var studentName: String? = null
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The read side in createFromParcel must follow this exact order; moving or adding one field
     * on only one side shifts every later read.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        val list = childOutList
        if (list == null) {
            // A 0 flag marks a null list, while 1 followed by the size keeps an empty list (1, 0)
            // distinct from null.
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(list.size)
            for (item in list) {
                item.writeToParcel(out, flags)
            }
        }
        out.writeString(createDate)
        out.writeLong(interactId)
        out.writeInt(isMyLike)
        out.writeInt(likeNum)
        out.writeString(studentName)
    }

    companion object CREATOR : Parcelable.Creator<SparkPersonalInteractPojo> {
        override fun createFromParcel(parcel: Parcel): SparkPersonalInteractPojo {
            val dataClass =
                if (parcel.readInt() == 0) {
                    null
                } else {
                    val count = parcel.readInt()
                    ArrayList<SparkPersonalInteractChildOutListPojo>(count).apply {
                        for (i in 0 until count) {
                            add(SparkPersonalInteractChildOutListPojo.CREATOR.createFromParcel(parcel))
                        }
                    }
                }.let {
                    // Named arguments are evaluated in the order they are written, so these reads
                    // follow the write order after the list.
                    SparkPersonalInteractPojo(
                        childOutList = it,
                        createDate = parcel.readString(),
                        interactId = parcel.readLong(),
                        isMyLike = parcel.readInt(),
                        likeNum = parcel.readInt(),
                        studentName = parcel.readString()
                    )
                }
            return dataClass
        }

        override fun newArray(size: Int): Array<SparkPersonalInteractPojo?> {
            return arrayOfNulls(size)
        }
    }
}
