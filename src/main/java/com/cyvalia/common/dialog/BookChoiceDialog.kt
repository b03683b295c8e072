/*
 * Bottom sheet that asks which book of a series to add: a prompt sentence with the series name
 * highlighted in orange, a three-column grid of the series' books, and a preview of the selected
 * book's cover and name. Item views route their clicks back here through the adapter, so onClick
 * handles item taps and the no, yes and close buttons alike. Every tap is reported to the optional
 * listener as a type code plus the adapter's current selectIndex, and the dialog dismisses itself
 * for no, close and, when something is selected, yes.
 */
package com.cyvalia.common.dialog

import android.content.Context
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager

import com.bumptech.glide.Glide
import com.lxj.xpopup.core.BottomPopupView
import com.cyvalia.api.entity.book.SnBookInfo
import com.cyvalia.common.R
import com.cyvalia.common.adapter.SNBookLanAdapter

import kotlinx.android.synthetic.main.dialog_book_choice.view.*
import me.jessyan.autosize.internal.CustomAdapt

class BookChoiceDialog(context: Context, private val info: SnBookInfo,private val listener: OnClickListener?) : BottomPopupView(context), View.OnClickListener,
    CustomAdapt {

    private var adapter: SNBookLanAdapter? = null
    /**
     * str1 and str3 wrap the series name and are filled in onCreate before initView reads their
     * lengths.
     */
    private var str1 = ""
    lateinit var str2: String
    private var str3 = ""

    override fun onCreate() {
        super.onCreate()
        str1 = context.resources.getString(R.string.scan_add_book_desc_1)
        str3 = context.resources.getString(R.string.scan_add_book_desc_3)
        // Views exist only after super.onCreate(), so listeners and content are set up afterwards;
        // initView must come after the string loads because the span offsets depend on str1.
        setListener()
        initView()
    }

    private fun initView() {
        str2 = info.seriesName
        val builder = SpannableStringBuilder((str1 + str2 + str3))
        // Colours only the series name: with a 5-character str1 and a 3-character str2 the span
        // covers characters 5 up to 8, leaving both surrounding strings uncoloured.
        builder.setSpan(
            ForegroundColorSpan(Color.parseColor("#ff7019")),
            str1.length,
            str1.length + str2.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        tvTipsEdit.text = builder
        rv_book_list.layoutManager = GridLayoutManager(context,3)
        // The dialog is passed as the adapter's click listener, which is how item taps reach the
        // v_parent branch of onClick.
        adapter = SNBookLanAdapter(this, R.layout.item_snbook_lan)
        rv_book_list.adapter = adapter
        adapter?.setNewData(info.apiBookOutList)
        // Previews the first book so the cover and name are filled before any tap; an empty list
        // leaves them as laid out.
        if (info.apiBookOutList.isNotEmpty()){
            val data = adapter?.data?.get(0)
            Glide.with(context).load(data?.bookCoverUrl).fitCenter().into(ivBookChoice)
            tvBookNameChoice.text = data?.bookName
        }
    }

    private fun setListener() {
        arrayOf(
            tvNo,
            tvYes,
            ivClose,
        ).forEach { it.setOnClickListener(this) }
    }

    override fun getImplLayoutId(): Int {
        return R.layout.dialog_book_choice
    }


    override fun onClick(v: View) {
        when (v.id) {
            R.id.tvNo -> {
                // Order differs per branch: cancel reports then dismisses, close dismisses then
                // reports, and confirm reports even when nothing is selected.
                listener?.onClick(this, 1, adapter?.selectIndex!!)
                dismiss()
            }
            R.id.tvYes -> {
                // With selectIndex -1 the sheet stays open so the listener can react to a confirm
                // without a choice.
                if (adapter?.selectIndex != -1){
                    dismiss()
                }
                listener?.onClick(this, 2, adapter?.selectIndex!!)
            }
            R.id.ivClose -> {
                dismiss()
                listener?.onClick(this, 3, adapter?.selectIndex!!)
            }
            // Item views carry their adapter position in the R.id.position tag; tapping the
            // already selected item returns early, so no type 0 event repeats.
            R.id.v_parent -> {
                val tag = v.getTag(R.id.position) as Int
                if (tag == adapter?.selectIndex) return
                clickTag(tag)
                listener?.onClick(this, 0, adapter?.selectIndex!!)
            }
        }
    }

    /**
     * Moves the adapter's selection first, then refreshes the preview from the same position.
     */
    private fun clickTag(position: Int) {
        adapter?.clickTag(position)
        val data = adapter?.data?.get(position)

        Glide.with(context).load(data?.bookCoverUrl).fitCenter().into(ivBookChoice)
        tvBookNameChoice.text = data?.bookName
    }

    override fun getSizeInDp(): Float {
        // Used by the screen-size adaptation with isBaseOnWidth false, so this popup is scaled as
        // if the screen were 800 dp tall.
        return 800F
    }

    /**
     * 适配方向
     * return true  如果以宽度进行适配
     * return false 如果以高度进行适配
     */
    override fun isBaseOnWidth(): Boolean {
        return false
    }

    interface OnClickListener {
        /**
         * type 0 点击item
         * 1 取消
         * 2 确认
         * 3 关闭
         */
        fun onClick(listener: BookChoiceDialog, type: Int, position: Int)
    }
}
