/*
 * Carries one answer record between Android components, either through a Parcel or through Java
 * serialization. writeToParcel writes the seven fields in a fixed order, and the nested Creator
 * reads them back in exactly that order. Adding or reordering a field therefore means changing
 * both methods together.
 */
package com.cyvalia.api.entity.online

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

/**
 * 转发对象类
 */
data class SitDialogUeChild(
    var answer: String = "",// 答案
    var context: String = "",// 上下文
    var referenceContexts: List<String>?=null,// 参考答案
    var referenceImageUrl: String = "",// 参考图片
    var referenceType: Int = 0,// 参考内容类型
    var result: Int = -1,// 结果
    var recordPath: String = "",//录音文件路径
) : Parcelable, Serializable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(answer)
        parcel.writeString(context)
        // A null referenceContexts round-trips as null, because createStringArrayList returns null
        // for a list written as null.
        parcel.writeStringList(referenceContexts)
        parcel.writeString(referenceImageUrl)
        parcel.writeInt(referenceType)
        parcel.writeInt(result)
        parcel.writeString(recordPath)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<SitDialogUeChild> {
        override fun createFromParcel(parcel: Parcel): SitDialogUeChild {
            // Each !! throws if a string slot holds null, which writeToParcel never writes because
            // those properties are non-null.
            return SitDialogUeChild(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.createStringArrayList(),
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<SitDialogUeChild?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SitDialogUeChild> = Creator()
    }

}
