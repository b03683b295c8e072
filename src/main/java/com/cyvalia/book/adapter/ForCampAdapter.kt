/*
 * Lists camp lessons as rows, each with a localized title and a horizontal ForCampChildAdapter of
 * the lesson's children. Each child takes its parent's sellType before display. Tapping a free
 * child attaches the book and opens QueryUnitDataActivity through ARouter. A locked child (free ==
 * 0) goes through a BookIntoLimit check that is created on first need and shared by all rows.
 */
package com.cyvalia.book.adapter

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
import java.io.Serializable

class ForCampAdapter( layout: Int,var book: MyBook) : BaseQuickAdapter<OsLessonOut, BaseViewHolder>(layout) {

    private var limit: BookIntoLimit? = null

    override fun convert(helper: BaseViewHolder, item: OsLessonOut?) {
        // zh shows cnName. ct shows ftName, falling back to enName when ftName is null or empty.
        // Every other language shows enName, and a null item yields null text.
        helper.setText(R.id.stvForCampItTitle, when (AppUtils.getSysTemLalanguage(mContext)) {
            "zh" -> {
                item?.cnName
            }
            "ct" -> {
                if (item?.ftName.isNullOrEmpty()) {
                    item?.enName
                } else {
                    item?.ftName
                }
            }
            else -> item?.enName
        })
        // With a null item or a null child list, binding stops after the title.
        if (item == null)
            return
        val moduleschils = item.childsList ?:return

        // sellType is copied from the parent onto each child before the child adapter receives
        // them.
        moduleschils.forEach {
            it.sellType = item.sellType
        }

        val rv = helper.getView<RecyclerView>(R.id.rvForCampItList)
        val childAdapter = ForCampChildAdapter(R.layout.forcampchild_item)

        val manage = LinearLayoutManager(mContext)
        manage.orientation = LinearLayoutManager.HORIZONTAL
        rv.layoutManager = manage
        rv.adapter = childAdapter

        childAdapter.setNewData(moduleschils)
        childAdapter.setOnItemClickListener { adapter, view, position ->
            val listmodule: OsLeesonChild? = moduleschils[position]
            // A null child shows the data-error toast and opens nothing.
            if (listmodule == null) {
                ToastLepUtils.showShort(mContext, mContext.getString(com.cyvalia.common.R.string.msg_data_error))
                return@setOnItemClickListener
            }
            if (listmodule.free == 0) {
                if (limit == null)
                    limit = BookIntoLimit(mContext)
                limit!!.CheckBookLimit(book)
                return@setOnItemClickListener
            }
            listmodule.myBook = book
            // moduleId is overwritten with the child's code before the child is passed on.
            listmodule.moduleId = listmodule.code
            // INTODATA carries the parent code and the child code joined by "_", e.g. "C1" and
            // "L2" give "C1_L2"; the child itself goes along as a Serializable extra.
            ARouter.getInstance().build("/book/QueryUnitDataActivity")
                .withString("INTODATA", "" + item.code + "_" + listmodule.code)
                .withSerializable("OsLessonToData", listmodule as Serializable).navigation()
        }
    }
}
