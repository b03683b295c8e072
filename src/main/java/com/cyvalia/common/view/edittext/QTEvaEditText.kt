/*
 * An edit text that swaps its background drawable between an empty look and a has-text look,
 * choosing once at construction and again on every text change.
 */
package com.cyvalia.common.view.edittext

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText
import com.cyvalia.common.R

class QTEvaEditText : AppCompatEditText {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    init {
        // Starts in the look matching any initial text; onTextChanged switches it as text comes and goes.
        setBackgroundResource(if (text.isNullOrEmpty()) R.drawable.bg_et_qteva_notext else R.drawable.bg_et_qteva_hastext)
    }

    /**
     * Receives the full new text, so length 0 picks the notext drawable and anything else picks
     * hastext before the base class handles the change.
     */
    override fun onTextChanged(text: CharSequence, start: Int, lengthBefore: Int, lengthAfter: Int) {
        setBackgroundResource(if (text.isNotEmpty()) R.drawable.bg_et_qteva_hastext else R.drawable.bg_et_qteva_notext)
        super.onTextChanged(text, start, lengthBefore, lengthAfter)
    }
}
