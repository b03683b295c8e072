/*
 * Holds one advertising unit's titles, icon, redirect and video fields and lets it travel between
 * Android components either as a Parcelable or through Java serialization. A parcel carries values
 * by position, not by name, so writeToParcel and CREATOR.createFromParcel must keep exactly the
 * same field order.
 */
package com.cyvalia.api.entity.unit

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

/**
 * 广告单元
 */
class AdvertisingUnit(
    var firstTitle: String, // 主要标题
    var moduleCode: String, // 模块code
    var modules: String, // 资源地址
    var redirectUrl: String,
    var secondTitle: String, // 副标题
    var templateCodevar: String, // 模板编号
    var unitIcon: String, // unit图片显示
    var redirectType: Int,
    var unitIconType: Int, // 广告类型
    var unitId: String, // unit单元
    var unitTypeName: String,
    var videoSeconds: String, // 视频时长
    var videoUrl: String, // 视频地址

    ) : Parcelable, Serializable {
    /**
     * Writes eleven strings and two ints in constructor order. Any field added, removed or
     * reordered here must change the same way in createFromParcel, or values shift into the wrong
     * properties.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(firstTitle)
        parcel.writeString(moduleCode)
        parcel.writeString(modules)
        parcel.writeString(redirectUrl)
        parcel.writeString(secondTitle)
        parcel.writeString(templateCodevar)
        parcel.writeString(unitIcon)
        parcel.writeInt(redirectType)
        parcel.writeInt(unitIconType)
        parcel.writeString(unitId)
        parcel.writeString(unitTypeName)
        parcel.writeString(videoSeconds)
        parcel.writeString(videoUrl)
    }

    /**
     * Zero means the parcel holds no special objects such as file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so Android's Parcelable machinery finds it. Each readString() is forced
     * non-null with !!, so a null string in any position throws a NullPointerException instead of
     * producing a unit.
     */
    companion object CREATOR : Parcelable.Creator<AdvertisingUnit> {
        override fun createFromParcel(parcel: Parcel): AdvertisingUnit {
            return AdvertisingUnit(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<AdvertisingUnit?> {
            return arrayOfNulls(size)
        }
    }

}
