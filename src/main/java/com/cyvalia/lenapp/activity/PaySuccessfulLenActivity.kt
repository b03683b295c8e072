/*
 * Subclasses PaySuccessfulActivity with no overrides, so all its behaviour is inherited.
 */
package com.cyvalia.lenapp.activity

import com.cyvalia.user.activity.pay.PaySuccessfulActivity

class PaySuccessfulLenActivity : PaySuccessfulActivity() {

}
