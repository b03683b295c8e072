/*
 * A relative layout that inflates a Lottie loading animation and a tip text view, and sets the
 * animation to loop forever from packaged assets. The start and stop calls play or cancel that
 * animation. Both loading and loadTexting only route a boolean to one of them, and loadTexting
 * updates the tip text first.
 */
package com.cyvalia.common.view.loading

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.cyvalia.common.R

/**
 *  loading动画
 */
class LoadingView( context: Context?,  attrs: AttributeSet? ) : RelativeLayout(context, attrs) {

    private lateinit var lottieLoading: LottieAnimationView
    /**
     * Nullable and written with ?., so if the inflated layout has no tvTips view, loadTexting
     * skips the text and still starts or stops the animation.
     */
    private var tvTips: TextView? = null

    init {
        View.inflate(context, R.layout.view_loading_lottie, this)
        lottieLoading = findViewById(R.id.lottie_loading)
        tvTips = findViewById(R.id.tvTips)
        val lottieData = LottieData("loading/data.json", "loading/images")
        //设置重复播放
        lottieLoading.repeatCount = LottieDrawable.INFINITE
        lottieLoading.setImageAssetsFolder(lottieData.imageAssetsFolder)
        lottieLoading.setAnimation(lottieData.fileName)
    }

    fun startLoading(){
        lottieLoading.playAnimation()
    }

    fun stopLoading(){
        lottieLoading.cancelAnimation()
    }

    fun loading(status: Boolean){
        if (status){
            startLoading()
        }else{
            stopLoading()
        }
    }

    /**
     * The text is set before the status is checked, so a false status with new content both stops
     * the animation and changes the message.
     */
    fun loadTexting(status: Boolean, content: String){
        tvTips?.text = content
        if (status){
            startLoading()
        }else{
            stopLoading()
        }
    }
}
