/*
 * Makes a set of balance and amount values Parcelable so they can be passed between Android
 * components. writeToParcel writes the five fields in declaration order, and
 * Creator.createFromParcel reads them back in that same order, so the two methods must change
 * together.
 */
package com.cyvalia.api.entity.pay

import android.os.Parcel
import android.os.Parcelable

data class ApiVirtualOut(var availableNum:Int = 0,
                         var balance:Int = 0,
                         var currency:String = "",
                         var deductibleAmount:Double = 0.0,
                         var ddtAmount:String = "" ): Parcelable {

    /**
     * The write order here must match the constructor argument order used in createFromParcel.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(availableNum)
        parcel.writeInt(balance)
        parcel.writeString(currency)
        parcel.writeDouble(deductibleAmount)
        parcel.writeString(ddtAmount)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<ApiVirtualOut> {

        override fun createFromParcel(parcel: Parcel): ApiVirtualOut {
           return ApiVirtualOut(
                   parcel.readInt(),
                   parcel.readInt(),
                   parcel.readString()!!,
                   parcel.readDouble(),
                   parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<ApiVirtualOut?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ApiVirtualOut> = Creator()
    }
}
