/*
 * Moves one answer result across Android Parcels. writeToParcel writes the fields in a fixed order
 * and puts an int presence flag before each nullable value. CREATOR.createFromParcel reads them
 * back in exactly that order, so the two methods must change together.
 */
package com.cyvalia.api.entity.pra

import android.os.Parcel
import android.os.Parcelable

import java.util.ArrayList

data class PraTRResult(
        var answer: PraTRAnswer? = null,
        var answerList: ArrayList<PraTRAnswer>? = null,
        var answerImageUrl: String = "",
        var questionNum: String = "",
        var taskName: String = "",
        var taskId: Int? = null,
        var type: Int? = null
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A 0 marks a null answer. A 1 is followed by the answer's own record, which
        // PraTRAnswer.createFromParcel must consume in full before the list flag is read.
        if (answer == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            answer?.writeToParcel(parcel, flags)
        }

        if (answerList == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // The layout is flag, count, then each element. For example, two answers write 1, 2,
            // record, record. An empty list writes 1, 0 and reads back as an empty list, not null,
            // because the range 1..0 is empty.
            parcel.writeInt(answerList?.size?:0)
            answerList?.forEach { it.writeToParcel(parcel, flags) }
        }
        parcel.writeString(answerImageUrl)
        parcel.writeString(questionNum)
        parcel.writeString(taskName)
        if (taskId == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // This branch runs only for a non-null value, so the 0 fallback never applies; the
            // elvis is there because a var property cannot be smart-cast.
            parcel.writeInt(taskId?:0)
        }

        if (type == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(type?:0)
        }
    }
    companion object CREATOR : Parcelable.Creator<PraTRResult> {
        override fun createFromParcel(parcel: Parcel): PraTRResult {
            var taskData: ArrayList<PraTRAnswer>? = null
            // The reads must follow the write order exactly: answer, list, three strings, taskId,
            // then type.
            val answer = if (parcel.readInt() == 0) null else PraTRAnswer.createFromParcel(parcel)
            if (parcel.readInt() != 0)
                taskData = ArrayList<PraTRAnswer>().apply {
                 for (i in 1..parcel.readInt())
                     add(PraTRAnswer.createFromParcel(parcel))
                }
            val answerImageUrl = parcel.readString()
            val questionNum = parcel.readString()
            val taskName = parcel.readString()
            val taskId = if (parcel.readInt() == 0) null else parcel.readInt()
            val type = if (parcel.readInt() == 0) null else parcel.readInt()
            // The !! cannot fail on data from writeToParcel, because the three string properties
            // are non-null and are always written.
            return PraTRResult(
                    answer = answer,
                    answerList = taskData,
                    answerImageUrl = answerImageUrl!!,
                    questionNum = questionNum!!,
                    taskName = taskName!!,
                    taskId = taskId,
                    type = type
            )
        }

        override fun newArray(size: Int): Array<PraTRResult?> {
            return arrayOfNulls(size)
        }
    }

}
