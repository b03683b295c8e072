/*
 * Holds one test result: listening, reading, reading-and-writing and writing scores with their
 * totals, plus user, status and parent data, and an optional nested OsEvaluatingMockTestOut. All
 * of it can be written to and rebuilt from an Android Parcel. The nested object is written inline
 * through its own writeToParcel, after a presence flag, and is read back through its CREATOR from
 * the same parcel. Because of this, its fields sit between writingTotal and status in the stream.
 */
package com.cyvalia.api.entity.pra

import android.os.Parcel
import android.os.Parcelable

class PraTestResult(
    var createDate: String="",
    var examinationLevel: String="",
    var infoId: Long? = null,
    var listeningScore: Float=0f,
    var listeningTotal: Float=0f,
    var parentName: String="",
    var readingAndWritingScore: Float=0f,
    var readingAndWritingTotal: Float=0f,
    var readingScore: Float=0f,
    var readingTotal: Float=0f,
    var writingScore: Int=0,
    var writingTotal: Int=0,
    var osEvaluatingMockTestOut: OsEvaluatingMockTestOut?=null,
    var status: Int=0,
    var studentGuid: String="",
    var userName: String="",
    var parentId: Long? = null
) : Parcelable {
    /**
     * The read order and the value types must mirror writeToParcel field by field. A new field has
     * to be added at the same position in both, otherwise every later value is read from the wrong
     * bytes.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        if (parcel.readInt() == 0) null else parcel.readLong(),
        parcel.readFloat(),
        parcel.readFloat(),
        parcel.readString()!!,
        parcel.readFloat(),
        parcel.readFloat(),
        parcel.readFloat(),
        parcel.readFloat(),
        parcel.readInt(),
        parcel.readInt(),
        if (parcel.readInt() == 0) null else OsEvaluatingMockTestOut.CREATOR.createFromParcel(
            parcel
        ),
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()!!,
        if (parcel.readInt() == 0) null else parcel.readLong()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(createDate)
        parcel.writeString(examinationLevel)
        // With infoId = 42, this writes 1 and then 42; with null it writes only 0. The constructor
        // checks the flag before deciding whether to call readLong.
        if (infoId == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeLong(infoId!!)
        }
        // Scores and totals are floats, but writingScore and writingTotal are ints. The
        // constructor uses readFloat and readInt at exactly these positions.
        parcel.writeFloat(listeningScore)
        parcel.writeFloat(listeningTotal)
        parcel.writeString(parentName)
        parcel.writeFloat(readingAndWritingScore)
        parcel.writeFloat(readingAndWritingTotal)
        parcel.writeFloat(readingScore)
        parcel.writeFloat(readingTotal)
        parcel.writeInt(writingScore)
        parcel.writeInt(writingTotal)
        if (osEvaluatingMockTestOut == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // flags are passed through so the nested object writes with the same context as its
            // parent.
            osEvaluatingMockTestOut!!.writeToParcel(parcel, flags)
        }
        parcel.writeInt(status)
        parcel.writeString(studentGuid)
        parcel.writeString(userName)
        // parentId is the last value in the stream, so the constructor reads its flag last.
        if (parentId == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeLong(parentId!!)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PraTestResult> {
        override fun createFromParcel(parcel: Parcel): PraTestResult {
            return PraTestResult(parcel)
        }

        override fun newArray(size: Int): Array<PraTestResult?> {
            return arrayOfNulls(size)
        }
    }
}
