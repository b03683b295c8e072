/*
 * Holds a purchase order's book type, order id, subject and amount so it can travel inside an
 * Android Parcel. writeToParcel and CREATOR form a pair, so the field order each one uses must
 * stay identical.
 */
package com.cyvalia.api.entity.online

import android.os.Parcel
import android.os.Parcelable

class BuyOrderInfo(
    var bookType:Int?=null,var orderId:String?=null,
    var subject:String?=null,var totalAmount:String?=null): Parcelable {
    override fun describeContents(): Int = 0
    override fun writeToParcel(parcel: Parcel, flags: Int)=with(parcel) {
        // presence flag first, then the value only when it is set
        if (bookType == null) {
            writeInt(0)
        } else {
            writeInt(1)
            writeInt(bookType!!)
        }
        writeString(orderId)
        writeString(subject)
        writeString(totalAmount)
    }
    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<BuyOrderInfo> {
            override fun createFromParcel(parcel: Parcel): BuyOrderInfo = with(parcel) {
                // Constructor arguments are evaluated left to right, which matches the write
                // order. The first readInt is the presence flag, so a parcel holding 0 yields a
                // null bookType, and one holding 1 then 7 yields 7.
                BuyOrderInfo(
                    if (readInt() == 0) null else readInt(),
                    readString(),
                    readString(),
                    readString()
                )
            }

            override fun newArray(size: Int): Array<BuyOrderInfo?> = arrayOfNulls(size)
        }
    }
}
