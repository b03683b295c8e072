package com.cyvalia.common.view.anim

import android.view.animation.Animation
import android.view.animation.Transformation

/**
 * 绕控件中心转一整圈的动画（例如赛车打滑时原地打转），时长、重复次数由使用者设置
 */
class CustomRotateAnim private constructor() : Animation() {

    private var pivotX = 0f
    private var pivotY = 0f

    override fun initialize(width: Int, height: Int, parentWidth: Int, parentHeight: Int) {
        super.initialize(width, height, parentWidth, parentHeight)
        pivotX = width / 2f
        pivotY = height / 2f
    }

    override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
        t.matrix.setRotate(360f * interpolatedTime, pivotX, pivotY)
    }

    companion object {
        private var rotateAnim: CustomRotateAnim? = null

        @JvmStatic
        fun getCustomRotateAnim(): CustomRotateAnim {
            return CustomRotateAnim()
        }
    }
}
