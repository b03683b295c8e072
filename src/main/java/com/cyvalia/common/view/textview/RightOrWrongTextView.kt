/*
 * Shows the exact text "1" or "2" as a single inline image instead of characters, and passes any
 * other text through unchanged. setText catches those two values. textToImg then picks choose_dui
 * for "1" and choose_cuo for "2", scales the decoded bitmap with imageScale to fixed dimension
 * resources, and lays it over the one-character string with a CenteredImageSpan.
 */
package com.cyvalia.common.view.textview

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.util.AttributeSet
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import com.cyvalia.common.R
import com.cyvalia.common.kt.px
import com.cyvalia.common.view.span.CenteredImageSpan

class RightOrWrongTextView : AppCompatTextView {
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    override fun setText(text: CharSequence?, type: TextView.BufferType?) {
        // Membership uses equals, so only a plain String "1" or "2" matches. Spanned text with the
        // same characters, null and every other value take the else branch.
        if (text in listOf("1", "2")) {
            super.setText(textToImg(text.toString()), type)
        } else {
            super.setText(text, type)
        }
    }

    private fun textToImg(text: String): SpannableStringBuilder {
        val spBuilder = SpannableStringBuilder(text)
        val drawable = BitmapFactory.decodeResource(
            resources,
            when (text) {
                "1" -> {
                    R.drawable.choose_dui
                }
                else -> {
                    R.drawable.choose_cuo
                }
            }
        )
        // "1" gets the dp_29 width and "2" the dp_22 width, while the height is dp_22 for both, so
        // the "1" image is drawn wider.
        val width =
            px(context, if (text == "1") R.dimen.dp_29 else R.dimen.dp_22) //此处修改图片的大小
        val height = px(context, R.dimen.dp_22) //此处修改图片的大小
        val bitmap = imageScale(drawable, width, height)
        val typeImage = CenteredImageSpan(context, bitmap)  //此处修改图片的位置
        // The span covers the whole text, so the character is not drawn and only the image shows.
        spBuilder.setSpan(typeImage, 0, text.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        return spBuilder
    }

    /**
     * Scales each axis on its own, so the aspect ratio can change. A 58x44 source scaled to 29x22
     * uses factors 0.5 and 0.5. A 44x44 source uses about 0.66 and 0.5 and is stretched. The final
     * true turns on filtering.
     */
    fun imageScale(bitmap: Bitmap, dst_w: Int, dst_h: Int): Bitmap? {
        val src_w = bitmap.width
        val src_h = bitmap.height
        val scale_w = dst_w.toFloat() / src_w
        val scale_h = dst_h.toFloat() / src_h
        val matrix = Matrix()
        matrix.postScale(scale_w, scale_h)
        return Bitmap.createBitmap(bitmap, 0, 0, src_w, src_h, matrix, true)
    }
}
