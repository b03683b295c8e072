/*
 * Base activity that can wrap its content in a RelativeLayout and inflate a download-loading layer
 * and a star-animation layer above it before handing it to BaseActivity, depending on the
 * subclass's add* flags. Both setContentView overloads go through addContentView, so the layer
 * views exist only if the flags were true at that moment. showLoading, setLoadingText and
 * dismissLoading toggle the loading layer with safe lookups, so they do nothing when that layer is
 * absent. startPlayStarAnimation and stopPlayStarAnimation drive the star layer and report its end
 * through starAnimationEnd or starAnimationEndZero. Coroutines launched here run in mainScope,
 * which is cancelled in onDestroy.
 */
package com.cyvalia.common.lepBase

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.cyvalia.common.R
import com.cyvalia.common.mvp.BaseActivity
import com.cyvalia.common.util.coroutine.MainCoroutineExceptionScope
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

abstract class BaseLoadingActivity : BaseActivity(),CoroutineScope {
    /**
     * Backs coroutineContext below, so launch calls inside this activity run in this scope and
     * stop when it is cancelled.
     */
    private val mainScope: CoroutineScope = MainCoroutineExceptionScope()
    override val coroutineContext: CoroutineContext
        get() = mainScope.coroutineContext

    override fun onDestroy() {
        // Cancelled before the superclass teardown, which ends a pending 3000 ms star delay before
        // it can touch the views.
        mainScope.cancel()
        super.onDestroy()
    }

    /**
     * Stops the star Lottie view when an update reports fraction 1, the final frame;
     * startPlayStarAnimation registers it.
     */
    private val starUpdateListener = ValueAnimator.AnimatorUpdateListener {
        if (it.animatedFraction == 1f) {
            findViewById<LottieAnimationView>(R.id.lavStarAnimation)?.cancelAnimation()
        }
    }

    /**
     * Stays null unless addStarAnimation() was true when addContentView ran; while null, every
     * animatorSet?. call below does nothing.
     */
    private var animatorSet: AnimatorSet? = null
    override fun setContentView(layoutResID: Int) {
        val content: View = View.inflate(this, layoutResID, null)
        val addContentView: View = addContentView(content)
        super.setContentView(addContentView)
    }

    /** BaseActivity sets its root layout as a View: the layers go over it the same way. */
    override fun setContentView(view: View) {
        super.setContentView(addContentView(view))
    }

    open fun addDownloadLoading(): Boolean {
        return false
    }

    open fun addLottieLoading(): Boolean {
        return false
    }

    open fun addStarAnimation(): Boolean {
        return false
    }

    open fun getDownloadLayoutResID(): Int {
        return R.layout.dialog_spark_download
    }

    open fun getStarAnimationResID(): Int {
        return R.layout.star_animationview
    }

    /**
     * 子类可以重写这个方法添加加载布局
     * 默认实现: 当 addDownloadLoading() 为 true 时添加加载布局
     */
    open fun addContentView(contentView: View): View {
        var root = contentView

        // The download layer goes in first, and the star layer is inflated into the same root
        // afterwards, so it comes later in child order and draws above. With both flags false the
        // content comes back unwrapped.
        if (addDownloadLoading()) {
            root = addFunctionView(contentView, getDownloadLayoutResID())
        }

        if (addStarAnimation()) {
            root = addFunctionView(root, getStarAnimationResID())
            // A fresh set is made for each addContentView call, and startPlayStarAnimation fills
            // it with the close-button animators.
            animatorSet = AnimatorSet()
        }
        return root
    }

    /**
     * 添加一个布局View
     * @param contentView 布局 View
     * @return 返回添加较布局后的布局View
     */
    fun addFunctionView(contentView: View, resId: Int): RelativeLayout {

        // An existing RelativeLayout is reused, so the second call in addContentView adds into the
        // wrapper made by the first instead of nesting another.
        val root = if (contentView is RelativeLayout) {
            contentView
        } else {
            RelativeLayout(this).apply {
                addView(
                    contentView,
                    RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT
                    )
                )
            }
        }

        // With a non-null root, inflate attaches the layer as the last child, on top of the
        // content.
        LayoutInflater.from(this).inflate(resId, root as ViewGroup)
        return root
    }


    fun showLoading(tips: String? = null) {
        findViewById<LottieAnimationView>(R.id.lottie_loading)?.run {
            // Skips restarting an animation that is already running when showLoading is called
            // again.
            if (!isAnimating) {
                playAnimation()
            }
        }
        findViewById<LinearLayout>(R.id.llRllottie_loading)?.visibility = View.VISIBLE
        // Null, empty or whitespace-only tips hide the text; "  " hides it, "Loading" shows it.
        if (tips.isNullOrBlank()) {
            findViewById<TextView>(R.id.tvTips)?.visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.tvTips)?.visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvTips)?.text = tips
        }
    }

    /**
     * Unlike showLoading, this shows the text even for null or blank input and leaves the
     * container and animation alone.
     */
    fun setLoadingText(tips: String?){
        findViewById<TextView>(R.id.tvTips)?.visibility = View.VISIBLE
        findViewById<TextView>(R.id.tvTips)?.text = tips
    }

    fun dismissLoading() {
        hideLoading()
        findViewById<LinearLayout>(R.id.llRllottie_loading)?.apply {
            // Acts only while the container is visible, so repeated dismiss calls change nothing.
            if (visibility == View.VISIBLE) {
                this@BaseLoadingActivity.findViewById<LottieAnimationView>(R.id.lottie_loading)?.run {
                    cancelAnimation()
                }
                visibility = View.GONE
                this@BaseLoadingActivity.findViewById<TextView>(R.id.tvTips)?.visibility = View.GONE
            }
        }
    }


    /**
     * 播放星星动画
     * typeAnimation 为 4 时结束回调 starAnimationEndZero()
     */
    fun startPlayStarAnimation(typeAnimation: Int = 0) {
        findViewById<LottieAnimationView>(R.id.lavStarAnimation)?.run {
            // Maps the type to an asset folder: 2 reads "more_star_two/images" and
            // "more_star_two/data.json"; any value outside 0–4 falls back to "one_star".
            val fileName = when (typeAnimation) {
                0 -> "one_star"
                1 -> "more_star_one"
                2 -> "more_star_two"
                3 -> "more_star_three"
                4 -> "more_star_zero"
                else -> "one_star"
            }
            imageAssetsFolder = "$fileName/images"
            setAnimation("$fileName/data.json")
            // If a star animation is already playing, the new asset is still set, but the
            // background and close-button sequence are not started again.
            if (!isAnimating) {
                playAnimation()
                this@BaseLoadingActivity.findViewById<RelativeLayout>(R.id.rlLottieStarBg).visibility = View.VISIBLE
                // Builds the close button's grow-and-spin (scale 0→1 and a full turn, each 1300
                // ms, played together), waits 3000 ms, then starts it and reveals the button.
                launch {
                    //初始化动画集合
                    animatorSet?.playTogether(
                        ObjectAnimator.ofFloat(
                            this@BaseLoadingActivity.findViewById<ImageView>(R.id.ivStarClose),
                            "scaleX",
                            0f,
                            1f
                        ).setDuration(1300),
                        ObjectAnimator.ofFloat(
                            this@BaseLoadingActivity.findViewById<ImageView>(R.id.ivStarClose),
                            "scaleY",
                            0f,
                            1f
                        ).setDuration(1300),
                        ObjectAnimator.ofFloat(
                            this@BaseLoadingActivity.findViewById<ImageView>(R.id.ivStarClose),
                            "rotation",
                            0f,
                            360f
                        ).setDuration(1300),
                    )
                    delay(3000)
                    animatorSet?.start()
                    this@BaseLoadingActivity.findViewById<ImageView>(R.id.ivStarClose).visibility = View.VISIBLE
                }
            }
            // Removing before adding keeps exactly one copy of the listener however often this is
            // called.
            this@BaseLoadingActivity.findViewById<LottieAnimationView>(R.id.lavStarAnimation).removeUpdateListener(starUpdateListener)
            this@BaseLoadingActivity.findViewById<LottieAnimationView>(R.id.lavStarAnimation).addAnimatorUpdateListener(starUpdateListener)
        }

        // The click passes the same typeAnimation on, so a star shown with type 4 ends through
        // starAnimationEndZero.
        findViewById<ImageView>(R.id.ivStarClose)?.setOnClickListener {
            //点击关闭
            stopPlayStarAnimation(typeAnimation)
            if (animatorSet?.isRunning == true) {
                animatorSet?.cancel()
            }

        }
    }

    fun stopPlayStarAnimation(typeAnimation: Int) {
        findViewById<LottieAnimationView>(R.id.lavStarAnimation)?.run {
            // A visible background marks an active star show; when it is hidden the method returns
            // before any callback, so hiding it below means one end report per show.
            if (this@BaseLoadingActivity.findViewById<RelativeLayout>(R.id.rlLottieStarBg).visibility == View.VISIBLE) {
                cancelAnimation()
            } else {
                return
            }

            this@BaseLoadingActivity.findViewById<RelativeLayout>(R.id.rlLottieStarBg).visibility = View.GONE

            if (typeAnimation == 4) {
                starAnimationEndZero()
            } else {
                starAnimationEnd()
            }

            if (animatorSet?.isRunning == true) {
                animatorSet?.cancel()
            }
        }
    }

    /**
     * Empty hooks for subclasses, called after the star layer is hidden.
     */
    open fun starAnimationEnd() {

    }

    open fun starAnimationEndZero(){

    }
}
