/*
 * Carries a placement test report and passes it through an Android Parcel: a date, a level, a
 * level id, a starter string, a count, two strings, a list of PlacementTestResultListPojo entries
 * and a list of LepMainLearnClubPlusPojo tags. writeToParcel and the Parcel constructor must agree
 * field for field. Each element of both lists is written by its own writeToParcel and read back by
 * its own CREATOR. Android rebuilds the object through CREATOR.
 */
package com.cyvalia.api.entity.pt

import android.os.Parcel
import android.os.Parcelable

import com.cyvalia.api.entity.lep.LepMainLearnClubPlusPojo

import java.util.ArrayList

/**
 *
 *Description: 分班測結果(報告書資料
 */

data class PlacementTestResultPojo(var date: String? = null, var level: Int? = null, var levelId:Int?=null, var starter:String?=null,var levelCount: Int=0,var ptTime:String="",var gseMsg:String="", var list: ArrayList<PlacementTestResultListPojo> = arrayListOf(), var tagList:ArrayList<LepMainLearnClubPlusPojo> = arrayListOf()):Parcelable {




    override fun describeContents(): Int {
        return 0
    }

    // Nullable ints are stored as a presence flag followed by the value; lists as a size followed by the items
    constructor(source: Parcel) : this(
        source.readString(),
        if (source.readInt() == 0) null else source.readInt(),
        if (source.readInt() == 0) null else source.readInt(),
        source.readString(),
        source.readInt(),
       source.readString()!!,
       source.readString()!!,
        source.readInt().let { size -> ArrayList<PlacementTestResultListPojo>(size).apply { repeat(size) { add(PlacementTestResultListPojo.CREATOR.createFromParcel(source)) } } },
        source.readInt().let { size -> ArrayList<LepMainLearnClubPlusPojo>(size).apply { repeat(size) { add(LepMainLearnClubPlusPojo.CREATOR.createFromParcel(source)) } } }
    )

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(date)
        // Flag 0 means null with no value after it, and flag 1 is followed by the value. For level
        // 3 this writes 1 then 3, and the constructor's first readInt sees 1 and then reads 3.
        if (level==null){
            writeInt(0)
        }else{
            writeInt(1)
            writeInt(level!!)
        }
        if (levelId==null){
            writeInt(0)
        }else{
            writeInt(1)
            writeInt(levelId!!)
        }
        writeString(starter)
        writeInt(levelCount)
        writeString(ptTime)
        writeString(gseMsg)
        // Elements are written inline with no length per item, so changing the field order of
        // PlacementTestResultListPojo shifts every read that follows, including tagList.
        writeInt(list.size)
        for (pojo in list) {
            pojo.writeToParcel(this, flags)
        }
        writeInt(tagList.size)
        for (pojo in tagList) {
            pojo.writeToParcel(this, flags)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PlacementTestResultPojo> = object : Parcelable.Creator<PlacementTestResultPojo> {
            override fun createFromParcel(source: Parcel): PlacementTestResultPojo = PlacementTestResultPojo(source)
            override fun newArray(size: Int): Array<PlacementTestResultPojo?> = arrayOfNulls(size)
        }
    }
}
