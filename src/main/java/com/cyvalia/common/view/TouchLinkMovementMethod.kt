package com.cyvalia.common.view

import android.text.Selection
import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.MotionEvent
import android.widget.TextView

/**
 * 只处理ClickableSpan的点击：点到可点击的文字时才消费事件，其他触摸交给外层处理（例如拖拽），
 * 也不会让TextView滚动
 */
class TouchLinkMovementMethod : LinkMovementMethod() {

    override fun onTouchEvent(widget: TextView, buffer: Spannable, event: MotionEvent): Boolean {
        val action = event.action
        if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_DOWN) {
            return false
        }
        val layout = widget.layout ?: return false
        val x = event.x.toInt() - widget.totalPaddingLeft + widget.scrollX
        val y = event.y.toInt() - widget.totalPaddingTop + widget.scrollY
        val line = layout.getLineForVertical(y)
        // 点在这一行文字的外面不算点击
        if (x < layout.getLineLeft(line) || x > layout.getLineRight(line)) {
            Selection.removeSelection(buffer)
            return false
        }
        val off = layout.getOffsetForHorizontal(line, x.toFloat())
        val links = buffer.getSpans(off, off, ClickableSpan::class.java)
        if (links.isEmpty()) {
            Selection.removeSelection(buffer)
            return false
        }
        if (action == MotionEvent.ACTION_UP) {
            links[0].onClick(widget)
            Selection.removeSelection(buffer)
        } else {
            Selection.setSelection(buffer, buffer.getSpanStart(links[0]), buffer.getSpanEnd(links[0]))
        }
        return true
    }
}
