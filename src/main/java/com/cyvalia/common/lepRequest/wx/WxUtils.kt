/*
 * Runs a customer-service request: an optional verification step, then a region check on the
 * stored area, then either a WeChat customer-service chat or a web contact page. requestCustomer
 * leads to customerCommonByArea, which calls customerCommon for the listed regions or when no area
 * is stored. customerCommon checks that WeChat is installed, fetches the customer list, lets the
 * user pick one entry in a dialog, and sends that entry's chat request through the same IWXAPI
 * instance.
 */
package com.cyvalia.common.lepRequest.wx

import android.app.Activity
import android.content.Intent
import com.cyvalia.api.entity.lep.Customer
import com.cyvalia.common.R
import com.cyvalia.common.app.ConfigApplication
import com.cyvalia.common.dialog.CommomDialogText
import com.cyvalia.common.dialog.CustomerDialog
import com.cyvalia.common.dialog.VerificationDialog
import com.cyvalia.common.dialog.WeChatDialog
import com.cyvalia.common.dialog.startVerification
import com.cyvalia.common.lepRequest.common.lelConsts
import com.cyvalia.common.lepRequest.request.createRequest
import com.cyvalia.common.lepRequest.request.lelRequestCallback
import com.cyvalia.common.web.WebActivity
import com.tencent.mm.opensdk.modelbiz.WXOpenCustomerServiceChat
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * With showDialog true the chat flow waits until the verification dialog reports a pass, then runs
 * with the same queryType; with false it goes straight to the region check.
 */
fun Activity.requestCustomer(queryType: String, showDialog: Boolean = true) {
    if (showDialog) {
        this.startVerification(object : VerificationDialog.PassListener {
            override fun onPass() {
                customerCommonByArea(queryType)
            }
        })
    } else {
        customerCommonByArea(queryType)
    }
}

fun Activity.customerCommonByArea(queryType: String) {
    val area = ConfigApplication.getInstance().pAreaTip
    // A missing area is handled like "CN", "HK" and "MO"; any other code shows a WeChatDialog
    // whose button opens WebActivity with the contact page in the "url" extra.
    if (area == null) {
        customerCommon(queryType)
    } else {
        when (area.code) {
            "CN", "HK", "MO" -> {
                customerCommon(queryType)
            }
            else -> {
                WeChatDialog(this, R.style.dialog, { dialog ->
                    dialog.dismiss()
                    val intent = Intent(this, WebActivity::class.java)
                    intent.putExtra("url", "https://publisher.example/asia/contact-us.html")
                    this.startActivity(intent)
                }).show()
            }
        }
    }
}

private fun Activity.setNoWXDialog() {
    // Posting to the UI thread lets this be called from a background thread; the notice is
    // dismissed by its button or, because cancelable is set, by back or an outside tap.
    runOnUiThread {
        val commomDialogText = CommomDialogText(
            this, R.style.dialog, this.getString(R.string.app_name),
            this.getString(R.string.msg_uninstall_wechat), false
        ) { dialog, _ -> dialog?.dismiss() }
        commomDialogText.setPositiveButton(this.getString(R.string.ok))
        commomDialogText.show()
        commomDialogText.setCancelable(true)
    }
}

private fun Activity.customerCommon(queryType: String) {
    val api: IWXAPI = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID")
    if (!api.isWXAppInstalled) {
        this.setNoWXDialog()
    } else {
        // The response's "list" field is parsed into customers; failure and error callbacks do
        // nothing, so the user sees no message then.
        createRequest(this).addParameter("queryType", queryType)
            .startRequest(lelConsts.GETCUSTOMERINFO, "list", object :
                lelRequestCallback<List<Customer>>() {

                override fun onFailures(e: Exception?) {

                }

                override fun onRequsetResultUI() {
                }

                override fun onSuccess(t: List<Customer>) {
                    // An empty list ends the flow without showing a dialog.
                    if (t.isEmpty()) {
                        return
                    }
                    var element: Customer? = null
                    val chooseDialog = CustomerDialog(this@customerCommon, R.style.dialog, t,
                        { dialog, which ->
                            dialog.dismiss()
                            // which is the tapped row's index into t; if WeChat is below the
                            // version check, the tap only closes the dialog.
                            element = t[which]
                            if (element != null) {
                                // Minimum WeChat API level that supports opening customer service chat
                                if (api.wxAppSupportAPI >= 671090490) {
                                    val req: WXOpenCustomerServiceChat.Req = WXOpenCustomerServiceChat.Req()
                                    req.corpId = element?.corpId // 企业微信的id
                                    req.url = element?.url // 客服URL
                                    api.sendReq(req)
                                }
                            }
                        })
                    chooseDialog.show()

                }

                override fun onError(code: Int, msg: String?) {

                }

            })
    }
}
