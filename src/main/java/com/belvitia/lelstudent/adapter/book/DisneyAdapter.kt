/*
 * Binds NewBookFunOLChild items into a list with view types 1 and 2, each mapped to its own
 * layout. Each row gets a connector line picked by theme and item type, and the line is hidden on
 * the last row. The preview icon loads with a placeholder, and taps on the image go to the
 * adapter's child-click listener.
 */
package com.belvitia.lelstudent.adapter.book

import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.cyvalia.api.entity.book.NewBookFunOLChild
import com.cyvalia.book.R
import com.cyvalia.common.kt.loadFit
import com.cyvalia.common.kt.px

class DisneyAdapter(data: List<NewBookFunOLChild>?, themeType: Int) :
    BaseMultiItemQuickAdapter<NewBookFunOLChild, BaseViewHolder>(data) {
    /**
     * Starts at 53, but init always overwrites it with the constructor's themeType.
     */
    private var themeTypes = 53

    init {
        addItemType(1, R.layout.disney_item)
        addItemType(2, R.layout.disneys_item)
        this.themeTypes = themeType
    }

    protected override fun convert(helper: BaseViewHolder?, item: NewBookFunOLChild?) {


        if (item == null){
            return
        }

        val layoutPosition = helper!!.layoutPosition
        val line = helper.getView<ImageView>(R.id.ivDisneyItemLine)
        val img = helper.getView<ImageView>(R.id.ivDisneyItemImg)

        // Theme 56 uses the disney3 lines and 57 the disney1 lines; 53 and any other value fall
        // back to disney2. Item type 1 picks luxian1, and every other type picks luxian2.
        when (themeTypes) {
            53 -> line.setImageResource((if (item.type == 1) com.cyvalia.common.R.drawable.disney2_luxian1 else com.cyvalia.common.R.drawable.disney2_luxian2))
            56 -> line.setImageResource((if (item.type == 1) com.cyvalia.common.R.drawable.disney3_luxian1 else com.cyvalia.common.R.drawable.disney3_luxian2))
            57 -> line.setImageResource((if (item.type == 1) com.cyvalia.common.R.drawable.disney1_luxian1 else com.cyvalia.common.R.drawable.disney1_luxian2))
            else -> line.setImageResource((if (item.type == 1) com.cyvalia.common.R.drawable.disney2_luxian1 else com.cyvalia.common.R.drawable.disney2_luxian2))
        }

        // Only the final row hides its line, so with 4 items that is position 3. Setting VISIBLE
        // again matters because a recycled holder may still be GONE.
        if (layoutPosition == data.size - 1) {
            line.visibility = View.GONE
        } else {
            line.visibility = View.VISIBLE
        }

        // 预览图
        loadFit(
                Glide.with(mContext) ,
                item.icon,
                px(mContext,com.cyvalia.common.R.dimen.dp_198),
                px(mContext,com.cyvalia.common.R.dimen.dp_221)
        )
            .placeholder(com.cyvalia.common.R.drawable.disney_zhanweitu)
            .into(img)
        // Taps on the image reach the adapter's child-click listener, not the row click.
        helper.addOnClickListener(R.id.ivDisneyItemImg)
    }
}
