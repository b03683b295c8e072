/*
 * Groups a guide video URL, module and template codes, and an optional list of template items, and
 * packs them into a Parcel. The list is written inline after a presence marker and a count. This
 * lets createFromParcel tell a null list from an empty one and know how many items to read.
 */
package com.cyvalia.api.entity.spark

import android.os.Parcel
import android.os.Parcelable
import java.util.ArrayList

data class SparkModuleTemplatePojo(
    var guideVideoUrl:String? = null,
    var list:ArrayList<SparkModuleTemplateListPojo>? = null,
    var moduleCode:String? = null,
    var templateCode:String? = null,
):Parcelable {

    /**
     * The order is guideVideoUrl, then the marker, then the size and items, then moduleCode and
     * templateCode; createFromParcel reads the same sequence.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(guideVideoUrl)
        // Null marker, then the size and the items when the list is present
        if (list == null) {
            // A null list writes only 0, while an empty list writes 1 and then 0, so it reads back
            // as an empty ArrayList rather than null.
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(list!!.size)
            list!!.forEach {
                // Items are written without a class name, so reading them back must call
                // SparkModuleTemplateListPojo.createFromParcel directly.
                it.writeToParcel(parcel,flags)
            }
        }
        parcel.writeString(moduleCode)
        parcel.writeString(templateCode)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SparkModuleTemplatePojo> {
        override fun createFromParcel(parcel: Parcel): SparkModuleTemplatePojo {

            val string = parcel.readString()
            val flag = parcel.readInt()
            var list:ArrayList<SparkModuleTemplateListPojo>? = null
            // Any nonzero marker means a size and that many items follow. For example, a size of 2
            // reads two items in their written order.
            if (flag != 0) {
                val size = parcel.readInt()
                list = ArrayList<SparkModuleTemplateListPojo>(size).apply {
                    for (i in 0 until size) {
                        this.add(SparkModuleTemplateListPojo.createFromParcel(parcel))
                    }
                }
            }
            val string1 = parcel.readString()
            val string2 = parcel.readString()

            return SparkModuleTemplatePojo(string,list,string1,string2)
        }

        override fun newArray(size: Int): Array<SparkModuleTemplatePojo?> {
            return arrayOfNulls(size)
        }
    }
}
