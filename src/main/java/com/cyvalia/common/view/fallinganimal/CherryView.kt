package com.cyvalia.common.view.fallinganimal

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import androidx.annotation.DrawableRes

/**
 * 樱花飘落：用传入的花瓣图片作为飘落的粒子
 */
class CherryView(context: Context, @DrawableRes resId: Int) : FallingView(context, 25) {

    private val bitmap: Bitmap? = BitmapFactory.decodeResource(resources, resId)
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
    private val rect = RectF()

    override val minSize = 8 * density
    override val maxSize = 16 * density
    override val minSpeed = 1 * density
    override val maxSpeed = 2.5f * density

    override fun drawParticle(canvas: Canvas, particle: Particle) {
        val bmp = bitmap ?: return
        val s = particle.size
        // 按图片宽高比缩放到粒子大小
        val h = s * bmp.height / bmp.width.coerceAtLeast(1)
        rect.set(-s, -h, s, h)
        paint.alpha = particle.alpha
        canvas.save()
        canvas.translate(particle.x, particle.y)
        canvas.rotate(particle.rotation)
        canvas.drawBitmap(bmp, null, rect, paint)
        canvas.restore()
    }

    override fun destory() {
        super.destory()
        bitmap?.recycle()
    }
}
