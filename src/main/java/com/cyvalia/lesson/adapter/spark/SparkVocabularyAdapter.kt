/*
 * Binds vocabulary entries, each with an English word and a background image. Three controls per
 * row (play content, play recording and record) are wired to one shared listener. All three carry
 * the same position and item tags, so only the clicked view's id tells the listener which action
 * was meant.
 */
package com.cyvalia.lesson.adapter.spark

import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.cyvalia.api.entity.spark.SparkModuleTemplateListPojo
import com.cyvalia.common.kt.loadFit
import com.cyvalia.common.kt.px
import com.cyvalia.lesson.R

class SparkVocabularyAdapter(val listener: View.OnClickListener, layoutResId: Int)
    : BaseQuickAdapter<SparkModuleTemplateListPojo, BaseViewHolder>(layoutResId) {

    override fun convert(helper: BaseViewHolder, item: SparkModuleTemplateListPojo) {
        val position = helper.layoutPosition
        helper.setText(R.id.tv_enName, item.enName)

        val iv_bgImg = helper.getView<ImageView>(R.id.iv_bgImg)
        // loadFit receives bgImg together with a size derived from dp_61.
        Glide.with(mContext)
                .loadFit(item.bgImg, mContext.px(com.cyvalia.common.R.dimen.dp_61))
                .into(iv_bgImg)

        // Tags are set again on every bind because views are reused across rows; without this, a
        // recycled view would report an earlier row.
        val ivPlayContent = helper.getView<View>(R.id.ivPlayContent)
        ivPlayContent.setTag(com.cyvalia.common.R.id.position, position)
        ivPlayContent.setTag(com.cyvalia.common.R.id.pojo, item)
        ivPlayContent.setOnClickListener(listener)

        val ivPlayRecord = helper.getView<View>(R.id.ivPlayRecord)
        ivPlayRecord.setTag(com.cyvalia.common.R.id.position, position)
        ivPlayRecord.setTag(com.cyvalia.common.R.id.pojo, item)
        ivPlayRecord.setOnClickListener(listener)

        val ivRecord = helper.getView<View>(R.id.ivRecord)
        ivRecord.setTag(com.cyvalia.common.R.id.position, position)
        ivRecord.setTag(com.cyvalia.common.R.id.pojo, item)
        ivRecord.setOnClickListener(listener)
    }
}
