/*
 * Reuses BookInfoActivity unchanged except for width-based sizing at 812 dp.
 */
package com.cyvalia.lenapp.activity

import com.cyvalia.book.activity.BookInfoActivity

class BookInfoLenActivity : BookInfoActivity() {
    override fun isBaseOnWidth(): Boolean = true

    override fun getSizeInDp(): Float = 812F
}
