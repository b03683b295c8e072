/*
 * Subclasses PayDetailActivity with no overrides, so all its behaviour is inherited.
 */
package com.cyvalia.lenapp.activity

import com.cyvalia.user.activity.pay.PayDetailActivity

class PayDetailLenActivity : PayDetailActivity() {

}
