/*
 * Carries one stage with its topic list and two optional integers so it can be passed between
 * Android components as a Parcelable or as a Serializable. writeToParcel writes the scalar fields,
 * then a topic count followed by each topic's own fields inline, then a presence flag and value
 * for each optional Int. CREATOR.createFromParcel must consume exactly the same sequence. A stage
 * parcel is therefore a nested stream: stage, then topics, then each topic's modules.
 */
package com.cyvalia.api.entity.spark

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable
import java.util.ArrayList

/**
 * 阶段
 */
data class LepSpeakingChallengePojo(
    var stageId: Int = 0,
    var stageName: String? = null,
    var status: Int = 0,
    var topicList: ArrayList<LepSpeakingChallengeTopicPojo> = arrayListOf(),
    var levelId: Int? = null,
    var free: Int? = null
) : Parcelable, Serializable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(this.stageId)
        parcel.writeString(this.stageName)
        parcel.writeInt(this.status)
        // Writes a count prefix so the reader knows how many topics follow. Topics are written
        // through their own writeToParcel rather than writeParcelable, so no class name is stored
        // and the reader must call the topic creator directly.
        parcel.writeInt(this.topicList.size)
        this.topicList.forEach {
            it.writeToParcel(parcel, flags)
        }

        // Stores a nullable Int as a flag plus a value. For example, levelId 3 writes 1 then 3,
        // and null writes only 0, so the reader takes one or two ints depending on the flag.
        this.levelId.let {
            if (it == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                parcel.writeInt(it)
            }
        }

        this.free.let {
            if (it == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                parcel.writeInt(it)
            }
        }
    }

    companion object CREATOR : Parcelable.Creator<LepSpeakingChallengePojo> {
        override fun createFromParcel(parcel: Parcel): LepSpeakingChallengePojo {
            return with(parcel) {
                val stageIdTemp = readInt()
                val stageNameTemp = readString()
                val statusTemp = readInt()
                val topicSize = readInt()
                val topics = arrayListOf<LepSpeakingChallengeTopicPojo>()
                // Rebuilds the topics in written order. A count of 0 or a negative count gives an
                // empty range, so the list stays empty.
                for (i in 0 until topicSize) {
                    topics.add(LepSpeakingChallengeTopicPojo.createFromParcel(parcel))
                }

                // The flag is read first, and the value is read only when the flag is non-zero.
                // With the sequence 0, 1, 5 this gives levelId null and free 5.
                val levelIdTemp = if (readInt() == 0) null else readInt()
                val freeTemp = if (readInt() == 0) null else readInt()

                LepSpeakingChallengePojo(
                    stageIdTemp,
                    stageNameTemp,
                    statusTemp,
                    topics,
                    levelIdTemp,
                    freeTemp
                )
            }
        }

        override fun newArray(size: Int): Array<LepSpeakingChallengePojo?> {
            return arrayOfNulls(size)
        }
    }

}
