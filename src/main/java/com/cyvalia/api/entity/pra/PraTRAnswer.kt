/*
 * Holds one student's answers to a practice question and copies them to and from an Android
 * Parcel: the drag, fill-in and choice lists, text answers, scores and result values.
 * writeToParcel and the Parcel constructor must handle the fields in the same order. Each nullable
 * list or Int is preceded by a 1/0 presence flag, and each list also carries its size before its
 * elements.
 */
package com.cyvalia.api.entity.pra

import android.os.Parcel
import android.os.Parcelable
import com.cyvalia.api.entity.lesson.DragDraw
import com.cyvalia.api.entity.lesson.TextChoice
import com.cyvalia.api.entity.lesson.TextFillBlank

/**
 * Every field is mutable and has a default, so an empty instance can be built and filled in step
 * by step; equals and hashCode cover all eleven fields.
 */
data class PraTRAnswer(

    //拖动对错书线
    var answerList: java.util.ArrayList<DragDraw>? = null, //学生答案
    var fillinTopicAnswer: java.util.ArrayList<TextFillBlank>? = null, //学生答案
    var choiceList: java.util.ArrayList<TextChoice>? = null, //选择题学生答案
    var choiceTopicAnswer: String = "",
    var evaluationTopicAnswer: String = "",
    var evaluationTopicScore: Int = 0,
    var sentenceDraggedAnswer: String = "",
    var questionNum: String = "",
    var result: Int = 0,
    var resultList: java.util.ArrayList<Int>? = null,
    var score: Int? = null
) : Parcelable {
    /**
     * Reads the fields in exactly the order writeToParcel wrote them; if one read is out of step,
     * every later read lands on the wrong bytes.
     */
    constructor(parcel: Parcel) : this(
        parcel.run {
            // A 0 flag restores null rather than an empty list, so a null list and an empty list
            // come back as different values.
            if (readInt() == 0) null else {
                ArrayList<DragDraw>().apply {
                    val size = readInt()
                    for (index in 0 until size)
                        // this@run is the parcel itself; each element's CREATOR reads that
                        // element's bytes and leaves the read position at the next element.
                        add(DragDraw.CREATOR.createFromParcel(this@run))
                }
            }
        },
        parcel.run {
            if (readInt() == 0) null else {
                ArrayList<TextFillBlank>().apply {
                    val size = readInt()
                    for (index in 0 until size) add(TextFillBlank.CREATOR.createFromParcel(this@run))
                }
            }
        },
        parcel.run {
            if (readInt() == 0) null else {
                ArrayList<TextChoice>().apply {
                    val size = readInt()
                    for (index in 0 until size) add(TextChoice.CREATOR.createFromParcel(this@run))
                }
            }
        },
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt(),
        parcel.let {
            // For example, the list [3, 5] was written as 1, 2, 3, 5, and a null list was written
            // as a single 0.
            if (it.readInt() == 0) null else {
                ArrayList<Int>().apply {
                    val size = it.readInt()
                    for (index in 0 until size)
                        add(it.readInt())
                }
            }
        },
        parcel.run {
            // The same presence flag lets a null score come back as null instead of 0.
            if (readInt() == 0) null else {
                readInt()
            }
        }
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        if (this.answerList == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.also { parcel ->
                val answerList = answerList
                // The size goes before the elements because the constructor reads it to know how
                // many elements to decode.
                parcel.writeInt(answerList!!.size) // 集合大小
                answerList
                    .forEach {
                        it.writeToParcel(parcel, flags) // 对象自己写入
                    }
            }
        }
        if (this.fillinTopicAnswer == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.also { parcel ->
                val dragDrawList = fillinTopicAnswer
                parcel.writeInt(dragDrawList!!.size) // 集合大小
                dragDrawList
                    .forEach {
                        it.writeToParcel(parcel, flags) // 对象自己写入
                    }
            }
        }
        if (this.choiceList == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.also { parcel ->
                val dragDrawList = choiceList
                parcel.writeInt(dragDrawList!!.size) // 集合大小
                dragDrawList
                    .forEach {
                        it.writeToParcel(parcel, flags) // 对象自己写入
                    }
            }
        }
        // These Strings are non-null, which matches the readString()!! calls in the constructor.
        dest.writeString(choiceTopicAnswer)
        dest.writeString(evaluationTopicAnswer)
        dest.writeInt(evaluationTopicScore)
        dest.writeString(sentenceDraggedAnswer)
        dest.writeString(questionNum)
        dest.writeInt(result)
        if (this.resultList == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.also { parcel ->
                val resultList = resultList
                parcel.writeInt(resultList!!.size) // 集合大小
                resultList.forEach {
                    // Each Int is written inline with no flag of its own, so reading depends only
                    // on the size written just before.
                    dest.writeInt(it)
                }
            }
        }
        if (this.score == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1); dest.writeInt(score!!)
        }
    }

    /**
     * Android uses this CREATOR to rebuild instances from a Parcel; newArray supplies the typed
     * array for parcelled arrays.
     */
    companion object CREATOR : Parcelable.Creator<PraTRAnswer> {
        override fun createFromParcel(parcel: Parcel): PraTRAnswer {
            return PraTRAnswer(parcel)
        }

        override fun newArray(size: Int): Array<PraTRAnswer?> {
            return arrayOfNulls(size)
        }
    }
}
