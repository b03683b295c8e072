/*
 * Holds one selectable item carrying names in three languages, two optional ids, a group name, a
 * title, an image reference and a list of question numbers, and lets it travel inside an Android
 * Parcel. writeToParcel writes the fields in a fixed order, and the Parcel constructor reads them
 * back in that same order.
 */
package com.cyvalia.api.entity.pra

import android.os.Parcel
import android.os.Parcelable
import com.cyvalia.api.entity.sInterface.SelectInterface

class PraTestChild(
    var cnName: String = "",//pra 中文名
    var ctName: String = "",
    var enName: String = "",//pre 英文名
    var evaluatingId: Long? = null,
    var parentId: Long? = null,
    var groupName: String = "null",//组名
    var title: String = "",//考试标题
    var imageUrl: String = "null",//阅读材料图片
    var questionNumList: List<String>? = null,
    override var selected: Boolean
) : Parcelable,
    SelectInterface {
    /**
     * Reads values in exactly the order writeToParcel writes them. Each nullable Long is preceded
     * by an int flag, where 0 means null and the long itself is then not read.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        if (parcel.readInt() == 0) null else parcel.readLong(),
        if (parcel.readInt() == 0) null else parcel.readLong(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.createStringArrayList(),
        parcel.readInt() != 0
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(cnName)
        parcel.writeString(ctName)
        parcel.writeString(enName)
        // With evaluatingId = 7, this writes 1 and then 7; with null it writes only 0. This keeps
        // the reader aligned with the next field.
        if (evaluatingId == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeLong(evaluatingId!!)
        }
        if (parentId == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeLong(parentId!!)
        }
        parcel.writeString(groupName)
        parcel.writeString(title)
        parcel.writeString(imageUrl)
        parcel.writeStringList(questionNumList)
        // Stored as an int because the reader turns it back into a Boolean with readInt() != 0.
        parcel.writeInt(if (selected) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android looks up the Parcelable creator through a static field named CREATOR, which this
     * named companion object provides.
     */
    companion object CREATOR : Parcelable.Creator<PraTestChild> {
        override fun createFromParcel(parcel: Parcel): PraTestChild {
            return PraTestChild(parcel)
        }

        override fun newArray(size: Int): Array<PraTestChild?> {
            return arrayOfNulls(size)
        }
    }

}
