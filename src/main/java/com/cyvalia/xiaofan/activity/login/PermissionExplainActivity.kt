/*
 * Shows a permission explanation screen titled with the app name. Tapping tvChoiceSumbit records
 * pHasReadPrivacy in ConfigApplication, routes to the splash screen and closes this screen.
 */
package com.cyvalia.xiaofan.activity.login

import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.alibaba.android.arouter.launcher.ARouter
import com.cyvalia.common.app.ConfigApplication
import com.cyvalia.common.constant.startSplashActivity
import com.cyvalia.xiaofan.R
import com.trello.rxlifecycle4.components.support.RxAppCompatActivity

import me.jessyan.autosize.AutoSizeCompat

open class PermissionExplainActivity : RxAppCompatActivity(), View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On pads, density is converted against an 812 width before setContentView, so the
        // inflated layout uses the adjusted metrics.
        if (ConfigApplication.getInstance().isPad){
            AutoSizeCompat.autoConvertDensity(getResources(), 812f, true)
        }
        setContentView(R.layout.activity_permission_explain)
        findViewById<TextView>(R.id.tvChoiceSumbit).setOnClickListener(this)
        findViewById<TextView>(R.id.tvPermissionName).text = this.getString(R.string.app_name)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tvChoiceSumbit -> {
                ConfigApplication.getInstance().pHasReadPrivacy = true
                ARouter.getInstance()
                    .build(startSplashActivity(this))
                    .navigation()
                finish()
            }
        }
    }

}
