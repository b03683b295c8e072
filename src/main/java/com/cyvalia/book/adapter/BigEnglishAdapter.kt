/*
 * Builds a vertical list of lesson groups where each row hosts its own horizontal RecyclerView of
 * child lessons. The parent's item type (1 or 2) selects the small or big row layout and is copied
 * onto every child so BigEnglishChildAdapter picks the matching child layout. Tapping a child
 * either runs the book limit check for locked lessons or routes to the unit data screen with the
 * lesson attached.
 */
package com.cyvalia.book.adapter

import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.cyvalia.api.entity.book.MyBook
import com.cyvalia.api.entity.online.OsLessonOut
import com.cyvalia.book.R
import com.cyvalia.common.kt.toast
import com.cyvalia.common.util.AppUtils
import com.cyvalia.common.util.book.BookIntoLimit

class BigEnglishAdapter(val dataList: List<OsLessonOut>
                        , val book: MyBook) : BaseMultiItemQuickAdapter<OsLessonOut, BaseViewHolder>(dataList) {


    init {
        addItemType(1, R.layout.bigenglish_small_item)
        addItemType(2, R.layout.bigenglish_big_item)
    }

    /**
     * Created on the first locked-lesson tap and then reused by every row of this adapter.
     */
    private var limit: BookIntoLimit? = null;
    override fun convert(helper: BaseViewHolder, item: OsLessonOut?) {
        val ivBigEnglishBg = helper.getView<ImageView>(R.id.ivBigEnglishBg)
        val position = helper.layoutPosition
        var lid = com.cyvalia.common.R.drawable.bigenglish_bgbig
        // Passes false for the last row and true for the others, so the tip view is treated
        // differently only at the end of the list.
        if (position == data.size - 1)
            helper.setGone(R.id.tvBigEnglishTip, false)
        else helper.setGone(R.id.tvBigEnglishTip, true)
        // Type 1 rows show a localized title and use the small background placeholder. Type 2 rows
        // show the week name and optionally a resources link whose clicks go to the item child
        // click listener.
        when (helper.itemViewType) {
            1 -> {
                helper.setText(R.id.tvBigEnglishTitle, when (AppUtils.getSysTemLalanguage(mContext)) {
                    "zh" -> item?.cnName
                    "ct" -> if (item?.ftName.isNullOrEmpty()) item?.enName else item?.ftName
                    else -> item?.enName
                })
                lid = com.cyvalia.common.R.drawable.bigenglish_bgsmall
            }
            2 -> {
                helper.setText(R.id.stvBigEnglishUnit, item?.weekCnName)
                if (item?.hasResources == 1) {
                    helper.setGone(R.id.llBigEnglishResource, true)
                    helper.setText(R.id.tvBigEnglishResource, item?.weekCnName + " Resources")
                    helper.addOnClickListener(R.id.llBigEnglishResource)
                } else {
                    helper.setGone(R.id.llBigEnglishResource, false)
                }
            }
            else -> {
                lid = com.cyvalia.common.R.drawable.bigenglish_bgbig
            }
        }
        Glide.with(mContext).load(item?.bgUrl).placeholder(lid).error(lid).into(ivBigEnglishBg)
        var list = item?.childsList
        if (null == list) {
            // Clearing the adapter stops a recycled holder from still showing the previous row's
            // children.
            helper.getView<RecyclerView>(R.id.rvBigEnglishList).adapter = null
            return
        }
        // Child type mirrors the parent type, so children in a type 2 row get the big child
        // layout.
        for (c in list) {
            c.type = helper.itemViewType
        }
        val rvBigEnglishList = helper.getView<RecyclerView>(R.id.rvBigEnglishList)
        val bigEnglishChildAdapter = BigEnglishChildAdapter(list)
        val linearLayoutManager = LinearLayoutManager(mContext)
        linearLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
        rvBigEnglishList.layoutManager = linearLayoutManager
        // A new child adapter and layout manager are built on every bind, so scroll position
        // inside the row is not kept.
        rvBigEnglishList.adapter = bigEnglishChildAdapter
        bigEnglishChildAdapter.setOnItemClickListener { _, _, p ->
            val lesson = item!!.childsList[p]
            if (null == lesson) {
                toast(mContext, mContext.getString(com.cyvalia.common.R.string.msg_data_error))
                return@setOnItemClickListener
            }
            // Locked lessons (free == 0) never navigate; only the book limit check runs.
            if (lesson.free == 0) {
                if (null == limit)
                    limit = BookIntoLimit(mContext)
                limit!!.CheckBookLimit(book)
                return@setOnItemClickListener
            }
            lesson.myBook = book
            lesson.moduleId = lesson.code
            // The INTODATA extra joins the parent and lesson codes with an underscore, so codes
            // "U1" and "L3" give "U1_L3".
            ARouter.getInstance().build("/book/QueryUnitDataActivity").withString("INTODATA",item.code +"_"+ lesson.code).withSerializable("OsLessonToData",lesson).navigation()
        }
    }
}
