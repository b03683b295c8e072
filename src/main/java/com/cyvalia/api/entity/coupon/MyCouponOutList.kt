/*
 * Carries one coupon's amount, names, instructions, dates and selection flags as a mutable data
 * class that Android can pass through a Parcel. writeToParcel flattens all 25 constructor
 * properties in declaration order. The CREATOR companion rebuilds an instance by reading them back
 * by position, so both sequences must change together whenever a property is added, removed or
 * reordered. Booleans travel as ints, and every String comes back non-null.
 */
package com.cyvalia.api.entity.coupon

import android.os.Parcel
import android.os.Parcelable

/**
 * Defaulted parameters only help Kotlin callers; createFromParcel passes every argument by
 * position, so it depends on this exact parameter order.
 */
data class MyCouponOutList(
    var amount: Double,
    var currency: String,
    var couponArea: Int, //	优惠券区域
    var couponGiveDays: Int,
    var couponGiveType: Int,
    var couponGoods: Int, //	优惠券商品
    var couponName: String = "",
    var couponNameEn: String = "",
    var couponNameFt: String = "",
    var couponType: Int, //	优惠券类型
    var endDate: String,
    var startDate: String,
    var status: Int,
    var usageTime: String,
    var instructionsCn: String,
    var instructionsEn: String,
    var instructionsFt: String,
    var isChecked: Int = 0,// 是否选中
    var couponChoiceStatus: Boolean = false,// 优惠券是否可以选择
    var memberDiscountType: Int,
    var myCouponId: Long,//	优惠券id，
    var preferentialAmountMode: Int, //	折扣模式
    var preferentialDiscount: Double,
    var remarks: String = "",
    var isOpened: Boolean = false) : Parcelable {

    /**
     * Zero reports that the flattened form holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The flags argument is not consulted, so every property is written the same way in every
     * context.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeDouble(amount)
        parcel.writeString(currency)
        parcel.writeInt(couponArea)
        parcel.writeInt(couponGiveDays)
        parcel.writeInt(couponGiveType)
        parcel.writeInt(couponGoods)
        parcel.writeString(couponName)
        parcel.writeString(couponNameEn)
        parcel.writeString(couponNameFt)
        parcel.writeInt(couponType)
        parcel.writeString(endDate)
        parcel.writeString(startDate)
        parcel.writeInt(status)
        parcel.writeString(usageTime)
        parcel.writeString(instructionsCn)
        parcel.writeString(instructionsEn)
        parcel.writeString(instructionsFt)
        parcel.writeInt(isChecked)
        // Booleans are stored as 1 or 0, and the reader maps any nonzero int back to true.
        parcel.writeInt(if (couponChoiceStatus) 1 else 0)
        parcel.writeInt(memberDiscountType)
        parcel.writeLong(myCouponId)
        parcel.writeInt(preferentialAmountMode)
        parcel.writeDouble(preferentialDiscount)
        parcel.writeString(remarks)
        parcel.writeInt(if (isOpened) 1 else 0)
    }

    /**
     * Naming the companion CREATOR exposes it as the static CREATOR field that Parcelable
     * unmarshalling looks up.
     */
    companion object CREATOR : Parcelable.Creator<MyCouponOutList> {
        /**
         * Each readString is asserted non-null with !!, which matches the non-null String
         * properties that writeToParcel writes.
         */
        override fun createFromParcel(parcel: Parcel): MyCouponOutList {
            // Fields are read in the same order writeToParcel writes them
            return MyCouponOutList(
                parcel.readDouble(),
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readInt() != 0,
                parcel.readInt(),
                parcel.readLong(),
                parcel.readInt(),
                parcel.readDouble(),
                parcel.readString()!!,
                parcel.readInt() != 0
            )
        }

        /**
         * Returns an array of nulls of the requested length, so size 3 gives three null slots.
         */
        override fun newArray(size: Int): Array<MyCouponOutList?> {
            return arrayOfNulls(size)
        }
    }

}
