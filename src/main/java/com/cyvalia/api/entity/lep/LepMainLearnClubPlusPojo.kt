/*
 * A parcelable learning-level tag that holds an icon code, a tag name, a tag id, a display name
 * and a selected flag from SelectInterface. It writes its five fields in one fixed order, so it
 * can travel in Android bundles and intents.
 */
package com.cyvalia.api.entity.lep

import android.os.Parcel
import android.os.Parcelable
import com.cyvalia.api.entity.sInterface.SelectInterface

/**
 * 学习分类（级别）标签：icon 为图标代码，tagId 为标签id，name 为显示名称
 */
data class LepMainLearnClubPlusPojo(
    var icon: String? = null,
    var tagName: String? = null,
    var tagId: Int = 0,
    override var selected: Boolean = false,
    var name: String = ""
) : Parcelable, SelectInterface {

    /**
     * 读取顺序和 writeToParcel 的写入顺序一致
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readInt() != 0,
        parcel.readString() ?: ""
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(icon)
        parcel.writeString(tagName)
        parcel.writeInt(tagId)
        // The flag goes out as 1 or 0, and the parcel constructor reads any nonzero int back as
        // true.
        parcel.writeInt(if (selected) 1 else 0)
        parcel.writeString(name)
    }

    /**
     * Returning 0 declares that the parcel holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR gives Android the static CREATOR field that Parcelable
     * requires.
     */
    companion object CREATOR : Parcelable.Creator<LepMainLearnClubPlusPojo> {
        override fun createFromParcel(parcel: Parcel): LepMainLearnClubPlusPojo {
            return LepMainLearnClubPlusPojo(parcel)
        }

        /**
         * Returns an array of nulls of the given size for the platform to fill.
         */
        override fun newArray(size: Int): Array<LepMainLearnClubPlusPojo?> {
            return arrayOfNulls(size)
        }
    }
}
