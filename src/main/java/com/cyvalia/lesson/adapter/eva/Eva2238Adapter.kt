/*
 * Binds fill-in-the-blank rows, each showing its prompt and an EditText. Example rows show the
 * correct answer, locked. Other rows restore the user's saved answer and attach a TextWatcher that
 * writes every edit back into the item and reports it to the host callback. The watcher is kept in
 * the view's tag so the next bind of that view can detach it first.
 */
package com.cyvalia.lesson.adapter.eva

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.cyvalia.api.entity.lep.FillBlankQ
import com.cyvalia.lesson.R

/**填空题*/
class Eva2238Adapter(
        resId: Int, val callback: OnEditTextChangeCallBack
) : BaseQuickAdapter<FillBlankQ, BaseViewHolder>(resId) {

    override fun convert(helper: BaseViewHolder?, item: FillBlankQ?) {
        if(null == item) return
        // The position is captured at bind time and passed to the callback with each edit.
        val index = helper?.layoutPosition
        helper?.setText(R.id.tvEva2238ItemTitle, item.subQuestionText)
        val etEva2238ItemEdit = helper?.getView<EditText>(R.id.etEva2238ItemEdit)
        // a recycled view still carries the watcher of its previous item
        (etEva2238ItemEdit?.tag as? TextWatcher)?.let { etEva2238ItemEdit?.removeTextChangedListener(it) }
        // Example rows are shown selected and disabled, and they get no watcher, so their text
        // never reaches userFill or the callback.
        if (item.isExample) {
            etEva2238ItemEdit?.setText(item.correctAnswer)
            etEva2238ItemEdit?.isSelected = true
            etEva2238ItemEdit?.isEnabled = false
        } else{
            // The stored answer is restored before the new watcher is attached, so the restore
            // never writes back to userFill.
            etEva2238ItemEdit?.setText(item.userFill ?: "")
            etEva2238ItemEdit?.isSelected = false
            etEva2238ItemEdit?.isEnabled = true
            val watcher = object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    item.userFill = s.toString()
                    callback.editTextChangeCallBack(item, index!!)
                    // The selected state follows whether the field holds text: typing into an
                    // empty field sets it, and clearing the field unsets it.
                    if (s?.length!! > 0) {
                        if (!etEva2238ItemEdit?.isSelected!!)
                            etEva2238ItemEdit?.isSelected = true
                    } else {
                        if (etEva2238ItemEdit?.isSelected!!)
                            etEva2238ItemEdit?.isSelected = false
                    }
                }

                override fun beforeTextChanged(
                        s: CharSequence?,
                        start: Int,
                        count: Int,
                        after: Int
                ) {}

                override fun onTextChanged(
                        s: CharSequence?,
                        start: Int,
                        before: Int,
                        count: Int
                ) {}

            }
            etEva2238ItemEdit?.addTextChangedListener(watcher)
            // The tag is what lets the next convert on this view remove this watcher.
            etEva2238ItemEdit?.tag = watcher
        }

    }

    interface OnEditTextChangeCallBack {
        fun editTextChangeCallBack(item: FillBlankQ, position: Int)
    }
}
