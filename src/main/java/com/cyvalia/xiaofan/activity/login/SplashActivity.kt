/*
 * Startup screen that plays a bundled video, prepares shared app state, and then routes to the
 * login or main screen. initView goes full screen on phones and starts the video. initData
 * initialises third-party SDKs, may copy a value from the clipboard into ConfigApplication, and
 * requests the evaluation types. Routing waits for the video to finish or fail, and the player is
 * paused, resumed and released in step with the activity lifecycle.
 */
package com.cyvalia.xiaofan.activity.login

import android.text.TextUtils
import android.view.KeyEvent

import com.alibaba.android.arouter.launcher.ARouter
import com.dueeeke.videoplayer.player.VideoView
import com.cyvalia.api.entity.home.RecordType
import com.cyvalia.api.http.RxAdapter
import com.cyvalia.common.app.ConfigApplication
import com.cyvalia.common.constant.startLoginActivity
import com.cyvalia.common.constant.startMainActivity
import com.cyvalia.common.kt.GetRequestBody
import com.cyvalia.common.mvp.BaseActivity
import com.cyvalia.common.util.StringTUtils
import com.cyvalia.common.util.jpush.registerJPush
import com.cyvalia.xiaofan.R

import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable

import kotlinx.android.synthetic.main.activity_splash.*

import org.json.JSONObject

/**
 * @explain 启动界面
 */
open class SplashActivity : BaseActivity() {

    override fun onBindLayout(): Int {
        return R.layout.activity_splash
    }

    override fun initView() {
        if (!ConfigApplication.getInstance().isPad) {
            setFullScreen()
        }
        setVideoPlay()
    }

    override fun initData() {
        //初始化第三方SDK
        ConfigApplication.getInstance().initThrid()
        setWebViewLocalStroage()
        getEvaluatingType()
    }

    private fun setVideoPlay() {
        player_splash.setScreenScaleType(VideoView.SCREEN_SCALE_CENTER_CROP)
        // A raw resource URI is used, and tablets get the splash_video1610 clip instead.
        var videoUrl = "android.resource://$packageName/${R.raw.splash_video}"
        if (ConfigApplication.getInstance().isPad) {
            videoUrl = "android.resource://$packageName/${R.raw.splash_video1610}"
        }
        player_splash.setUrl(videoUrl)
        player_splash.start()
        player_splash.addOnStateChangeListener(object : VideoView.OnStateChangeListener {
            override fun onPlayerStateChanged(playerState: Int) {

            }

            override fun onPlayStateChanged(playState: Int) {
                // Completion and error are handled alike, so a video that cannot play still leads
                // on. A null pUserInfo sends the user to login; otherwise push registration runs
                // before the main screen opens.
                if (playState == VideoView.STATE_PLAYBACK_COMPLETED || playState == VideoView.STATE_ERROR) {
                    if (ConfigApplication.getInstance().pUserInfo == null) {
                        ARouter.getInstance().build(startLoginActivity(this@SplashActivity))
                            .navigation()
                    } else {
                        //注册极光推送
                        registerJPush(this@SplashActivity, context)
                        ARouter.getInstance().build(startMainActivity(this@SplashActivity))
                            .navigation()
                    }
                    finish()
                }
            }
        })
    }

    /**
     * 设置webview本地缓存信息
     */
    private fun setWebViewLocalStroage() {
        // The clipboard is read only when no value is stored yet, and its text is kept only if it
        // is exactly 36 characters long; anything else is ignored.
        if (TextUtils.isEmpty(ConfigApplication.getInstance().pLocalStorageInfo)) {
            val mString = StringTUtils.clipboardPaste(this)
            if (mString.length == 36) {
                ConfigApplication.getInstance().pLocalStorageInfo = mString
            }
        }
    }

    override fun onPause() {
        super.onPause()
        player_splash.pause()
    }

    override fun onResume() {
        super.onResume()
        player_splash.resume()
    }

    override fun onDestroy() {
        super.onDestroy()
        player_splash.release()
    }

    /**
     * 测评类型
     */
    private fun getEvaluatingType() {
        // An empty RecordType is stored before the request, so readers find a non-null value even
        // if the call fails; onError leaves that default in place.
        ConfigApplication.getInstance().recordType = RecordType()
        mCommonService.getEvaluatingType(
            GetRequestBody(
                this@SplashActivity, JSONObject()
            )
        ).compose(RxAdapter.schedulersTransformer())
            .compose(RxAdapter.exceptionTransformer())
            .subscribe(object : Observer<Any> {
                override fun onSubscribe(d: Disposable) {

                }

                override fun onNext(t: Any) {
                    val data = t as RecordType
                    ConfigApplication.getInstance().recordType = data
                }

                override fun onError(e: Throwable) {
                }

                override fun onComplete() {
                }

            })
    }

    /**
     * Every back key event, down or up, is consumed, so back cannot leave the splash screen; other
     * keys pass through normally.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (event.keyCode == KeyEvent.KEYCODE_BACK) {
            return true
        }
        return super.dispatchKeyEvent(event)
    }
}
