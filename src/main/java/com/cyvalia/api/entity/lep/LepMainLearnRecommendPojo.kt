/*
 * Holds one recommended learning item: book, word, video, audio and banner data, plus playback
 * position, recording path, score and selection state. It can travel as an Android Parcelable or
 * through Java serialization. Over a Parcel, writeToParcel emits the constructor fields in
 * declaration order, and the Parcel constructor reads them back in that same order. The CREATOR
 * companion rebuilds instances from that stream.
 */
package com.cyvalia.api.entity.lep

import android.os.Parcel
import android.os.Parcelable
import com.cyvalia.api.entity.banner.BannerInfo
import com.cyvalia.api.entity.book.MyBook
import com.cyvalia.api.entity.sInterface.SelectInterface
import java.io.Serializable

data class LepMainLearnRecommendPojo(
    var audioUrl: String? = null,
    var bookId: Long? = null,
    var bookInfo: MyBook? = null,
    var lessonCode: String? = null,
    var dataId: Int = 0,
    var earCnName: String? = null,
    var earEnName: String? = null,
    var free: Int = 0,
    var icon: String? = null,
    var moduleCode: String? = null,
    var resourceName: String? = null,
    var rotationList: ArrayList<String> = ArrayList(),
    var rotations: ArrayList<BannerInfo> = ArrayList(),
    var tagId: Int = 0,
    var tagName: String? = null,
    var tagTopicIds: String? = null,
    var title: String? = null,
    var topicNames: ArrayList<String> = ArrayList(),
    var topicName: String? = null,
    var videoChnName: String? = null,
    var videoEngName: String? = null,
    var videoUrl: String? = null,
    var wordAudioUrl: String? = null,
    var wordChnName: String? = null,
    var wordEngName: String? = null,
    var wordImageUrl: String? = null,
    var wordVideoUrl: String? = null,
    // 句子例句和中文翻译
    var exampleSentenceEn: String? = null,
    var exampleSentenceCn: String? = null,

    // 视频读到什么地方
    var indexSecond: Int = 0,
    var total: Int = 0,
    var isPlayVoice: Boolean = false,
    var recordLoaclPath: String? = null,
    // 录制回来的分数
    var score: Int = 0,
    // 是否被选中
    override var selected: Boolean = false

) : Parcelable, Serializable, SelectInterface {
    /**
     * Reads follow writeToParcel step for step, so adding, removing or reordering a property on
     * only one side shifts every later read and corrupts the object.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        kotlin.run {
            // A zero flag means bookId was null and no long follows; a written 1 then 42 yields
            // bookId 42.
            val value = parcel.readInt()
            if (value == 0) {
                null
            } else {
                parcel.readLong()
            }
        },
        kotlin.run {
            // Uses the same presence flag as bookId, but the payload is a MyBook parsed by its own
            // CREATOR, which must consume exactly what MyBook.writeToParcel wrote.
            val value = parcel.readInt()
            if (value == 0) {
                null
            } else {
                MyBook.CREATOR.createFromParcel(parcel)
            }
        },
        parcel.readString(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.createStringArrayList() ?: ArrayList(),
        arrayListOf<BannerInfo>().apply {
            // The leading count says how many banners follow; two banners arrive as 2 and then two
            // serialized objects, each cast back to BannerInfo.
            val size = parcel.readInt()
            for (i in 0 until size) {
                add(parcel.readSerializable() as BannerInfo)
            }
        },
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.createStringArrayList() ?: ArrayList(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt() != 0,
        parcel.readString(),
        parcel.readInt(),
        parcel.readInt() != 0
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(audioUrl)
        // Optional values are written as a 0 or 1 int before any payload, because a primitive long
        // has no null form in a Parcel.
        if (bookId == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            bookId!!.let { parcel.writeLong(it) }
        }
        if (bookInfo == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            bookInfo!!.let { it.writeToParcel(parcel, flags) }
        }
        parcel.writeString(lessonCode)
        parcel.writeInt(dataId)
        parcel.writeString(earCnName)
        parcel.writeString(earEnName)
        parcel.writeInt(free)
        parcel.writeString(icon)
        parcel.writeString(moduleCode)
        parcel.writeString(resourceName)
        // The constructor reads this back with createStringArrayList and swaps a null result for
        // an empty list, so the property stays non-null.
        parcel.writeStringList(rotationList)
        // The size goes first so the reader knows how many items to read; each item is written
        // with writeSerializable, so BannerInfo has to remain Serializable.
        parcel.writeInt(rotations.size)
        for (item in rotations) {
            parcel.writeSerializable(item)
        }
        parcel.writeInt(tagId)
        parcel.writeString(tagName)
        parcel.writeString(tagTopicIds)
        parcel.writeString(title)
        parcel.writeStringList(topicNames)
        parcel.writeString(topicName)
        parcel.writeString(videoChnName)
        parcel.writeString(videoEngName)
        parcel.writeString(videoUrl)
        parcel.writeString(wordAudioUrl)
        parcel.writeString(wordChnName)
        parcel.writeString(wordEngName)
        parcel.writeString(wordImageUrl)
        parcel.writeString(wordVideoUrl)
        parcel.writeString(exampleSentenceEn)
        parcel.writeString(exampleSentenceCn)
        parcel.writeInt(indexSecond)
        parcel.writeInt(total)
        // Read back as readInt() != 0, so any nonzero int counts as true.
        parcel.writeInt(if (isPlayVoice) 1 else 0)
        parcel.writeString(recordLoaclPath)
        parcel.writeInt(score)
        parcel.writeInt(if (selected) 1 else 0)
    }

    /**
     * Zero declares that no file descriptors are part of the contents.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR because the platform looks up a static field of that name on Parcelable
     * classes.
     */
    companion object CREATOR : Parcelable.Creator<LepMainLearnRecommendPojo> {
        override fun createFromParcel(parcel: Parcel): LepMainLearnRecommendPojo {
            return LepMainLearnRecommendPojo(parcel)
        }

        /**
         * Returns an array of nulls of the requested size for the caller to fill.
         */
        override fun newArray(size: Int): Array<LepMainLearnRecommendPojo?> {
            return arrayOfNulls(size)
        }
    }
}
