/*
 * Shows a list of integers as tappable text cells. Each cell's TextView holds its Int under the
 * pojo tag, so one shared listener can read the tapped number straight from the clicked view.
 */
package com.cyvalia.common.adapter

import android.view.View
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.cyvalia.common.R

class VerificationNumberAdapter(val listener: View.OnClickListener,layoutResId: Int) : BaseQuickAdapter<Int, BaseViewHolder>(layoutResId) {

    override fun convert(helper: BaseViewHolder, item: Int) {
        val item1 = helper.getView<TextView>(R.id.tv_text)
        item1.text = item.toString()
        item1.setTag(R.id.pojo,item)
        item1.setOnClickListener(listener)
    }

}
