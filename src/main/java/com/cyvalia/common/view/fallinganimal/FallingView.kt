package com.cyvalia.common.view.fallinganimal

import android.content.Context
import android.graphics.Canvas
import android.view.View
import java.util.Random

/**
 * 飘落动画的公共部分：一组从上往下飘落、左右摆动并旋转的粒子，落出底部后回到顶部。
 * 子类只负责画单个粒子
 */
abstract class FallingView(context: Context, private val count: Int) : View(context) {

    protected class Particle {
        var x = 0f
        var y = 0f
        var size = 0f
        var speed = 0f
        var swing = 0f
        var swingPhase = 0f
        var rotation = 0f
        var rotationSpeed = 0f
        var alpha = 255
    }

    protected val random = Random()
    protected val density = resources.displayMetrics.density
    private val particles = ArrayList<Particle>()
    private var running = true

    /** 粒子大小范围（px） */
    protected abstract val minSize: Float
    protected abstract val maxSize: Float

    /** 下落速度范围（px/帧） */
    protected abstract val minSpeed: Float
    protected abstract val maxSpeed: Float

    protected abstract fun drawParticle(canvas: Canvas, particle: Particle)

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        if (particles.isEmpty() && w > 0 && h > 0) {
            // 第一次布局时把粒子随机撒在整个区域
            for (i in 0 until count) {
                particles.add(Particle().also { reset(it, w, h, random.nextFloat() * h) })
            }
        }
    }

    private fun reset(p: Particle, w: Int, h: Int, startY: Float) {
        p.size = minSize + random.nextFloat() * (maxSize - minSize)
        p.x = random.nextFloat() * w
        p.y = startY
        p.speed = minSpeed + random.nextFloat() * (maxSpeed - minSpeed)
        p.swing = (0.3f + random.nextFloat()) * density
        p.swingPhase = random.nextFloat() * 6.28f
        p.rotation = random.nextFloat() * 360
        p.rotationSpeed = (random.nextFloat() - 0.5f) * 4
        p.alpha = 150 + random.nextInt(106)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (!running) return
        val w = width
        val h = height
        for (p in particles) {
            p.y += p.speed
            p.swingPhase += 0.05f
            p.x += (Math.sin(p.swingPhase.toDouble()) * p.swing).toFloat()
            p.rotation += p.rotationSpeed
            // 落出底部后从顶部重新开始
            if (p.y - p.size > h) {
                reset(p, w, h, -p.size)
            }
            drawParticle(canvas, p)
        }
        postInvalidateOnAnimation()
    }

    /**
     * 停止动画并清空粒子
     */
    open fun destory() {
        running = false
        particles.clear()
        invalidate()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        running = true
        invalidate()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        running = false
    }
}
