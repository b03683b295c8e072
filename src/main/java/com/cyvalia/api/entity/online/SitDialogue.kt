/*
 * Holds one dialogue step with an optional nested SitDialogUeChild, flattened into a Parcel. The
 * layout is five strings, then a presence int, then the child's own seven fields if it is present,
 * then playing as an int. Creator reads in the same order and hands the child to
 * SitDialogUeChild.CREATOR, so the child's layout is defined only in its own class.
 */
package com.cyvalia.api.entity.online

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

/**
 * 会话对象类
 */
data class SitDialogue(
    var audioUrl: String = "",// 音频文件url
    var context: String = "",// 内容
    var bgImg: String = "",// 背景图
    var helpAudioUrl: String = "",// 帮助信息音频
    var gifUrl:String="",//gif 地址
    var dialogueAnswerOut: SitDialogUeChild? = null,// 转发信息
    var playing: Boolean = false,// 是否播放动画
) : Parcelable, Serializable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(audioUrl)
        parcel.writeString(context)
        parcel.writeString(bgImg)
        parcel.writeString(helpAudioUrl)
        parcel.writeString(gifUrl)
        // The 0/1 flag tells the reader whether child fields follow. For example, a null child
        // writes 0 and then the playing int, so the reader returns null and reads playing next.
        if (dialogueAnswerOut == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            dialogueAnswerOut?.writeToParcel(parcel, flags)
        }
        // The Boolean is stored as 1 or 0 and read back as != 0.
        parcel.writeInt(if (playing) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<SitDialogue> {
        override fun createFromParcel(parcel: Parcel): SitDialogue {
            // Arguments are evaluated left to right, so the reads run in write order, and the
            // child consumes its slots before playing is read.
            return SitDialogue(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                if (parcel.readInt() == 0) null else SitDialogUeChild.CREATOR.createFromParcel(parcel),
                parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<SitDialogue?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SitDialogue> = Creator()
    }
}
