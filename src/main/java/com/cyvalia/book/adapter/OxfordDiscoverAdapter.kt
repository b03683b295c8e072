/*
 * Renders the weekly units of an Oxford Discover book as a multi-type list, in which each bean's
 * item type selects one of six row layouts. Each row picks a character image by the book's suitAge
 * and the item's weektype, and a background by suitAge and view type. Starter books get extra
 * sizing and text styling. View type 4 shows a single project image instead of a grid, while the
 * other types fill a three-column grid of children. Taps from either kind are forwarded through
 * the one listener registered with setItemOnChildAdapterClickListener.
 */
package com.cyvalia.book.adapter

import android.graphics.Rect
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.cyvalia.api.entity.book.MyBook
import com.cyvalia.api.entity.book.ODApiOsLessonOutBean
import com.cyvalia.book.R
import com.cyvalia.common.kt.setGridManager
import com.cyvalia.common.util.display.DisplayUtil
import com.cyvalia.common.view.setMarginStart
import com.cyvalia.common.view.textview.SkewedTextView

/**
 * 牛津发现
 */

class OxfordDiscoverAdapter(val book: MyBook, val list: List<ODApiOsLessonOutBean>?) :
    BaseMultiItemQuickAdapter<ODApiOsLessonOutBean, BaseViewHolder>(list) {

    /**
     * Stays null until the setter is called; taps before that are dropped by the null-safe calls.
     */
    private var itemOnClickListener: ItemOnChildAdapterClickListener? = null

    /**
     * View type numbers 0 to 5 map to layouts 1 to 6; the bean's item type must be one of these.
     */
    init {
        addItemType(0, R.layout.item_oxford_discover_1)
        addItemType(1, R.layout.item_oxford_discover_2)
        addItemType(2, R.layout.item_oxford_discover_3)
        addItemType(3, R.layout.item_oxford_discover_4)
        addItemType(4, R.layout.item_oxford_discover_5)
        addItemType(5, R.layout.item_oxford_discover_6)
    }

    override fun convert(helper: BaseViewHolder, item: ODApiOsLessonOutBean) {
        // The position is captured at bind time and closed over by the click handlers below.
        val parentPosition = helper.bindingAdapterPosition

        // Week
        helper.setText(R.id.tv_week, item.cnName)
            .setImageResource(
                R.id.iv_man,
                when (book.suitAge) {
                    "Starter" -> {
                        // For Starter, a weektype outside 0 to 2 yields 0, which leaves iv_man
                        // with no image instead of falling back to a man picture.
                        when (item.weektype) {
                            0 -> R.drawable.ic_od4_man_1
                            1 -> R.drawable.ic_od4_man_2
                            2 -> R.drawable.ic_od4_man_3
                            else -> 0
                        }
                    }
                    "Level 3" -> {
                        // Level 3 and the default branch have four weektype images and fall back
                        // to the first one.
                        when (item.weektype) {
                            0 -> R.drawable.ic_od3_man_1
                            1 -> R.drawable.ic_od3_man_2
                            2 -> R.drawable.ic_od3_man_3
                            3 -> R.drawable.ic_od3_man_4
                            else -> R.drawable.ic_od3_man_1
                        }
                    }
                    else -> {
                        when (item.weektype) {
                            0 -> R.drawable.ic_od_man_1
                            1 -> R.drawable.ic_od_man_2
                            2 -> R.drawable.ic_od_man_3
                            3 -> R.drawable.ic_od_man_4
                            else -> R.drawable.ic_od_man_1
                        }
                    }
                }
            )
            .setImageResource(
                R.id.iv_bg,
                when (book.suitAge) {
                    "Level 1" -> {
                        // Backgrounds follow the view type, not weektype. Level 1 and unknown
                        // levels share the same set, with types 3 to 5 all using bg_4.
                        when (helper.itemViewType) {
                            0 -> R.drawable.ic_od_unit_bg_1
                            1 -> R.drawable.ic_od_unit_bg_2
                            2 -> R.drawable.ic_od_unit_bg_3
                            else -> R.drawable.ic_od_unit_bg_4
                        }
                    }
                    "Level 2" -> {
                        when (helper.itemViewType) {
                            0 -> R.drawable.ic_od_unit_bg2_1
                            1 -> R.drawable.ic_od_unit_bg2_2
                            2 -> R.drawable.ic_od_unit_bg2_3
                            else -> R.drawable.ic_od_unit_bg2_4
                        }
                    }
                    "Level 3" -> {
                        when (helper.itemViewType) {
                            0 -> R.drawable.ic_od_unit_bg3_1
                            1 -> R.drawable.ic_od_unit_bg3_2
                            2 -> R.drawable.ic_od_unit_bg3_3
                            else -> R.drawable.ic_od_unit_bg3_4
                        }
                    }
                    "Starter" -> {
                        // Starter is the only level with six distinct backgrounds; any other type
                        // falls back to bg4_4.
                        when (helper.itemViewType) {
                            0 -> R.drawable.ic_od_unit_bg4_1
                            1 -> R.drawable.ic_od_unit_bg4_2
                            2 -> R.drawable.ic_od_unit_bg4_3
                            3 -> R.drawable.ic_od_unit_bg4_4
                            4 -> R.drawable.ic_od_unit_bg4_5
                            5 -> R.drawable.ic_od_unit_bg4_6
                            else -> R.drawable.ic_od_unit_bg4_4
                        }
                    }
                    else -> {
                        when (helper.itemViewType) {
                            0 -> R.drawable.ic_od_unit_bg_1
                            1 -> R.drawable.ic_od_unit_bg_2
                            2 -> R.drawable.ic_od_unit_bg_3
                            else -> R.drawable.ic_od_unit_bg_4
                        }
                    }
                }
            )

        if (book.suitAge.equals("Starter")) {
            // iv_hmq is only ever made visible here, for Starter types 1 to 3.
            if (helper.itemViewType == 1 || helper.itemViewType == 2 || helper.itemViewType == 3) {
                helper.setVisible(R.id.iv_hmq, true)
            }
            val weekTextView = helper.getView<SkewedTextView>(R.id.tv_week)
            val manImg = helper.getView<ImageView>(R.id.iv_man)
            manImg.setMarginStart(5)
            val layoutParams = manImg.layoutParams
            // 65dp is converted to pixels so the character is the same physical size on every
            // screen density.
            layoutParams.width = DisplayUtil.dip2px(65f)
            layoutParams.height = DisplayUtil.dip2px(65f)
            manImg.layoutParams = layoutParams
            // Types 4 and 5 keep their layout's own start margin for the week label.
            if (helper.itemViewType != 4 && helper.itemViewType != 5) {
                weekTextView.setMarginStart(5)
            }
            weekTextView.paint.isFakeBoldText = true
            // Bolding is faked on the paint, and the skew is set through SkewedTextView's own
            // setter.
            weekTextView.setSkewAmount(1f)
        }

        // Type 4 rows have no grid. Their image depends on free, and a tap reports child position
        // 0, so the method returns before any grid setup.
        if (helper.itemViewType == 4) {
            helper.setImageResource(R.id.iv_big_project, if (item.free == 0) R.drawable.ic_odf_big_project_1 else R.drawable.ic_odf_big_project_2)
            val img = helper.getView<ImageView>(R.id.iv_big_project)
            // This child adapter is neither filled nor attached to a view; it only exists to be
            // passed to the listener.
            val childAdapter = OxfordDiscoverChildAdapter(book, R.layout.item_oxford_discover_child)
            img.setOnClickListener {
                itemOnClickListener?.let {
                    itemOnClickListener?.ItemOnChildAdapterClickListener(childAdapter, item, parentPosition, 0)
                }
            }
            return
        }

        val level2 = helper.getView<RecyclerView>(R.id.recyclerView)
        // Three columns per row.
        level2.setGridManager(mContext, 3, 0)
        val childAdapter = OxfordDiscoverChildAdapter(book, R.layout.item_oxford_discover_child)
        level2.adapter = childAdapter
        // The children replace the adapter's data; the adapter was created just above, so nothing
        // from a previous bind remains.
        childAdapter.setNewData(item.children)

        // A recycled RecyclerView keeps its decorations, so one is added only when none exist;
        // otherwise the offsets would grow on every rebind.
        if (level2.itemDecorationCount == 0) {
            level2.addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                    super.getItemOffsets(outRect, view, parent, state)
                    val position = parent.getChildPosition(view)
                    // Each cell gets dp_5 on both sides, so neighbouring cells are dp_10 apart.
                    outRect.left = mContext.resources.getDimension(com.cyvalia.common.R.dimen.dp_5).toInt()
                    outRect.right = mContext.resources.getDimension(com.cyvalia.common.R.dimen.dp_5).toInt()
                }
            })
        }

        childAdapter.setOnItemClickListener { adapter, view, position ->
            itemOnClickListener?.let {
                // The parent row position goes into the parameter named childPosition and the
                // tapped cell index goes into layoutPosition.
                itemOnClickListener?.ItemOnChildAdapterClickListener(childAdapter, item, parentPosition, position)
            }
        }
    }

    /**
     * 子Item 点击事件(实现 ItemOnChildAdapterClickListener 接口)
     */
    fun setItemOnChildAdapterClickListener(itemClickListener: ItemOnChildAdapterClickListener) {
        // Only one listener is held; a later call replaces the earlier one.
        this.itemOnClickListener = itemClickListener
    }

    /**
     * 子Item 点击 接口
     */
    interface ItemOnChildAdapterClickListener {
        /**
         * Called for both the type 4 project image, with 0 as the last argument, and grid cell
         * taps, with the tapped cell's index.
         */
        fun ItemOnChildAdapterClickListener(
            childAdapter: OxfordDiscoverChildAdapter,
            item: ODApiOsLessonOutBean,
            childPosition: Int,
            layoutPosition: Int
        )
    }
}
