/*
 * Holds one template item's eight strings and a selection flag, and flattens them into an Android
 * Parcel. writeToParcel and createFromParcel must use the same field order.
 * SparkModuleTemplatePojo writes each of its list items with writeToParcel and reads them back
 * with createFromParcel.
 */
package com.cyvalia.api.entity.spark

import android.os.Parcel
import android.os.Parcelable
import com.cyvalia.api.entity.sInterface.QuestionInterface
import com.cyvalia.api.entity.sInterface.SelectInterface
import java.io.Serializable

data class SparkModuleTemplateListPojo(
    var cnName: String = "",
    var enName: String = "",
    var context: String = "",
    var audioUrl: String = "",
    var bgImg: String = "",
    var lyricUrl: String = "",
    var videoUrl: String = "",
    override var questionNum: String = "",
    override var selected: Boolean = false,
) : Serializable, SelectInterface, QuestionInterface,Parcelable {

    /**
     * Writes the eight strings in constructor order, then the flag, so any added or reordered
     * field must change createFromParcel the same way.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(cnName)
        parcel.writeString(enName)
        parcel.writeString(context)
        parcel.writeString(audioUrl)
        parcel.writeString(bgImg)
        parcel.writeString(lyricUrl)
        parcel.writeString(videoUrl)
        parcel.writeString(questionNum)
        // True is written as 1 and false as 0; the reader treats any nonzero int as true.
        parcel.writeInt(if (selected) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SparkModuleTemplateListPojo> {
        /**
         * Each string is forced non-null with !!, so a parcel with a null string in any of these
         * slots throws. Parcels written by this class are not affected, because its String fields
         * are non-null.
         */
        override fun createFromParcel(parcel: Parcel): SparkModuleTemplateListPojo {
            return SparkModuleTemplateListPojo(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<SparkModuleTemplateListPojo?> {
            return arrayOfNulls(size)
        }
    }

}
