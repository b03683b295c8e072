package com.cyvalia.common.view.fallinganimal

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint

/**
 * 下雪效果：大小不一的白色雪花飘落
 */
class SnowView(context: Context) : FallingView(context, 60) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE }

    override val minSize = 2 * density
    override val maxSize = 6 * density
    override val minSpeed = 1 * density
    override val maxSpeed = 3 * density

    override fun drawParticle(canvas: Canvas, particle: Particle) {
        paint.alpha = particle.alpha
        canvas.drawCircle(particle.x, particle.y, particle.size, paint)
    }
}
