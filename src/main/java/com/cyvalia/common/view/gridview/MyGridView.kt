package com.cyvalia.common.view.gridview

import android.content.Context
import android.util.AttributeSet
import android.widget.GridView

/**
 * 放在ScrollView里使用的GridView：高度按全部内容展开，不自己滚动
 */
class MyGridView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : GridView(context, attrs, defStyleAttr) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // 高度给一个足够大的AT_MOST，让GridView测出所有行的高度
        val expandSpec = MeasureSpec.makeMeasureSpec(Int.MAX_VALUE shr 2, MeasureSpec.AT_MOST)
        super.onMeasure(widthMeasureSpec, expandSpec)
    }
}
