package com.cyvalia.api.entity.coupon

import android.os.Parcel
import android.os.Parcelable

data class CouponData(
    var myCouponId: String,
    var orderId: String = "",
    var productSkuId: Long? = null
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(myCouponId)
        parcel.writeString(orderId)
        // A leading int flag (0 for null, 1 for present) records whether a SKU long follows, so
        // the reader knows whether to consume eight more bytes.
        if (productSkuId == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeLong(productSkuId!!)
        }
    }

    /**
     * Naming the companion CREATOR gives the class the static CREATOR field that Android looks up
     * to rebuild Parcelables.
     */
    companion object CREATOR : Parcelable.Creator<CouponData> {
        /**
         * Reads must follow writeToParcel's exact order (two strings, the flag, then the optional
         * long), or every later field is misread.
         */
        override fun createFromParcel(parcel: Parcel): CouponData {
            return CouponData(
                myCouponId = parcel.readString()!!,
                orderId = parcel.readString()!!,
                productSkuId =
                if (parcel.readInt() == 0) null else parcel.readLong()
            )
        }

        override fun newArray(size: Int): Array<CouponData?> {
            return arrayOfNulls(size)
        }
    }
}
