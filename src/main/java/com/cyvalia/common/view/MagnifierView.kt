/*
 * Overlay view that shows a circular, scaled copy of an Activity's content around one point. The
 * Builder sets the point, size, scale, and the cover's alpha and color. startViewToRoot draws the
 * content view into a bitmap and adds this view on top. onDraw clips to a circle, draws the
 * snapshot scaled around the point and tints the circle with the cover paint. closeViewToRoot
 * removes the view and recycles the snapshot, so the next start takes a fresh one.
 */
package com.cyvalia.common.view

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

/**
 * 放大镜：把界面上(left, top)附近的内容放大后画在一个圆形窗口里，窗口覆盖在Activity的根布局上
 */
class MagnifierView private constructor(private val builder: Builder) : View(builder.activity) {

    /**
     * The content view found by android.R.id.content is both where the snapshot comes from and
     * where this view is added.
     */
    private val rootVg: ViewGroup =
        builder.activity.window.decorView.findViewById<View>(android.R.id.content) as ViewGroup
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
    private val coverPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val clipPath = Path()
    /**
     * Null until a snapshot is taken, and null again after closing; onDraw draws nothing while it
     * is null.
     */
    private var snapshot: Bitmap? = null

    init {
        // 遮罩颜色加上指定的透明度
        val color = Color.parseColor(builder.color)
        // Only the RGB part of the parsed color is used; the cover's alpha always comes from
        // builder.alpha (0 to 255). parseColor throws on a color string it cannot parse.
        coverPaint.color = Color.argb(builder.alpha, Color.red(color), Color.green(color), Color.blue(color))
        layoutParams = FrameLayout.LayoutParams(builder.viewW, builder.viewH)
        // 放大镜的中心放在指定的点上
        x = (builder.left - builder.viewW / 2).toFloat()
        y = (builder.top - builder.viewH / 2).toFloat()
    }

    /**
     * 截取根布局当前的画面，并把放大镜加到根布局上
     */
    fun startViewToRoot() {
        // Returns if the view is already attached, so a repeated call neither adds the view twice
        // nor takes a new snapshot.
        if (parent != null) return
        // If the root has not been laid out yet, no snapshot is taken. The view is still added but
        // stays blank.
        if (rootVg.width > 0 && rootVg.height > 0) {
            val bitmap = Bitmap.createBitmap(rootVg.width, rootVg.height, Bitmap.Config.ARGB_8888)
            // The snapshot is drawn before this view is added, so it never contains the magnifier
            // itself.
            rootVg.draw(Canvas(bitmap))
            snapshot = bitmap
        }
        rootVg.addView(this)
    }

    /**
     * 从根布局上移除放大镜
     */
    fun closeViewToRoot() {
        if (parent != null) {
            rootVg.removeView(this)
        }
        // recycle frees the bitmap's pixels. The field is cleared so that onDraw stops using the
        // freed bitmap.
        snapshot?.recycle()
        snapshot = null
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val bitmap = snapshot ?: return
        val w = width.toFloat()
        val h = height.toFloat()
        clipPath.reset()
        // The radius is half the smaller side; a 300x200 view gets a radius of 100, and its
        // corners outside the circle stay empty.
        clipPath.addCircle(w / 2, h / 2, Math.min(w, h) / 2, Path.Direction.CW)
        canvas.save()
        canvas.clipPath(clipPath)
        // 以手指所在的点为中心放大
        canvas.translate(w / 2, h / 2)
        canvas.scale(builder.scale, builder.scale)
        canvas.translate(-builder.left.toFloat(), -builder.top.toFloat())
        canvas.drawBitmap(bitmap, 0f, 0f, paint)
        canvas.restore()
        // The cover is drawn after restore, with the clip removed, but it fills only the circle
        // path.
        canvas.drawPath(clipPath, coverPaint)
    }

    class Builder(val activity: Activity) {
        var left = 0
        var top = 0
        var viewW = 300
        var viewH = 300
        var scale = 2.0f
        /**
         * 16 out of 255, a faint tint.
         */
        var alpha = 0x10
        var color = "#00000000"

        /**
         * 放大的位置（相对根布局）
         */
        fun intiLT(left: Int, top: Int): Builder {
            this.left = left
            this.top = top
            return this
        }

        /**
         * 放大镜的宽高
         */
        fun viewWH(width: Int, height: Int): Builder {
            this.viewW = width
            this.viewH = height
            return this
        }

        /**
         * 放大倍数
         */
        fun scale(scale: Float): Builder {
            this.scale = scale
            return this
        }

        /**
         * 遮罩的透明度
         */
        fun alpha(alpha: Int): Builder {
            this.alpha = alpha
            return this
        }

        /**
         * 遮罩的颜色
         */
        fun color(color: String): Builder {
            this.color = color
            return this
        }

        fun build(): MagnifierView = MagnifierView(this)
    }
}
