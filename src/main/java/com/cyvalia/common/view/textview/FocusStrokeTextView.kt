/*
 * Reports itself as focused at all times, so any focus check made on it, whether in the stroke
 * text view it extends or elsewhere, sees it as focused.
 */
package com.cyvalia.common.view.textview

import android.content.Context
import android.util.AttributeSet

class FocusStrokeTextView : cn.qqtheme.framework.widget.StrokeTextView {
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    /**
     * Returns true even when the view does not hold input focus.
     */
    override fun isFocused(): Boolean {
        return true
    }
}
