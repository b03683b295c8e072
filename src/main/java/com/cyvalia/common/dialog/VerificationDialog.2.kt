package com.cyvalia.common.dialog

import android.app.Activity

fun Activity.startVerification(listener: VerificationDialog.PassListener?){
    // Posted to the UI thread so verification can be started from any thread.
    runOnUiThread {
        VerificationDialog(this,listener).show()
    }
}
