/*
 * Describes a book or lesson-module entry that a list can mark as selected, and lets Android pass
 * it between components as a Parcel. `writeToParcel` writes the fields in a fixed order, and
 * `CREATOR.createFromParcel` reads them back in that same order. Any property that is added,
 * removed or moved must therefore be changed identically in both places, or later fields will be
 * read into the wrong slots.
 */
package com.cyvalia.api.entity.spark

import android.os.Parcel
import android.os.Parcelable
import com.cyvalia.api.entity.sInterface.SelectInterface

data class SparkBookPojo(var cnName: String? = null,
                         var code: String? = null,
                         var dataType: String? = null,
                         var enName: String? = null,
                         var icon: String? = null,
                         var fontColor: String? = null,
                         var ftName: String? = null,
                         var free: Int? = 0,
                         var weekImgUrl: String? = null,
                         var lessonCode: String? = null,
                         var lessonModuleCode: String? = null,
                         var lessonModuleName: String? = null,
                         var level: String? = null,
                         var moduleType: Int = 0,
                         var pcode: String? = null,
                         var percent: Double = 0.0,
                         var seq: String? = null,
                         var templateCode: String? = null,
                         override var selected: Boolean = false) : Parcelable, SelectInterface {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(cnName)
        parcel.writeString(code)
        parcel.writeString(dataType)
        parcel.writeString(enName)
        parcel.writeString(icon)
        parcel.writeString(fontColor)
        parcel.writeString(ftName)
        // Nullable Int: a presence flag, followed by the value when present
        val free = free
        if (free == null) {
            // For example, free = 3 writes 1 and then 3, while null writes only 0.
            // `createFromParcel` reads the second int only when the flag is non-zero.
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(free)
        }
        parcel.writeString(weekImgUrl)
        parcel.writeString(lessonCode)
        parcel.writeString(lessonModuleCode)
        parcel.writeString(lessonModuleName)
        parcel.writeString(level)
        parcel.writeInt(moduleType)
        parcel.writeString(pcode)
        parcel.writeDouble(percent)
        parcel.writeString(seq)
        parcel.writeString(templateCode)
        // The Boolean is stored as an int: true is written as 1, and any non-zero value is read
        // back as true.
        parcel.writeInt(if (selected) 1 else 0)
    }

    override fun describeContents(): Int {
        // Returns 0 because none of the written fields is a file descriptor or other special
        // object.
        return 0
    }

    /**
     * Android looks this creator up through a static field named CREATOR, which a companion object
     * with this name provides.
     */
    companion object CREATOR : Parcelable.Creator<SparkBookPojo> {
        override fun createFromParcel(parcel: Parcel): SparkBookPojo {
            // Kotlin evaluates the named arguments in source order, so their textual order here is
            // the read order and must match the write order above.
            return SparkBookPojo(
                    cnName = parcel.readString(),
                    code = parcel.readString(),
                    dataType = parcel.readString(),
                    enName = parcel.readString(),
                    icon = parcel.readString(),
                    fontColor = parcel.readString(),
                    ftName = parcel.readString(),
                    free = if (parcel.readInt() == 0) null else parcel.readInt(),
                    weekImgUrl = parcel.readString(),
                    lessonCode = parcel.readString(),
                    lessonModuleCode = parcel.readString(),
                    lessonModuleName = parcel.readString(),
                    level = parcel.readString(),
                    moduleType = parcel.readInt(),
                    pcode = parcel.readString(),
                    percent = parcel.readDouble(),
                    seq = parcel.readString(),
                    templateCode = parcel.readString(),
                    selected = parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<SparkBookPojo?> {
            // Slots start as null and are filled by the caller when an array of this type is
            // unparcelled.
            return arrayOfNulls(size)
        }
    }
}
