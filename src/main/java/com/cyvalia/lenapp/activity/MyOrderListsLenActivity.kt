/*
 * Keeps the inherited order list screen but sizes it by width against an 812 dp design basis.
 */
package com.cyvalia.lenapp.activity

import com.cyvalia.user.activity.order.MyOrderListsActivity

class MyOrderListsLenActivity : MyOrderListsActivity() {
    override fun isBaseOnWidth(): Boolean {
        return true
    }

    override fun getSizeInDp(): Float {
        return 812f
    }
}
