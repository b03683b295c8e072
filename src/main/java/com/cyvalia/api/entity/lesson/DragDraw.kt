/*
 * Carries one left/right value pair with their types, a question and option id, an integer result
 * and x/y coordinates. It can travel as Serializable or as Parcelable. For Parcelable,
 * writeToParcel and CREATOR.createFromParcel handle the fields by position in constructor order.
 * Any field that is added or moved must be changed in both places.
 */
package com.cyvalia.api.entity.lesson

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

/**
 * String fields default to empty strings, and x and y default to -1.
 */
data class DragDraw(
                                var leftValue: String? = "",
                                var leftValueId: String? = "",
                                var leftType: String? = "",
                                var rightValue: String? = "",
                                var rightType: String? = "",
                                var questionPid: String? = "",
                                var result: Int = 0,
                                var optionPid: String? = "",
                                var x: Int = -1,
                                var y: Int = -1
) : Serializable, Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The order here must match exactly the reads in createFromParcel, or values land in the wrong
     * fields.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(leftValue)
        dest.writeString(leftValueId)
        dest.writeString(leftType)
        dest.writeString(rightValue)
        dest.writeString(rightType)
        dest.writeString(questionPid)
        dest.writeInt(result)
        dest.writeString(optionPid)
        dest.writeInt(x)
        dest.writeInt(y)
    }

    companion object CREATOR : Parcelable.Creator<DragDraw> {
        override fun createFromParcel(parcel: Parcel): DragDraw {
            // readString can return null, which the nullable String parameters accept.
            return DragDraw(
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readInt(),
                    parcel.readString(),
                    parcel.readInt(),
                    parcel.readInt()
            )
        }

        /**
         * Returns a null-filled array of the requested size.
         */
        override fun newArray(size: Int): Array<DragDraw?> {
            return arrayOfNulls(size)
        }
    }

}
