/*
 * Holds an evaluation result and moves it through an Android Parcel: a date, a level, two shield
 * counts, optional book and radar lists, and a return URL. writeToParcel writes the fields in a
 * fixed order. CREATOR reads them back in exactly that order, so adding or reordering a field
 * means changing both sides together. Each list is written as a presence flag, then a size, then
 * its elements.
 */
package com.cyvalia.api.entity.online

import android.os.Parcel
import android.os.Parcelable

import com.cyvalia.api.entity.book.MyBook

import java.util.ArrayList

data class EvaResultPojo(
    var date:String="",var level:Int=0,var listeningShield:Int=0,
    var readingShield: Int=0,var bookList:ArrayList<MyBook>?=null,var radarList:ArrayList<RadarList>?=null,
    var returnUrl:String=""): Parcelable {
    override fun describeContents(): Int=0
    override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
        writeString(date)
        writeInt(level)
        writeInt(listeningShield)
        writeInt(readingShield)
        // A null list is written as a single 0 with no size. A list of two books is written as 1,
        // then 2, then each book's own fields.
        if (null == bookList) {
            writeInt(0)
        } else {
            writeInt(1)
            writeInt(bookList!!.size)
            bookList!!.forEach{
                it.writeToParcel(this,flags)
            }
        }
        if (null == radarList) {
            writeInt(0)
        } else {
            writeInt(1)
            writeInt(radarList!!.size)
            radarList!!.forEach{
                it.writeToParcel(this,flags)
            }
        }
        writeString(returnUrl)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<EvaResultPojo> {
            override fun createFromParcel(parcel: Parcel): EvaResultPojo = with(parcel) {
                // Each list argument is a lambda invoked on the spot, so its block runs as a
                // single expression in argument position. Because arguments are evaluated left to
                // right, the parcel is consumed in the order it was written. The date and
                // returnUrl fields are non-null Strings when written, which is why the reads
                // assert non-null.
                EvaResultPojo(
                    readString()!!,
                    readInt(),
                    readInt(),
                    readInt(),
                    {
                        val hasBook = readInt() != 0
                        if (hasBook) {
                            // The list is presized from the stored count, and the loop below then
                            // reads exactly that many books.
                            val bookSize = readInt()
                            val books = ArrayList<MyBook>(bookSize)
                            (0 until bookSize).forEach {
                                books.add(MyBook.CREATOR.createFromParcel(this))
                            }
                            books
                        } else null
                    }(),
                    {
                        var hasRadar = readInt() !=0
                        if (hasRadar){
                            var radarSize= readInt()
                            var radar=ArrayList<RadarList>(radarSize)
                            (0 until radarSize).forEach {
                                // Each radar entry is built by reading one float from the parcel.
                                radar.add(RadarList(readFloat()))
                            }
                            radar
                        }else null
                    }(),
                    readString()!!
                )
            }

            override fun newArray(size: Int): Array<EvaResultPojo?> = arrayOfNulls(size)
        }
    }


}
