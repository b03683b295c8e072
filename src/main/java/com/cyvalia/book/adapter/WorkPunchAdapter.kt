package com.cyvalia.book.adapter

import android.graphics.Rect
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.cyvalia.api.entity.book.ODHomeWork
import com.cyvalia.api.entity.online.TemplateOutList
import com.cyvalia.book.R
import com.cyvalia.common.kt.setGridManager
import com.cyvalia.common.kt.setVerticalManager
import com.cyvalia.common.util.sp.SharedPrefUtils

/**
 * Multi-type list of punch tasks. The view type of each item picks the layout registered in init:
 * 2 for photo tasks, 1 for audio tasks.
 */
class WorkPunchAdapter(val list: List<TemplateOutList>) :
    BaseMultiItemQuickAdapter<TemplateOutList, BaseViewHolder>(list) {

    init {
        // 2: photo item, 1: audio item
        addItemType(2, R.layout.view_work_photo);
        addItemType(1, R.layout.view_work_audio);
    }

    override fun convert(helper: BaseViewHolder, item: TemplateOutList) {
        when (helper.getItemViewType()) {
            // audio item
            1 -> {
                helper.setText(R.id.tv_audio_title_1, item?.title)
                    .setText(R.id.tv_book_unit, item?.firstTitle)
                    .setText(R.id.tv_unit_title, item?.secondTitle)

                Glide.with(mContext).load(item?.imgUrl).into(helper.getView<ImageView>(R.id.iv_book_img))

                // The audio submission state is applied only when a student record exists and
                // isLoadPath is set. In every other case none of the views below are touched here.
                if(item?.student != null && item.isLoadPath) {
                    val groupAdd = helper.getView<androidx.constraintlayout.widget.Group>(R.id.groupAdd)
                    val groupUnload =
                        helper.getView<androidx.constraintlayout.widget.Group>(R.id.groupUnload)
                    val groupReply =
                        helper.getView<androidx.constraintlayout.widget.Group>(R.id.groupReply)
                    val llSeekMe = helper.getView<LinearLayout>(R.id.llSeekMe)
                    val ivRound = helper.getView<ImageView>(R.id.iv_round)
                    val ivReplace = helper.getView<ImageView>(R.id.iv_replace)

                    val tvAudioTitle = helper.getView<TextView>(R.id.tv_audio_title_2)

                    // The unread flag is stored per materialId. The badge shows only when the
                    // stored value is 1, and a missing key reads as 0, which hides it.
                    val unread = SharedPrefUtils.getInstance(mContext).getInt(item.materialId, 0);
                    helper.setGone(R.id.iv_unread, unread == 1)

                    tvAudioTitle.text = mContext.getString(R.string.od_audio_title_3)
                    ivReplace.setImageResource(R.drawable.ic_od_replace_2)
                    // The replace button is both disabled and hidden here, even though it is still
                    // registered for clicks below.
                    ivReplace.setEnabled(false)
                    ivReplace.visibility=View.GONE

                    groupAdd.visibility=View.GONE
                    groupUnload.visibility=View.VISIBLE
                    groupReply.visibility=View.GONE// 此处屏蔽回复，如需要展示时，更改
                    llSeekMe.visibility=View.VISIBLE
                    ivRound.visibility=View.GONE// 隐藏圆圈
                }

                // The reply list is rebuilt on every bind, for both item types.
                setRVReply(helper, item)

                helper.addOnClickListener(
                    R.id.iv_audio_add,
                    R.id.iv_audio_add_bg,
                    R.id.iv_audio_reply_1,
                    R.id.tv_audio_reply_1,
                    R.id.iv_audio_unload_2,
                    R.id.tv_audio_unload_2,
                    R.id.iv_play_book,
                    R.id.iv_play_me,
                    R.id.iv_round,
                    R.id.iv_replace
                    )
            }

            // photo item
            2 -> {
                helper.setText(R.id.tv_photo, item?.title)

                if (item.student != null) {
                    val groupAdd = helper.getView<androidx.constraintlayout.widget.Group>(R.id.groupAdd)
                    val groupUnload =
                        helper.getView<androidx.constraintlayout.widget.Group>(R.id.groupUnload)
                    val groupReply =
                        helper.getView<androidx.constraintlayout.widget.Group>(R.id.groupReply)

                    val unread =
                        SharedPrefUtils.getInstance(mContext).getInt(item.materialId, 0);
                    helper.setGone(R.id.iv_unread, unread == 1)

                    groupAdd.visibility=View.GONE
                    groupUnload.visibility=View.VISIBLE
                    groupReply.visibility=View.GONE// 此处屏蔽回复，如需要展示时，更改

                    // photoList is rebuilt from the student records on each bind, one entry per
                    // record and in record order. For example, three records give three image
                    // paths. When student is null, photoList is left as it is.
                    var photos=ArrayList<String>()
                    for(photo:ODHomeWork in item.student){
                        photos.add(photo.context)
                    }
                    item.photoList=photos
                }

                // Delete icons are allowed only while nothing has been submitted (student is
                // null).
                setRVPhoto(helper, item,item.student==null)
                setRVReply(helper, item)

                helper.addOnClickListener(
                    R.id.iv_photo_add,
                    R.id.iv_photo_add_bg,
                    R.id.iv_photo_reply_1,
                    R.id.tv_photo_reply_1,
                    R.id.iv_photo_unload_2,
                    R.id.tv_photo_unload_2,
                    )
            }
        }
    }

    /**
     * Binds the photo grid for one task. A new child adapter is made on each bind, so its click
     * handler holds this bind's item and the layout position read at bind time.
     */
    private fun setRVPhoto(helper: BaseViewHolder, item: TemplateOutList,isload:Boolean) {
        var layoutPosition = helper.getLayoutPosition()
        val rvQuiz = helper.getView<RecyclerView>(R.id.rv_photo)
        // The grid has 5 columns.
        rvQuiz.setGridManager(mContext, 5)

        // Holders are recycled, so the decoration is added only once. Without this check each bind
        // would stack another set of offsets on the same RecyclerView.
        if (rvQuiz.getItemDecorationCount() == 0)
            rvQuiz.addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(
                    outRect: Rect,
                    view: View,
                    parent: RecyclerView,
                    state: RecyclerView.State
                ) {
                    super.getItemOffsets(outRect, view, parent, state)
                    parent.getChildPosition(view)
                    // Each cell gets dp_10 on both sides, so neighbouring photos sit 2 × dp_10
                    // apart.
                    outRect.left = mContext.resources.getDimension(com.cyvalia.common.R.dimen.dp_10).toInt()
                    outRect.right = mContext.resources.getDimension(com.cyvalia.common.R.dimen.dp_10).toInt()
                }
            })
        val mAdapter = WorkPunchPhotoAdapter(R.layout.item_work_punch_photo, isload)


        rvQuiz.adapter = mAdapter
        mAdapter.setNewData(item?.photoList)


        //子Adapter点击事件
        mAdapter.setOnItemChildClickListener { adapter, view, position ->
            if (null != itemOnClickListener && null != itemOnClickListener) {
                // Passes the child adapter, the clicked view, the parent item, the child position
                // and the parent position, so the receiver can tell photo from delete and find
                // both rows.
                itemOnClickListener?.ItemOnChildAdapterClickListener(
                    mAdapter,
                    view,
                    item,
                    position,
                    layoutPosition
                )
            }
        }
    }

    /**
     * Binds the teacher reply list for one task. The empty layout is shown when there are no
     * replies.
     */
    private fun setRVReply(helper: BaseViewHolder, item: TemplateOutList) {
        var layoutPosition = helper.getLayoutPosition()
        val rvQuiz = helper.getView<RecyclerView>(R.id.rv_reply)
        rvQuiz.setVerticalManager(mContext)

        val mAdapter =
            WorkPunchReplyAdapter(R.layout.item_work_punch_reply)


        rvQuiz.adapter = mAdapter
        // The empty view is turned on before data is set, so an empty reply list shows
        // layout_empty_reply instead of nothing.
        mAdapter.isUseEmpty(true)
        mAdapter.setEmptyView(R.layout.layout_empty_reply, rvQuiz);
        mAdapter.setNewData(item?.teacher)

        //子Adapter点击事件
        mAdapter.setOnItemClickListener { adapter, view, position ->
            if (null != itemOnReplyClickListener && null != itemOnReplyClickListener) {
                // Passes the whole teacher list, not the clicked entry. The receiver picks the
                // reply with childPosition.
                itemOnReplyClickListener!!.ItemOnChildReplyAdapterClickListener(
                    item.teacher,
                    position,
                    layoutPosition
                )
            }
        }
    }

    /**
     * Only one listener is held, and setting a new one replaces the old one.
     */
    private var itemOnClickListener: ItemOnChildAdapterClickListener? = null

    //    写一个自定义的监听接口
    interface ItemOnChildAdapterClickListener {
        fun ItemOnChildAdapterClickListener(
            childAdapter: WorkPunchPhotoAdapter,
            view: View,
            item: TemplateOutList,
            childPosition: Int,
            layoutPosition: Int
        )
    }

    //    提供置监听方法 供外部调用
    fun setItemOnChildAdapterClickListener(itemClickListener: ItemOnChildAdapterClickListener) {
        this.itemOnClickListener = itemClickListener
    }

    /**
     * Only one reply listener is held, and setting a new one replaces the old one.
     */
    private var itemOnReplyClickListener: ItemOnChildReplyAdapterClickListener? = null

    //    写一个自定义的监听接口
    interface ItemOnChildReplyAdapterClickListener {
        fun ItemOnChildReplyAdapterClickListener(
            item: List<ODHomeWork>,
            childPosition: Int,
            layoutPosition: Int
        )
    }

    //    提供置监听方法 供外部调用
    fun setItemOnChildReplyAdapterClickListener(itemClickListener: ItemOnChildReplyAdapterClickListener) {
        this.itemOnReplyClickListener = itemClickListener
    }
}
