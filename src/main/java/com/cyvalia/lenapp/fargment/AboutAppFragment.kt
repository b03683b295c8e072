/*
 * Shows the installed version name and whether a newer version exists, and starts an update check
 * when data is initialized. The nullable info field is the state shared by initView, the check
 * callback and the click handlers. Both initView and the callback write the same label from it:
 * grey "no new version" text while it is null, the version in black once set. Tapping the label
 * opens the update dialog only after the check has filled info. Other taps open a web page through
 * ARouter or toggle a license overlay in place.
 */
package com.cyvalia.lenapp.fargment

import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.alibaba.android.arouter.launcher.ARouter
import com.cyvalia.api.entity.lep.VersionInfo
import com.cyvalia.common.constant.startWebActivity
import com.cyvalia.common.dialog.CommomDialog
import com.cyvalia.common.mvp.BaseFragment
import com.cyvalia.common.util.version.APKVersionCodeUtils
import com.cyvalia.common.util.version.CommonCheckVersion
import com.cyvalia.lenapp.R

class AboutAppFragment: BaseFragment() {
    /**
     * Stays null until the version check returns a non-null VersionInfo. Nothing shown here resets
     * it, so once set it lasts for the fragment's life.
     */
    private var info : VersionInfo?= null

    override fun onBindLayout(): Int {
        return R.layout.fragment_about_app
    }

    override fun initView(view: View) {
        // Version name of the installed package, independent of the update check.
        requireView().findViewById<TextView>(R.id.tvAboutfingerLocation).text = APKVersionCodeUtils.getVerName(mActivity)
        if (info == null) {
            requireView().findViewById<TextView>(R.id.tvAboutfingerNew).text = getString(com.cyvalia.common.R.string.about_new_version_no)
            requireView().findViewById<TextView>(R.id.tvAboutfingerNew).setTextColor(mActivity.getColor(com.cyvalia.common.R.color.color_text_m3))
        } else {
            requireView().findViewById<TextView>(R.id.tvAboutfingerNew).text = info!!.version
            requireView().findViewById<TextView>(R.id.tvAboutfingerNew).setTextColor(mActivity.getColor(com.cyvalia.common.R.color.color_black))
        }
        requireView().findViewById<TextView>(R.id.tvICPBtn).setOnClickListener {
            ARouter.getInstance().build(startWebActivity(mActivity)).withString("url", "https://beian.miit.gov.cn/#/home").navigation()
        }
        requireView().findViewById<TextView>(R.id.tvAboutfingerNew).setOnClickListener {
            // Taps before the check has found a version do nothing.
            if (info == null) return@setOnClickListener
            ShowDelog(info!!)
        }
        // The license is an overlay inside this layout, shown and hidden by visibility, not a
        // separate screen.
        requireView().findViewById<FrameLayout>(R.id.fl_license).setOnClickListener {
            requireView().findViewById<FrameLayout>(R.id.view_license).visibility = View.VISIBLE
        }
        requireView().findViewById<ImageView>(R.id.iv_back_license).setOnClickListener {
            requireView().findViewById<FrameLayout>(R.id.view_license).visibility = View.GONE
        }
    }

    override fun initData() {
        checkVersion()
    }

    private fun checkVersion() {
        // On success, a non-null result is stored before any view work, so the dialog can still
        // use it if the view is already gone.
        CommonCheckVersion(context).checkUpdata(true,object : CommonCheckVersion.OnVersionCallBack{
            override fun onVersionSuccess(version: VersionInfo?) {
                if (null != version) {
                    info = version
                    // The callback can arrive after the view is destroyed; the method then
                    // returns, keeping only the stored info.
                    val root = view ?: return
                    root.findViewById<TextView>(R.id.tvAboutfingerNew).text = info!!.version
                    root.findViewById<TextView>(R.id.tvAboutfingerNew).setTextColor(mActivity.getColor(com.cyvalia.common.R.color.color_black))
                }
            }

            // A failed check leaves the label as initView set it.
            override fun onVersionError() {

            }
        })
    }

    private fun ShowDelog(info: VersionInfo){
        // On confirm with forcedUpdate 1, the dialog stays open behind the browser; with any other
        // value, e.g. 0, it is dismissed first. Cancel always dismisses. With setCancelable(false)
        // below, a forced update can only be left by opening the link.
        val commonDialog = CommomDialog(context, com.cyvalia.common.R.style.dialog, info) { dialog: Dialog, confirm: Boolean ->
            if (confirm) {
                if (info.forcedUpdate != 1) {
                    dialog.dismiss()
                }
                // An empty or null linkUrl opens a fixed default page instead.
                val uri: Uri = if (!TextUtils.isEmpty(info.linkUrl)) {
                    Uri.parse(info.linkUrl)
                } else {
                    Uri.parse("https://www.app-home.example")
                }
                val intent = Intent(Intent.ACTION_VIEW, uri)
                startActivity(intent)
            } else {
                dialog.dismiss()
            }
        }
        // Without a context, for example once the fragment is detached, the dialog is built but
        // never shown.
        if(context == null) {
            return
        }
        commonDialog.setCancelable(false)
        commonDialog.show()
    }
}
