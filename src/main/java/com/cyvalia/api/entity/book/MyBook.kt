/*
 * Holds one book's display, product, unlock and licensing details, and lets it travel between
 * Android components as a Parcelable or through Java serialization. A parcel is written field by
 * field by writeToParcel and read back by the secondary constructor, which CREATOR calls. The
 * reader gets no field names, so both sides must keep the same order and the same encoding for
 * each field. Nullable lists and boxed numbers carry an extra int flag, and booleans are stored as
 * ints.
 */
package com.cyvalia.api.entity.book

import android.os.Parcel
import android.os.Parcelable
import com.cyvalia.common.entity.book.lib.ChildSkuList
import java.io.Serializable

/**
 * Every property has a default, so MyBook() builds an empty record with bookId at -1. Being a data
 * class, equals, hashCode and copy cover all of these constructor properties.
 */
data class MyBook(
    var bookBackgroundUrl: String? = null,
    var publisherUrl: String? = null,
    var bookCoverUrl: String? = null, //书封面
    var bookId: Long = -1,
    var bookLogo: String = "",  //书logo
    var apiUrl: Int = 0,  //书类型
    var bookName: String? = null,
    var bookNameEn: String? = null,
    var bookNameFt: String? = null,
    var chapterCount: Int = 0,
    var chapterHave: Int = 0,
    var bookType: Int = 0,
    var childSkuList: ArrayList<ChildSkuList>? = null,
    var experience: Int = 0,
    var descrption: String? = null,
    var remark: String? = null, //备注
    var version: String? = null, // 版本/课程
    var lessonCode: String? = null,
    var validDate: String? = null,
    var validStatus: Int? = null,
    var showName: String? = null,
    var themType: Int = 0,
    var productName: String? = null,
    var productPic: String? = null,
    var productId: Long? = null,
    var currency: String = "",
    var sellType: Int = 0,
    var bookVersion: Int = 0,
    var firstBriefImage: String? = null,
    var secondBriefImage: String? = null,
    var thirdBriefImage: String? = null,
    var fontColor: String? = null,
    var fontName: Int = 1,
    var copyrightNotice: String? = null, //版权说明
    var copyrightNoticeVersion: Int = 0,
    var publishName: String? = null,
    var suitAge: String? = null, //适合年龄提示语
    var isMyUnLock: Boolean = false,
    var unlocked: Boolean = false,
    var penUnlocked: Boolean = false,
    var genuineLicense: String? = null,//正版授权标志
    var ipIconUrl: String? = null,//IP标志
    var ipUrl: String? = null,//IP标志， 点击跳转
    var ipUrls: List<String>? = null,
    var earCoverUrl: String? = null,//点读笔页面书封面
    var earBookName: String? = null,//点读笔页面书名
    var intoType: Int = 0,
    var Membertype: Int = 1,
    var type: Int = 0,
    var level: String? = null,//book level
    var linkType: Int = 0,
    var advertisementId: String = "",
    var marketingFlag: Int = 0,
    var bookLogos: String? = null,//首页文字logo
    var inVIPCome: Boolean = false
) : Parcelable, Serializable {

    // Returns true only when apiUrl equals 5, so a MyBook() built with defaults gives false.
    fun isOPW(): Boolean {
        return apiUrl == 5
    }

    // Reads values in exactly the order writeToParcel writes them, passing them positionally to
    // the primary constructor. The three !! reads are for bookLogo, currency and advertisementId,
    // which are non-null, so a null string in those slots throws NullPointerException.
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readLong(),
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        // presence flag, then size and items
        if (parcel.readInt() == 0) null else parcel.readInt().let { size ->
            ArrayList<ChildSkuList>(size).apply {
                // Each item is rebuilt with ChildSkuList's own CREATOR, so its layout must match
                // ChildSkuList.writeToParcel. The count comes from the preceding size int.
                repeat(size) { add(ChildSkuList.CREATOR.createFromParcel(parcel)) }
            }
        },
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() == 0) null else parcel.readInt(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() == 0) null else parcel.readLong(),
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt() != 0,
        parcel.readInt() != 0,
        parcel.readInt() != 0,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.createStringArrayList(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readString(),
        parcel.readInt() != 0
    ) {
    }

    // Any field added, removed or reordered here must change in the same spot in the Parcel
    // constructor, or every later read shifts and gets the wrong values.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(bookBackgroundUrl)
        parcel.writeString(publisherUrl)
        parcel.writeString(bookCoverUrl)
        parcel.writeLong(bookId)
        parcel.writeString(bookLogo)
        parcel.writeInt(apiUrl)
        parcel.writeString(bookName)
        parcel.writeString(bookNameEn)
        parcel.writeString(bookNameFt)
        parcel.writeInt(chapterCount)
        parcel.writeInt(chapterHave)
        parcel.writeInt(bookType)
        // A null list is written as a single 0. Otherwise a 1 is written, then the size, then each
        // item in turn. For example, a list of two items becomes 1, 2 and then two item records.
        childSkuList.let {
            if (it == null)
                parcel.writeInt(0)
            else {
                parcel.writeInt(1)
                parcel.writeInt(it.size)
                for (list in it)
                    list.writeToParcel(parcel, flags)
            }
        }
        parcel.writeInt(experience)
        parcel.writeString(descrption)
        parcel.writeString(remark)
        parcel.writeString(version)
        parcel.writeString(lessonCode)
        parcel.writeString(validDate)
        // Uses the same flag scheme, so a null validStatus is written as 0 alone. The reader then
        // skips the second readInt and passes null.
        validStatus.let {
            if (it == null) parcel.writeInt(0)
            else {
                parcel.writeInt(1)
                parcel.writeInt(it)
            }
        }
        parcel.writeString(showName)
        parcel.writeInt(themType)
        parcel.writeString(productName)
        parcel.writeString(productPic)
        // A null productId writes only the 0 flag. Otherwise the flag 1 is followed by a long,
        // which the reader takes with readLong.
        productId.let {
            if (it == null)
                parcel.writeInt(0)
            else {
                parcel.writeInt(1)
                parcel.writeLong(it)
            }
        }
        parcel.writeString(currency)
        parcel.writeInt(sellType)
        parcel.writeInt(bookVersion)
        parcel.writeString(firstBriefImage)
        parcel.writeString(secondBriefImage)
        parcel.writeString(thirdBriefImage)
        parcel.writeString(fontColor)
        parcel.writeInt(fontName)
        parcel.writeString(copyrightNotice)
        parcel.writeInt(copyrightNoticeVersion)
        parcel.writeString(publishName)
        parcel.writeString(suitAge)
        // Booleans go out as 1 or 0, and the reader turns any non-zero int back into true.
        parcel.writeInt(if (isMyUnLock) 1 else 0)
        parcel.writeInt(if (unlocked) 1 else 0)
        parcel.writeInt(if (penUnlocked) 1 else 0)
        parcel.writeString(genuineLicense)
        parcel.writeString(ipIconUrl)
        parcel.writeString(ipUrl)
        // writeStringList records a null list as a negative length, and createStringArrayList on
        // the read side turns that back into null.
        parcel.writeStringList(ipUrls)

        parcel.writeString(earCoverUrl)
        parcel.writeString(earBookName)
        parcel.writeInt(intoType)
        parcel.writeInt(Membertype)
        parcel.writeInt(type)
        parcel.writeString(level)
        parcel.writeInt(linkType)
        parcel.writeString(advertisementId)
        parcel.writeInt(marketingFlag)
        parcel.writeString(bookLogos)
        // This is the last value in the parcel, and the Parcel constructor reads it last.
        parcel.writeInt(if (inVIPCome) 1 else 0)
    }

    // Returns 0 because none of these fields are file descriptors.
    override fun describeContents(): Int {
        return 0
    }

    // Android looks up this CREATOR field by name to rebuild MyBook instances from a Parcel.
    companion object CREATOR : Parcelable.Creator<MyBook> {
        override fun createFromParcel(parcel: Parcel): MyBook {
            return MyBook(parcel)
        }

        /**
         * Gives an array of nulls of the requested size, which Android fills in when it unparcels
         * arrays.
         */
        override fun newArray(size: Int): Array<MyBook?> {
            return arrayOfNulls(size)
        }
    }
}
