package com.cyvalia.book.activity

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.cyvalia.api.entity.book.ApiBookInfo
import com.cyvalia.api.entity.book.SnBookInfo
import com.cyvalia.api.event.RefreshBookEvent
import com.cyvalia.book.R
import com.cyvalia.common.event.MainTabEvent
import com.cyvalia.common.kt.toast
import com.cyvalia.common.mvp.BaseActivity
import org.greenrobot.eventbus.EventBus

/**
 * 描述：书籍信息
 */
open class BookInfoActivity : BaseActivity(), View.OnClickListener {

    private lateinit var bookOut: ApiBookInfo

    override fun onBindLayout(): Int {
        return R.layout.activity_book_info
    }

    override fun initView() {
        // A missing extra shows a data error toast and returns early, leaving bookOut
        // uninitialized and the views unfilled and without click listeners.
        val dataTo = intent.getSerializableExtra("BookInfoDataTo") as SnBookInfo?
        if (null == dataTo) {
            toast(this, getString(com.cyvalia.common.R.string.msg_data_error))
            return
        }
        bookOut = dataTo.apiBookIsbnInfo
        Glide.with(this)
            .load(bookOut.bookCoverUrl)
            .into(findViewById<ImageView>(R.id.ivBookInfoImg))

        findViewById<TextView>(R.id.tvBookInfoSeries).text = bookOut.seriesName
        findViewById<TextView>(R.id.tvBookInfoLevel).text = bookOut.grade
        findViewById<TextView>(R.id.tvBookInfoName).text = bookOut.bookName
        findViewById<TextView>(R.id.tvBookInfoAuthor).text = bookOut.author
        findViewById<TextView>(R.id.tvBookInfoISBN).text = bookOut.isbn
        findViewById<TextView>(R.id.tvBookInfoPress).text = bookOut.publish
        findViewById<TextView>(R.id.tvBookInfoPressDate).text = bookOut.publishingTime
        findViewById<TextView>(R.id.tvBookInfoEdition).text = bookOut.copyrightTag

        findViewById<TextView>(R.id.tvBookInfoUnlockBtn).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.llBookInfoBack).setOnClickListener(this)
    }

    override fun initData() {
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tvBookInfoUnlockBtn -> {
                // Both events are posted before finish(), so subscribers receive them as this
                // screen closes. MainTabEvent gets the values 1 and 0 as given.
                EventBus.getDefault().post(MainTabEvent(1, 0))
                EventBus.getDefault().post(RefreshBookEvent())
                finish()
            }
            R.id.llBookInfoBack -> {
                finish()
            }
        }
    }

}
