/*
 * Moves a task holding a list of answer results, plus its image URL, question number, name,
 * optional id and type, and a choice flag, across Android Parcels. Each nested PraTRResult is
 * written and read by that class's own parcel code. The reader depends on each element consuming
 * exactly its own record, including its nested answers.
 */
package com.cyvalia.api.entity.pra

import android.os.Parcel
import android.os.Parcelable

import java.util.ArrayList

data class PraTRResultTask(
        var taskList: ArrayList<PraTRResult>? = null,
        var answerImageUrl: String = "",
        var questionNum: String = "",
        var taskName: String = "",
        var taskId: Int? = null,
        var type: Int? = null,
        var isChoose: Boolean = false
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {

        // The layout is flag, count, then the records. For example, null writes 0, an empty list
        // writes 1, 0, and three results write 1, 3 and three records.
        if (taskList == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(taskList?.size?:0)
            taskList?.forEach { it.writeToParcel(parcel, flags) }
        }
        parcel.writeString(answerImageUrl)
        parcel.writeString(questionNum)
        parcel.writeString(taskName)
        if (taskId == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // The branch runs only when taskId is non-null, so the elvis fallback is never used.
            parcel.writeInt(taskId ?: 0)
        }

        if (type == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(type ?: 0)
        }
        // isChoose is the last int in the record. The reader treats any non-zero value as true.
        parcel.writeInt(if (isChoose) {
            1
        } else {
            0
        })
    }
    companion object CREATOR : Parcelable.Creator<PraTRResultTask> {
        override fun createFromParcel(parcel: Parcel): PraTRResultTask {
            var taskData: ArrayList<PraTRResult>? = null
            // The loop's upper bound is read once, when the range is built, so it reads the count
            // before the first element record.
            if (parcel.readInt() != 0)
                taskData = ArrayList<PraTRResult>().apply {
                    for (i in 1..parcel.readInt())
                        add(PraTRResult.createFromParcel(parcel))
                }
            val answerImageUrl = parcel.readString()
            val questionNum = parcel.readString()
            val taskName = parcel.readString()
            // A presence flag of 0 means null and skips the second read; otherwise the next int is
            // the value.
            val taskId = if (parcel.readInt() == 0) null else parcel.readInt()
            val type = if (parcel.readInt() == 0) null else parcel.readInt()
            val isChoose = if (parcel.readInt() == 0) false else true
            return PraTRResultTask(
                    taskList = taskData,
                    answerImageUrl = answerImageUrl!!,
                    questionNum = questionNum!!,
                    taskName = taskName!!,
                    taskId = taskId,
                    type = type,
                    isChoose = isChoose
            )
        }

        override fun newArray(size: Int): Array<PraTRResultTask?> {
            return arrayOfNulls(size)
        }
    }
}
