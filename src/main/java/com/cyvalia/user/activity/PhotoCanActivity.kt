/*
 * Shows a fixed screen whose only behavior is closing itself when the back image is tapped; it
 * loads no data.
 */
package com.cyvalia.user.activity

import android.widget.ImageView
import com.cyvalia.common.mvp.BaseActivity
import com.cyvalia.user.R

class PhotoCanActivity : BaseActivity() {
    override fun onBindLayout(): Int = R.layout.activity_photo_can
    override fun initView() {
        findViewById<ImageView>(R.id.ivBack)
            .setOnClickListener { finish() }
    }

    override fun initData() {

    }
}
