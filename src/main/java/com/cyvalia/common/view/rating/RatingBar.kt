/*
 * A horizontal row of star images built once at construction. XML attributes choose the count,
 * size, gap, empty and filled drawables and the starting value. setStar swaps the filled drawable
 * onto the first N children and the empty one onto the rest.
 */
package com.cyvalia.common.view.rating

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.cyvalia.common.R

/**
 * 星级评分：一排星星（默认3颗，rbStarCount可改），setStar设置点亮几颗
 */
class RatingBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val starCount: Int
    private val starSize: Int
    private val starPadding: Int
    private val starEmpty: Drawable?
    private val starFill: Drawable?

    init {
        orientation = HORIZONTAL
        val arr = context.obtainStyledAttributes(attrs, R.styleable.RatingBar)
        starCount = arr.getInteger(R.styleable.RatingBar_rbStarCount, 3)
        // When no size is given, WRAP_CONTENT serves as both the width and the height of each
        // star.
        starSize = arr.getDimensionPixelSize(
            R.styleable.RatingBar_rbStarImageSize, LayoutParams.WRAP_CONTENT
        )
        starPadding = arr.getDimensionPixelSize(R.styleable.RatingBar_rbStarPadding, 0)
        starEmpty = arr.getDrawable(R.styleable.RatingBar_rbStarEmpty)
            ?: ContextCompat.getDrawable(context, R.drawable.ic_star_unselect)
        starFill = arr.getDrawable(R.styleable.RatingBar_rbStarFill)
            ?: ContextCompat.getDrawable(context, R.drawable.ic_star_select)
        val star = arr.getFloat(R.styleable.RatingBar_rbStar, 0f)
        arr.recycle()

        for (i in 0 until starCount) {
            val imageView = ImageView(context)
            val params = LayoutParams(starSize, starSize)
            // Margin only from the second star on, so the gap appears between stars; marginStart
            // flips under right-to-left layout.
            if (i > 0) params.marginStart = starPadding
            imageView.layoutParams = params
            imageView.scaleType = ImageView.ScaleType.FIT_CENTER
            addView(imageView)
        }
        setStar(star)
    }

    /**
     * 点亮的星星数，例如2f点亮前两颗
     */
    fun setStar(star: Float) {
        // Truncates and clamps: 2.7 fills 2 stars, negative values fill none, and anything above
        // the count fills all.
        val fill = star.toInt().coerceIn(0, starCount)
        for (i in 0 until childCount) {
            val drawable = if (i < fill) starFill else starEmpty
            (getChildAt(i) as ImageView).setImageDrawable(drawable?.constantState?.newDrawable()?.mutate() ?: drawable)
        }
    }
}
