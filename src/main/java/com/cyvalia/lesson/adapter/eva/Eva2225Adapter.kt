/*
 * Binds drag-and-fill sub-questions. Each row shows its prompt text or, if there is none, its
 * prompt image. Below it an answer slot shows the user's answer and reports taps to a shared
 * listener, with the row's position and item in view tags.
 */
package com.cyvalia.lesson.adapter.eva

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.cyvalia.api.entity.lesson.ApiDragChildQuestion
import com.cyvalia.common.kt.isNotNullOrBlank
import com.cyvalia.common.kt.loadFit
import com.cyvalia.common.kt.startPhotoActivity
import com.cyvalia.lesson.R

class Eva2225Adapter(
        val listener: View.OnClickListener,
        layoutResId: Int) :
        BaseQuickAdapter<ApiDragChildQuestion, BaseViewHolder>(layoutResId) {

    override fun convert(helper: BaseViewHolder, item: ApiDragChildQuestion) {
        val position = helper.layoutPosition
        val tv_text = helper.getView<TextView>(R.id.tv_text)
        val iv_img = helper.getView<ImageView>(R.id.iv_img)
        // Text wins over image. When both are blank, both views are hidden and the row shows only
        // the answer slot.
        if (item.subQuestionText.isNotNullOrBlank()){
            tv_text.visibility = View.VISIBLE
            iv_img.visibility = View.GONE

            tv_text.text = item.subQuestionText
        }else{
            if (item.subImageUrl.isNotNullOrBlank()){
                tv_text.visibility = View.GONE
                iv_img.visibility = View.VISIBLE
                // The tag remembers the URL already requested for this view, so a rebind with the
                // same URL does not reload it.
                if (iv_img.getTag(com.cyvalia.common.R.id.recentImgUrl) != item.subImageUrl) {
                    iv_img.post {
                        Glide.with(mContext).loadFit(item.subImageUrl,iv_img).into(iv_img);
                    }

                    iv_img.setTag(com.cyvalia.common.R.id.recentImgUrl, item.subImageUrl)
                }

                iv_img.setOnClickListener {
                    mContext.startPhotoActivity(item.subImageUrl)
                }
            }else{
                tv_text.visibility = View.GONE
                iv_img.visibility = View.GONE
            }
        }

        val tv_user_answer = helper.getView<TextView>(R.id.tv_user_answer)
        // The listener finds which row and which item were tapped through these two tags.
        tv_user_answer.setTag(com.cyvalia.common.R.id.position,position)
        tv_user_answer.setTag(com.cyvalia.common.R.id.pojo,item)
        tv_user_answer.setOnClickListener(listener)
        tv_user_answer.text = item.userAnswer
    }



}
