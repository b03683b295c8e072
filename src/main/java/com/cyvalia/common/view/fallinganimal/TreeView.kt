package com.cyvalia.common.view.fallinganimal

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path

/**
 * 落叶效果：黄绿色的树叶一边旋转一边飘落
 */
class TreeView(context: Context) : FallingView(context, 20) {

    private val colors = intArrayOf(
        Color.parseColor("#F5A623"), Color.parseColor("#E8742A"),
        Color.parseColor("#A6C13C"), Color.parseColor("#D4B33B")
    )
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val veinPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = density
        color = Color.parseColor("#66FFFFFF")
    }
    private val leaf = Path()

    override val minSize = 10 * density
    override val maxSize = 18 * density
    override val minSpeed = 1.5f * density
    override val maxSpeed = 3 * density

    override fun drawParticle(canvas: Canvas, particle: Particle) {
        val s = particle.size
        // 以中心为原点的叶子形状：两段弧围成的尖叶
        leaf.reset()
        leaf.moveTo(0f, -s)
        leaf.quadTo(s * 0.7f, 0f, 0f, s)
        leaf.quadTo(-s * 0.7f, 0f, 0f, -s)
        paint.color = colors[(particle.size * 10).toInt() % colors.size]
        paint.alpha = particle.alpha
        canvas.save()
        canvas.translate(particle.x, particle.y)
        canvas.rotate(particle.rotation)
        canvas.drawPath(leaf, paint)
        canvas.drawLine(0f, -s * 0.8f, 0f, s * 0.8f, veinPaint)
        canvas.restore()
    }
}
