/*
 * Shows a keypad of letters plus an erase key, choosing each item's layout through a multi-type
 * delegate and styling keys by type. Every key tags its v_letter with its position and its string,
 * so the shared listener can read which key was pressed.
 */
package com.cyvalia.lesson.adapter.spark

import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.util.MultiTypeDelegate
import com.cyvalia.lesson.R

class SparkLetterAdapter(
    val type: Int = 0,
    val listener: View.OnClickListener, dataList: ArrayList<String>
) : BaseQuickAdapter<String, BaseViewHolder>(
    dataList
) {

    private val NORMAL_TAG = 2
    private val ERASE_TAG = 3

    init {
        // an empty string marks the erase key
        multiTypeDelegate = object : MultiTypeDelegate<String>() {
            override fun getItemType(t: String): Int {
                return if (t == "") ERASE_TAG
                else NORMAL_TAG
            }
        }
        // Both layouts must contain a view with id v_letter, because convert looks it up for every
        // item whatever its type.
        multiTypeDelegate.registerItemType(NORMAL_TAG, R.layout.item_spark_letter)
            .registerItemType(ERASE_TAG, R.layout.item_spark_letter_erase)
    }


    override fun convert(helper: BaseViewHolder, item: String) {
        val position = helper.layoutPosition

        val v_letter = helper.getView<View>(R.id.v_letter)
        v_letter.setTag(com.cyvalia.common.R.id.position, position)
        v_letter.setTag(com.cyvalia.common.R.id.pojo, item)
        v_letter.setOnClickListener(listener)

        val viewType = helper.itemViewType
        if (viewType == NORMAL_TAG) {
            // A type of 0 uses the mipmap backgrounds, and any other value uses the drawable set.
            if (type == 0)
                v_letter.setBackgroundResource(R.mipmap.spark_qt4);
            else v_letter.setBackgroundResource(R.drawable.spark_qt5);

            // In the normal-key layout v_letter must be a TextView or this cast throws; the erase
            // key's view gets no text at all.
            val tv = v_letter as TextView
            tv.text = item

        } else if (viewType == ERASE_TAG) {
            if (type == 0)
                v_letter.setBackgroundResource(R.mipmap.spark_qt1);
            else v_letter.setBackgroundResource(R.drawable.spark_qt6);
        }
    }
}
