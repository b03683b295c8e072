/*
 * Holds one fill-in or short-answer entry, serialisable both as Serializable and as Parcelable.
 * The four fields are written in constructor order and read back in that same order.
 */
package com.cyvalia.api.entity.lesson

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

/**
 *@description:
 * 应用于：填空题、问答题
 */
data class TextFillBlank(var questionIndex: Int = 0, var text: String = "", var result: Int = 0, var subResult: Int = -1) :
    Serializable, Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(questionIndex)
        parcel.writeString(text)
        parcel.writeInt(result)
        parcel.writeInt(subResult)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<TextFillBlank> {
        override fun createFromParcel(parcel: Parcel): TextFillBlank {
            // Arguments are evaluated left to right, which matches the write order.
            return TextFillBlank(parcel.readInt(), parcel.readString()!!, parcel.readInt(), parcel.readInt())
        }

        override fun newArray(size: Int): Array<TextFillBlank?> {
            return arrayOfNulls(size)
        }
    }
}
