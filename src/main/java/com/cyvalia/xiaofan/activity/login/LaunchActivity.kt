/*
 * Routes the app start by fixing the orientation from the device type. It then opens the splash
 * screen if the privacy policy was already accepted, or the policy agreement screen otherwise. In
 * both cases it finishes itself without a transition animation.
 */
package com.cyvalia.xiaofan.activity.login

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.KeyEvent

import com.alibaba.android.arouter.launcher.ARouter
import com.cyvalia.common.app.ConfigApplication
import com.cyvalia.common.constant.startPolicyAgreementActivity
import com.cyvalia.common.constant.startSplashActivity
import com.cyvalia.xiaofan.R
import com.trello.rxlifecycle4.components.support.RxAppCompatActivity

class LaunchActivity : RxAppCompatActivity(){
    override fun onCreate(savedInstanceState: Bundle?) {
        // Landscape on pads and portrait otherwise, set before the content view is set.
        requestedOrientation =
                if (ConfigApplication.getInstance().isPad) ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE else ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_launch)

        if (ConfigApplication.getInstance().pHasReadPrivacy) {
            ARouter.getInstance()
                    .build(startSplashActivity(this))
                    .navigation()
            finish()
        } else {
            ARouter.getInstance()
                    .build(startPolicyAgreementActivity(this))
                    .navigation()
            finish()
        }
        overridePendingTransition(0, 0)
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // Back is consumed so it cannot close this routing screen.
        if (event.keyCode == KeyEvent.KEYCODE_BACK) {
            return true
        }
        return super.dispatchKeyEvent(event)
    }
}
