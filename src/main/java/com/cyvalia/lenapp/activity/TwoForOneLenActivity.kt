/*
 * Reuses TwoForOneActivity unchanged except for a width-based 812 dp design size.
 */
package com.cyvalia.lenapp.activity

import com.cyvalia.book.activity.TwoForOneActivity

class TwoForOneLenActivity : TwoForOneActivity() {

    override fun isBaseOnWidth() = true

    override fun getSizeInDp() = 812f

}
