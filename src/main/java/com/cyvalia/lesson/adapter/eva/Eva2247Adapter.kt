/*
 * Binds the options of a choice question in a SelectAdapter, which supplies whether each row is
 * selected. The serial badge takes its style from bgResArray and colorArray. Every row click and
 * every audio play button goes to the one listener, which reads the position and the item back
 * from view tags.
 */
package com.cyvalia.lesson.adapter.eva

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseViewHolder
import com.cyvalia.api.entity.lep.QuestionBankDetailOutList
import com.cyvalia.common.R
import com.cyvalia.common.adapter.base.SelectAdapter
import com.cyvalia.common.kt.loadFit

class Eva2247Adapter
constructor(
    val listener: View.OnClickListener,
    layoutResId: Int,
    multSelect: Boolean = false,
    var contentType: Int = 0,
    var outPosition: Int = -1,
    // 正确答案
    var correctAnswer:String? = null,
    val bgResArray:Array<Int> = arrayOf(
        R.drawable.bg_pic_book_choose_select,
        R.drawable.bg_pic_book_choose_unselect
    ),
    val colorArray:Array<Int> = arrayOf(
        Color.parseColor("#fffef8"),
        Color.parseColor("#ff6f0e")
    )
): SelectAdapter<QuestionBankDetailOutList, BaseViewHolder>(layoutResId, multSelect) {

    override fun convert(helper: BaseViewHolder, item: QuestionBankDetailOutList, isSelect: Boolean) {
        val layoutPosition = helper.layoutPosition

        // Once correctAnswer is set, a selected option gets the first background only when its
        // serial matches. An unselected option uses a third background if the array has one, and
        // otherwise the second; with the two default drawables it falls back to index 1.
        val backgroundRes = if(correctAnswer.isNullOrEmpty())
            if(isSelect) bgResArray[0] else bgResArray[1]
        else {
            //如果公布答案了
            if(isSelect) if(correctAnswer == item.serial_number) bgResArray[0] else bgResArray[1]
            else bgResArray.getOrElse(2) { bgResArray[1] }

        }
        helper.setBackgroundRes(R.id.tv_serial_number, backgroundRes)
            .setTextColor(R.id.tv_serial_number,if(isSelect) colorArray[0] else colorArray[1])
            .setText(R.id.tv_serial_number, item.serial_number)
            .setVisible(R.id.iv_choose_img, false)
        val vParent = helper.getView<ViewGroup>(R.id.v_parent)
        // Any outPosition other than -1 stores the pair [outPosition, row] under a different tag
        // key, so the listener has to check which key is present.
        if(outPosition != -1) vParent.setTag(R.id.positions, arrayListOf(outPosition, layoutPosition))
        else vParent.setTag(R.id.position, layoutPosition)
        vParent.setTag(R.id.pojo, item)
        vParent.setOnClickListener(listener)

        // contentType is an adapter-wide field that is overwritten here. An image or audio item
        // therefore changes the branch taken for rows bound after it, while other types keep the
        // last value.
        if(item.optionKeyType == "image") this.contentType = 1
        else if(item.optionKeyType == "audio") this.contentType = 2
        
        when (contentType) {
            0 -> helper.setText(R.id.tv_text, item.optionValueType)
            1 -> {
                val ivImg = helper.getView<ImageView>(com.cyvalia.lesson.R.id.iv_img)
                ivImg.visibility = View.VISIBLE
                val recentImgUrl = ivImg.getTag(R.id.recentImgUrl)
                // The last URL requested is kept in a view tag, so rebinding the same URL skips
                // another posted Glide load.
                if(recentImgUrl as String? != item.optionValueType) {
                    ivImg.post {
                        Glide.with(mContext)
                            .loadFit(item.optionValueType, ivImg)
                            .into(ivImg)
                    }
                    ivImg.setTag(R.id.recentImgUrl, item.optionValueType)
                }
            }
            // For audio, the play button carries its row position and the whole item, stored under
            // the recentImgUrl key, for the listener.
            2 -> {
                val ivPlay = helper.getView<ImageView>(com.cyvalia.lesson.R.id.iv_play)
                ivPlay.setTag(R.id.position, layoutPosition)
                ivPlay.setTag(R.id.recentImgUrl, item)
                ivPlay.setOnClickListener(listener)
            }
        }
    }
}
