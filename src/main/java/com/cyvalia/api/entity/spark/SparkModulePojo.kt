/*
 * pairs an optional child module with an optional template and copies both through a Parcel,
 * leaving each nested object's fields to that type's own writeToParcel and createFromParcel.
 */
package com.cyvalia.api.entity.spark

import android.os.Parcel
import android.os.Parcelable

data class SparkModulePojo(
    var osChildModule: SparkModuleChildPojo? = null,
    var templateOut: SparkModuleTemplatePojo? = null,
) : Parcelable {
    companion object CREATOR : Parcelable.Creator<SparkModulePojo> {
        /**
         * Kotlin evaluates constructor arguments left to right, so the child's flag and body are
         * read before the template's flag, matching the write order; a 0 flag yields null without
         * calling the nested creator.
         */
        override fun createFromParcel(parcel: Parcel): SparkModulePojo = SparkModulePojo(
            if (parcel.readInt() == 0) null else SparkModuleChildPojo.CREATOR.createFromParcel(
                parcel
            ),
            if (parcel.readInt() == 0) null else SparkModuleTemplatePojo.CREATOR.createFromParcel(
                parcel
            )
        )

        override fun newArray(size: Int): Array<SparkModulePojo?> = arrayOfNulls(size)
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // each nullable value is written as a presence flag followed by the value
        if (osChildModule == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            osChildModule?.writeToParcel(parcel, flags)
        }
        if (templateOut == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            templateOut?.writeToParcel(parcel, flags)
        }
    }
}
