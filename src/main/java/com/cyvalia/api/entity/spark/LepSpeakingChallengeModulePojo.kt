/*
 * Carries one module entry of the speaking challenge (ids, type, free and status codes, icon and
 * name) so it can be passed between Android components as a Parcelable or as a Serializable.
 * writeToParcel and CREATOR.createFromParcel make up one flat field sequence that the stage and
 * topic classes embed directly inside their own parcels.
 */
package com.cyvalia.api.entity.spark

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

data class LepSpeakingChallengeModulePojo(

    var contentId: Int = 0,
    var dataType: Int = 0,
    var free: Int = 0,
    var icon: String? = null,
    var moduleCode: String? = null,
    var moduleId: Int = 0,
    var moduleName: String? = null,
    var stageId: Int = 0,
    var status: Int = 0,
    var unitId: Int = 0

) : Parcelable, Serializable {

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Writes the ten fields in constructor order. createFromParcel reads them back positionally,
     * so adding, removing or reordering a field here needs the same change there.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(this.contentId)
        parcel.writeInt(this.dataType)
        parcel.writeInt(this.free)
        parcel.writeString(this.icon)
        parcel.writeString(this.moduleCode)
        parcel.writeInt(this.moduleId)
        parcel.writeString(this.moduleName)
        parcel.writeInt(this.stageId)
        parcel.writeInt(this.status)
        parcel.writeInt(this.unitId)
    }

    companion object CREATOR : Parcelable.Creator<LepSpeakingChallengeModulePojo> {
        /**
         * Each read fills the next constructor parameter, so reads must follow the write order
         * exactly. Nullable strings survive because readString returns null where writeString
         * wrote null.
         */
        override fun createFromParcel(parcel: Parcel): LepSpeakingChallengeModulePojo {
            return with(parcel) {
                LepSpeakingChallengeModulePojo(
                    readInt(),
                    readInt(),
                    readInt(),
                    readString(),
                    readString(),
                    readInt(),
                    readString(),
                    readInt(),
                    readInt(),
                    readInt()
                )
            }
        }

        override fun newArray(size: Int): Array<LepSpeakingChallengeModulePojo?> {
            return arrayOfNulls(size)
        }
    }

}
