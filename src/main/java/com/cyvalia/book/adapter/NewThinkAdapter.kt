/*
 * Binds each lesson group to a row with a localized title and a nested horizontal list of its
 * child lessons, drawn by NewThinkChildAdapter. Before the nested list is built, each child copies
 * the group's sellType and gets a view type by index parity, which the child adapter maps to a
 * layout. A tap on a child shows a data error for a null entry, runs the shared BookIntoLimit
 * check when free is 0, or otherwise opens the unit query screen through ARouter. The limit helper
 * is created on the first locked tap and reused afterwards.
 */
package com.cyvalia.book.adapter

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.cyvalia.api.entity.book.MyBook
import com.cyvalia.api.entity.online.OsLeesonChild
import com.cyvalia.api.entity.online.OsLessonOut
import com.cyvalia.book.R
import com.cyvalia.common.util.AppUtils
import com.cyvalia.common.util.ToastLepUtils
import com.cyvalia.common.util.book.BookIntoLimit

class NewThinkAdapter(resId: Int, var book: MyBook) : BaseQuickAdapter<OsLessonOut, BaseViewHolder>(resId) {
    override fun convert(helper: BaseViewHolder, item: OsLessonOut?) {
        //当前父Item
        var name: String? = when (AppUtils.getSysTemLalanguage(mContext)) {
            "zh" ->
                item?.cnName
            "ct" -> {
                // The "ct" language uses ftName but falls back to enName when it is null or empty,
                // the same as every other non-"zh" language.
                if (item?.ftName.isNullOrEmpty())
                    item?.enName else item?.ftName
            }
            else ->
                item?.enName
        }
        helper.setText(R.id.tvNewThinkItTitle, name)
        //为当前item
        val currentitem: MutableList<OsLeesonChild> = item?.childsList ?: return
        currentitem?.forEachIndexed { index, osLeesonChild ->
            osLeesonChild.sellType = item.sellType
            //奇偶位置交替使用不同模板
            if (index % 2 == 0) {
                // These values must match the types registered in NewThinkChildAdapter; indexes 0,
                // 1, 2 become types 1, 2, 1.
                osLeesonChild.type = 1
            } else {
                osLeesonChild.type = 2
            }
        }
        val rvList = helper.getView<RecyclerView>(R.id.rvNewThinkItList)
        val adapter = NewThinkChildAdapter(currentitem)
        val value = LinearLayoutManager(mContext)
        value.orientation = LinearLayoutManager.HORIZONTAL
        rvList.layoutManager = value
        // Recycled rows keep their decorations, so adding one on every bind would stack the
        // offsets.
        if (rvList.itemDecorationCount == 0) {
            rvList.addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                    super.getItemOffsets(outRect, view, parent, state)
                    val position = parent.getChildPosition(view)
                    if (position != 0) {
                        // Every child except the first gets the dp_m_20 dimension as its left
                        // offset.
                        outRect.left = mContext.getResources().getDimension(com.cyvalia.common.R.dimen.dp_m_20).toInt()
                    }
                }
            })
        }
        rvList.adapter = adapter
        adapter.setOnItemChildClickListener { _, _, position ->
            val data = item!!.childsList[position]
            if (data == null) {
               ToastLepUtils.showShort(mContext, mContext.getString(com.cyvalia.common.R.string.msg_data_error))
                return@setOnItemChildClickListener
            } else if (data.free == 0) {
                if (limit == null) {
                    limit = BookIntoLimit(mContext)
                }
                limit?.CheckBookLimit(book)
                return@setOnItemChildClickListener
            }
            data.myBook = book
            data.moduleId = data.code
            // INTODATA joins the codes with an underscore, so group "A" and child "B" give "A_B".
            ARouter.getInstance()
                    .build("/book/QueryUnitDataActivity")
                    .withString("INTODATA", item.code + "_" + data.code)
                    .withSerializable("OsLessonToData", data)
                    .navigation()
        }
    }

    private var limit: BookIntoLimit? = null
}
