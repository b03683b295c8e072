/*
 * Fills each lesson-unit row with the unit name and a horizontal list of its child lessons, and
 * handles taps on a child. A tap on a child either shows a data-error toast, hands the book to
 * BookIntoLimit, or saves this row's position and opens the unit data screen with the child
 * attached. After layout, the row's measured width is written back onto the unit item.
 */
package com.cyvalia.book.adapter

import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.cyvalia.api.entity.book.MyBook
import com.cyvalia.api.entity.online.OsLessonOut
import com.cyvalia.book.R
import com.cyvalia.common.kt.setHorizontalManager
import com.cyvalia.common.util.ToastLepUtils
import com.cyvalia.common.util.book.BookIntoLimit
import com.cyvalia.common.util.sp.SharedPrefUtils

/**
 * 1000个单词
 */

class OneThousandWordsAdapter(
    resId: Int,
    data: List<OsLessonOut>,
    var book: MyBook
) :
    BaseQuickAdapter<OsLessonOut, BaseViewHolder>(
        resId,
        data
    ) {

    override fun convert(helper: BaseViewHolder, item: OsLessonOut) {
        helper.setText(R.id.tvUnit, item.cnName)
        val level2 = helper.getView<RecyclerView>(R.id.recyclerView)
        level2.setHorizontalManager(mContext)
        // A new child adapter is created on every bind, so the recycled RecyclerView always shows
        // this unit's childsList and its click listener captures this unit.
        val childAdapter = OneThousandWordsChildAdapter(R.layout.item_one_thousand_words_child, item.childsList)
        level2.adapter = childAdapter
        // The width is only known after the layout pass, so it is read in a posted runnable and
        // stored on the item, not returned.
        helper.itemView.post {
            item.itemWidth = helper.itemView.width
        }
        childAdapter.setOnItemClickListener { adapter, view, position ->
            val child = item.childsList[position]
            if (child == null) {
                ToastLepUtils.showShort(mContext, mContext.getString(com.cyvalia.common.R.string.msg_data_error))
                return@setOnItemClickListener
            }
            // A child with free == 0 never navigates; the whole book goes to
            // BookIntoLimit.CheckBookLimit instead.
            if (child.free == 0) {
                BookIntoLimit(mContext).CheckBookLimit(book)
                return@setOnItemClickListener
            }
            // 保存滚动位置
            SharedPrefUtils.getInstance(mContext).putInt("otw_scroll_" + book.bookId + "_" + book.themType, helper.layoutPosition)
            child.myBook = book
            // moduleId is copied from code before the child is serialized into the route.
            child.moduleId = child.code
            // INTODATA joins the parent and child codes with an underscore, for example unit "U2"
            // and child "L5" give "U2_L5".
            ARouter.getInstance().build("/book/QueryUnitDataActivity").withString("INTODATA", item.code + "_" + child.code).withSerializable("OsLessonToData", child).navigation()
        }
    }
}
