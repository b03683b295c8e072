/*
 * Fills a list row from a QuestionText, showing a name label and the content rendered as HTML; a
 * null item leaves the row untouched.
 */
package com.cyvalia.lesson.adapter.eva

import android.text.Html
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.cyvalia.api.entity.online.QuestionText
import com.cyvalia.lesson.R

class Eva2241Adapter(resId: Int) : BaseQuickAdapter<QuestionText, BaseViewHolder>(resId) {

    override fun convert(helper: BaseViewHolder?, item: QuestionText?) {
        if(item == null) return
        // An empty name gives an empty label rather than a lone colon.
        helper?.setText(R.id.tv_name, if (item.name.isNotEmpty()) "${item.name}:" else "")
            ?.setText(R.id.tv_text, Html.fromHtml(item.content))
    }
}
