/*
 * Shows a screen under the shared toolbar with a tappable text whose content is opened as a URI.
 * initView sets the status bar and toolbar color, title and back action, and registers the
 * activity as click listener for tv_url. onClick sends that tap to IntoByUrl, which parses the
 * text shown at that moment and starts an ACTION_VIEW intent for it, so the system picks the app
 * that handles the URI.
 */
package com.cyvalia.user.activity

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toolbar
import com.cyvalia.common.mvp.BaseActivity
import com.cyvalia.user.R

class PutonFileActivity : BaseActivity() , View.OnClickListener{

    override fun onBindLayout(): Int = R.layout.activity_puton_file

    override fun initView() {
        setStatusBarDark("#0C80FB")
        // These toolbar ids come from the shared common layout, so they use com.cyvalia.common.R
        // rather than this module's R.
        val toolBar = findViewById<Toolbar>(com.cyvalia.common.R.id.toolbar_root)
        val tvTitle = findViewById<TextView>(com.cyvalia.common.R.id.toolbar_title)
        val ivBack = findViewById<ImageView>(com.cyvalia.common.R.id.bt_toolbar_left)
        toolBar.setBackgroundColor(getColor(com.cyvalia.common.R.color.color_main))
        tvTitle.text = getString(com.cyvalia.common.R.string.me_other_supervise)
        tvTitle.setTextColor(getColor(com.cyvalia.common.R.color.color_white))
        ivBack.setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_url).setOnClickListener(this)
    }

    override fun initData() {

    }

    override fun onClick(v: View) {
        when(v.id) {
            R.id.tv_url -> IntoByUrl()
        }
    }

    fun IntoByUrl() {
        // The text is read at tap time, so whatever the layout or later code puts in tv_url is
        // what gets opened.
        val url: Uri? = Uri.parse(findViewById<TextView>(R.id.tv_url).text.toString())
        url?.let {
            startActivity(Intent(Intent.ACTION_VIEW, it))
        }
    }
}
