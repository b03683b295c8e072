/*
 * Holds one choice question's answers and passes it through Android Parcels. Fields are written in
 * constructor order, and the nullable questionScore gets a 0/1 presence flag first.
 * createFromParcel reads them back in that same order.
 */
package com.cyvalia.api.entity.lesson

import android.os.Parcel
import android.os.Parcelable

/**
 *@description:
 *  应用于：选择题
 */
data class TextChoice(
    var choiceTopicAnswer: String = "",
    //正确答案
    var correctAnswer: String = "",
    //分值
    var questionScore: Int? = null,
    //我的答案
    var userAnswer: String = "",
    //答题情况 ：-1超时 0错误 1正确
    var result: Int = 0,
) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(choiceTopicAnswer)
        parcel.writeString(correctAnswer)
        // A null score writes only 0, while a score of 5 writes 1 then 5.
        if (questionScore == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(questionScore!!)
        }
        parcel.writeString(userAnswer)
        parcel.writeInt(result)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<TextChoice> {
        override fun createFromParcel(parcel: Parcel): TextChoice {
            return TextChoice(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.run {
                    val type = readInt()
                    if (type == 0) null else readInt()
                },
                parcel.readString()!!,
                parcel.readInt(),
            )
        }

        override fun newArray(size: Int): Array<TextChoice?> {
            return arrayOfNulls(size)
        }
    }
}
