/*
 * Reuses LelAddBookActivity unchanged except for width-based sizing at 1280 dp.
 */
package com.cyvalia.lenapp.activity

import com.cyvalia.book.activity.LelAddBookActivity

class LelAddBookLenActivity : LelAddBookActivity() {
    override fun isBaseOnWidth(): Boolean = true

    override fun getSizeInDp(): Float = 1280F
}
