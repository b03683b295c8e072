/*
 * Screen that only inflates activity_book. Both initialization hooks are empty, so it shows a
 * static layout.
 */
package com.cyvalia.book.activity

import com.cyvalia.book.R
import com.cyvalia.common.mvp.BaseActivity

class BookActivity : BaseActivity() {

    override fun onBindLayout(): Int {
        return R.layout.activity_book
    }

    override fun initView() {
    }

    override fun initData() {
    }
}
