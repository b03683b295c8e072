/*
 * Renders a vertical list of lesson groups, each row holding a title in the device language and a
 * horizontal nested list of that group's child lessons. On a child tap, entries with free equal to
 * 0 are handed to BookIntoLimit.CheckBookLimit with the adapter's book, while the rest get the
 * book attached and open the unit screen through ARouter. The book and the lazily built limit
 * checker are shared by every row.
 */
package com.cyvalia.book.adapter

import com.alibaba.android.arouter.launcher.ARouter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cyvalia.api.entity.book.MyBook
import com.cyvalia.api.entity.online.OsLessonOut
import com.cyvalia.book.R
import com.cyvalia.common.util.AppUtils
import com.cyvalia.common.util.ToastLepUtils
import com.cyvalia.common.util.book.BookIntoLimit

class LESAdapter(resId: Int, var book: MyBook) : BaseQuickAdapter<OsLessonOut, BaseViewHolder>(resId) {
    override fun convert(helper: BaseViewHolder, item: OsLessonOut?) {
        // "zh" uses cnName, "ct" uses ftName but falls back to enName when ftName is null or
        // empty, and any other language uses enName.
        helper.setText(R.id.tvLesTitle, when (AppUtils.getSysTemLalanguage(mContext)) {
            "zh" -> item?.cnName
            "ct" -> if (item?.ftName.isNullOrEmpty()) item?.enName else item?.ftName
            else -> item?.enName
        })
        // The divider is hidden only on the last row; with 4 rows, position 3 hides it.
        helper!!.setVisible(R.id.ivLesItemLine, (helper.layoutPosition != data.size - 1))
        val rv = helper.getView<RecyclerView>(R.id.rvLesItemList)
        val child = item?.childsList
        if (child == null) {
            rv.adapter = null
            return
        }
        // Each child inherits the group's sellType before binding, so child rows and the tapped
        // entry carry it.
        for (c in child) {
            c.sellType = item.sellType
        }
        // A fresh child adapter and horizontal layout manager are built on every bind, so a
        // recycled row never keeps the previous group's children.
        val leschildAdapter = LESChildAdapter(R.layout.leschild_item)
        val supportLayoutManager = LinearLayoutManager(mContext)
        supportLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
        rv.layoutManager = supportLayoutManager
        rv.adapter = leschildAdapter
        leschildAdapter.setNewData(child)
        leschildAdapter.setOnItemClickListener { _, _, position ->
            val lesItem = item.childsList[position]
            if (lesItem == null) {
                ToastLepUtils.showShort(mContext, mContext.getString(com.cyvalia.common.R.string.msg_data_error))
                return@setOnItemClickListener
            }
            // Locked lessons go through the purchase/limit check instead of opening
            if (lesItem.free == 0) {
                // The checker is created on the first locked tap and then reused by all rows of
                // this adapter.
                if (limit == null) {
                    this@LESAdapter.limit = BookIntoLimit(mContext)
                }
                limit!!.CheckBookLimit(book)
                return@setOnItemClickListener
            }
            lesItem.myBook = book
            lesItem.moduleId = lesItem.code
            // INTODATA joins the group code and child code with an underscore, e.g. "U1" and "L3"
            // give "U1_L3".
            ARouter.getInstance().build("/book/QueryUnitDataActivity")
                    .withString("INTODATA", item.code + "_" + lesItem.code)
                    .withSerializable("OsLessonToData", lesItem)
                    .navigation()
        }
    }

    private var limit: BookIntoLimit? = null
}
