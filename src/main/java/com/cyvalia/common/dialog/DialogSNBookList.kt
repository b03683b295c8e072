/*
 * Centred full-width dialog for choosing one book from a scanned series: it shows a prompt with
 * the series name in orange, a two-column grid of the books and a preview of the chosen book's
 * cover and name. Item views send their clicks back to this dialog through the adapter, and
 * onClick turns item taps and the no, yes and close buttons into type codes passed with the
 * adapter's selectIndex to the optional listener. The dialog never dismisses itself, so closing is
 * left to that listener. A null info leaves the prompt, grid and preview unfilled.
 */
package com.cyvalia.common.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.View
import android.view.ViewGroup

import com.bumptech.glide.Glide
import com.cyvalia.api.entity.book.ApiBookInfo
import com.cyvalia.api.entity.book.SnBookInfo
import com.cyvalia.common.R
import com.cyvalia.common.adapter.SNBookAdapter
import com.cyvalia.common.kt.setGridManager

import kotlinx.android.synthetic.main.dialog_sn_booklist.*

class DialogSNBookList(
    context: Context,
    private val info: SnBookInfo?,
    themeResId: Int,
    private val listener: OnClickListener?
) : Dialog(context, themeResId), View.OnClickListener {

    // Created with the dialog as click listener and replaced by a fresh adapter in initView when
    // info is present.
    var adapter: SNBookAdapter = SNBookAdapter(this, R.layout.item_snbook)
    var str1: String
    lateinit var str2: String
    // str1 and str3 have no initializer and are assigned in init before initView reads them.
    var str3: String

    init {
        setContentView(R.layout.dialog_sn_booklist)
        setCanceledOnTouchOutside(true)
        // Dialog cancels on an outside touch only while cancelable, so after setCancelable(false)
        // neither back nor outside taps close it.
        setCancelable(false)
        str1 = context.resources.getString(R.string.scan_add_book_desc_1)
        str3 = context.resources.getString(R.string.scan_add_book_desc_3)
        initView()
    }

    // Every branch only reports; dismissing is up to the listener, which receives this dialog.
    override fun onClick(v: View) {
        when (v.id) {
            R.id.tvNo -> {
                listener?.onClick(this, 1, adapter.selectIndex)
            }
            R.id.tvYes -> {
                listener?.onClick(this, 2, adapter.selectIndex)
            }
            R.id.ivClose -> {
                listener?.onClick(this, 3, adapter.selectIndex)
            }
            R.id.v_parent -> {
                val tag = v.getTag(R.id.position) as Int
                // Tapping the already selected item returns before any callback, so type 0 fires
                // only on a real change.
                if (tag == adapter.selectIndex) return
                clickTag(tag)
                listener?.onClick(this, 0, adapter.selectIndex)
            }
        }
    }

    // Window attributes are applied after super.show() so the stretched layout takes effect on the
    // shown window.
    override fun show() {
        super.show()
        val attributes = window?.attributes
        attributes?.gravity = Gravity.CENTER
        attributes?.width = ViewGroup.LayoutParams.MATCH_PARENT
        attributes?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        // Clearing the decor padding lets MATCH_PARENT reach the screen edges.
        window?.decorView?.setPadding(0, 0, 0, 0)
        window?.attributes = attributes
    }

    private fun initView() {
        arrayOf(
            tvNo,
            tvYes,
            ivClose,
        ).forEach { it.setOnClickListener(this) }
        // str2 is lateinit and only set here, so with a null info it stays unassigned.
        info?.let {
            str2 = info.seriesName
            val builder = SpannableStringBuilder((str1 + str2 + str3))
            builder.setSpan(
                ForegroundColorSpan(Color.parseColor("#ff7019")),
                str1.length,
                str1.length + str2.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            tvTipsEdit.text = builder
            rv_book_list.setGridManager(context,2)
            adapter = SNBookAdapter( this,R.layout.item_snbook)
            rv_book_list.adapter = adapter
            adapter.setNewData(it.apiBookOutList)
            // Previews the first book so the cover and name are filled before any tap; an empty
            // list leaves them as laid out.
            if (it.apiBookOutList.isNotEmpty()){
                val data = adapter.data[0] as ApiBookInfo
                Glide.with(context).asBitmap().load(data.bookCoverUrl).fitCenter().into(ivBookChoice)
                tvBookNameChoice.text = data.bookName
            }

        }
    }


    // Moves the adapter selection, then loads the chosen book's cover and name from the same
    // position.
    private fun clickTag(position: Int) {
        adapter.clickTag(position)
        val data = adapter.data[position] as ApiBookInfo
        Glide.with(context).asBitmap().load(data.bookCoverUrl).fitCenter().into(ivBookChoice)
        tvBookNameChoice.text = data.bookName
    }

    interface OnClickListener {
        /**
         * type 0 点击item
         * 1 取消
         * 2 确认
         * 3 关闭
         */
        fun onClick(dialog: Dialog, type: Int, position: Int)
    }
}
