/*
 * Carries one topic (optional book info, icon, modules, optional status, name and type) so it can
 * be passed between Android components as a Parcelable or as a Serializable. writeToParcel writes
 * fields in declaration order, prefixing optional values with a 0/1 flag and the module list with
 * its size. CREATOR.createFromParcel reads that same sequence, so the stage class can embed topics
 * inline and call this creator in a loop.
 */
package com.cyvalia.api.entity.spark

import android.os.Parcel
import android.os.Parcelable
import com.cyvalia.api.entity.book.MyBook
import java.io.Serializable
import java.util.ArrayList

data class LepSpeakingChallengeTopicPojo(

    var bookInfo: MyBook? = null,
    var icon: String? = null,
    var moduleList: ArrayList<LepSpeakingChallengeModulePojo> = arrayListOf(),
    var status: Int? = null,
    var topicName: String? = null,
    var type: Int = 0

) : Parcelable, Serializable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Writes a presence flag, then MyBook's own fields inline. Reading therefore depends on
        // MyBook.CREATOR consuming exactly what MyBook.writeToParcel produced, or every later
        // field shifts.
        bookInfo.let {
            if (it == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                it.writeToParcel(parcel, flags)
            }
        }

        parcel.writeString(icon)
        // Writes the module count before the modules so the reader can loop that many times over
        // the module creator.
        parcel.writeInt(this.moduleList.size)
        this.moduleList.forEach {
            it.writeToParcel(parcel, flags)
        }

        // Status uses the same flag-then-value layout: 1 then the value when set, only 0 when
        // null.
        status.let {
            if (it == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                parcel.writeInt(it)
            }
        }

        parcel.writeString(this.topicName)
        parcel.writeInt(this.type)
    }

    companion object CREATOR : Parcelable.Creator<LepSpeakingChallengeTopicPojo> {
        override fun createFromParcel(parcel: Parcel): LepSpeakingChallengeTopicPojo {
            return with(parcel) {
                // A zero flag means no book bytes were written, so MyBook parsing is skipped.
                val bookInfoTemp = if (readInt() == 0) null else MyBook.CREATOR.createFromParcel(parcel)
                val iconTemp = readString()

                val moduleSize = readInt()
                val moduleList = arrayListOf<LepSpeakingChallengeModulePojo>()
                for (i in 0 until moduleSize) {
                    moduleList.add(LepSpeakingChallengeModulePojo.createFromParcel(parcel))
                }

                // This condition is the inverse form of the other flag reads but has the same
                // meaning: a non-zero flag means a value follows.
                val statusTemp = if (readInt() != 0) readInt() else null
                val topicNameTemp = readString()
                // Type is read last, matching the final write, which leaves the parcel positioned
                // at the next topic or stage field.
                val typeTemp = readInt()
                LepSpeakingChallengeTopicPojo(
                    bookInfoTemp,
                    iconTemp,
                    moduleList,
                    statusTemp,
                    topicNameTemp,
                    typeTemp
                )
            }
        }

        override fun newArray(size: Int): Array<LepSpeakingChallengeTopicPojo?> {
            return arrayOfNulls(size)
        }
    }

}
