/*
 * Runs the purchase flow as Activity extensions. showBuyDialog offers members and non-members
 * different choices, and leads either to a membership web page or to getBuyOrder. getBuyOrder can
 * require the verification dialog to pass first, then calls buyOrder. buyOrder asks the server for
 * an order id and opens the pay-detail web page with a token and that order id in its URL.
 */
package com.cyvalia.common.web

import android.app.Activity
import android.text.TextUtils

import com.alibaba.android.arouter.launcher.ARouter
import com.cyvalia.api.entity.LepBuyInfo
import com.cyvalia.api.entity.online.BuyOrderInfo
import com.cyvalia.common.R
import com.cyvalia.common.app.ConfigApplication
import com.cyvalia.common.constant.startPayDetailActivity
import com.cyvalia.common.constant.startWebActivity
import com.cyvalia.common.dialog.CommomDialogText
import com.cyvalia.common.dialog.VerificationDialog
import com.cyvalia.common.dialog.startVerification
import com.cyvalia.common.kt.toast
import com.cyvalia.common.lepRequest.common.lelConsts
import com.cyvalia.common.lepRequest.request.createRequest
import com.cyvalia.common.lepRequest.request.lelCommonRequestCallback
import com.cyvalia.common.util.Des3Util
import com.cyvalia.common.util.StringTUtils

/**
 * A null info returns silently. With hasPass true (the default), buyOrder runs only after the
 * verification dialog calls onPass; false skips the dialog.
 */
fun Activity.getBuyOrder( info : LepBuyInfo?,hasPass : Boolean = true){
    info ?: return
    if (hasPass){
        startVerification(object : VerificationDialog.PassListener {
            override fun onPass() {
                buyOrder(info)
            }
        })
    }else{
        buyOrder(info)
    }
}

fun Activity.buyOrder( info : LepBuyInfo){
    // Sends the purchase fields of info as parameters to GET_BOOK_ORDERID; "out" is passed through
    // as given.
    createRequest(this)
            .addParameters("consumerType", info.consumerType,
                    "productNumber", info.productNumber,
                    "productId", info.productId,
                    "productSkuId", info.productSkuId,
                    "book_type", info.book_type,
                    "myCouponId", info.myCouponId)
            .startRequest(lelConsts.GET_BOOK_ORDERID, "out", object : lelCommonRequestCallback<BuyOrderInfo?>() {
                override fun onSuccess(t: BuyOrderInfo?) {
                    // A successful reply with no body shows a data-error toast, and nothing is
                    // opened.
                    if (t == null) {
                        this@buyOrder.toast(this@buyOrder.getString(R.string.msg_data_error))
                        return
                    }
                    ConfigApplication.getInstance().pUserToken
                    // An empty token gives an empty token parameter; otherwise the token is
                    // Des3Util-encoded and every space is stripped before it goes into the URL.
                    val token = (if (TextUtils.isEmpty(ConfigApplication.getInstance().pUserToken)) {
                    "" } else {
                        Des3Util.encode(ConfigApplication.getInstance().pUserToken).replace(" ".toRegex(), "")
                    })
                    // With token "abc" and orderId 42 this gives
                    // HTMLWEB_BUSYINFO?token=abc&<common params>&orderId=42; a non-null myCouponId
                    // adds &myCouponId=<id> just before orderId.
                    var mUrl = lelConsts.HTMLWEB_BUSYINFO + "?token=" + token + "&" + lelConsts.HtmlComParam(this@buyOrder) + "&orderId=" + t.orderId
                    if (info.myCouponId != null) {
                        mUrl = lelConsts.HTMLWEB_BUSYINFO + "?token=" + token + "&" + lelConsts.HtmlComParam(this@buyOrder) + "&myCouponId=" + info.myCouponId + "&orderId=" + t.orderId
                    }
                    ARouter.getInstance().build(startPayDetailActivity(this@buyOrder))
                            .withString("url", mUrl).navigation()
                }

                // A failed request shows a fixed timeout message, and a server error shows the
                // returned message; both go through requestBackLogShow.
                override fun onFailures(e: Exception) {
                    StringTUtils.requestBackLogShow(this@buyOrder, "请求超时")
                }

                override fun onError(msg: String) {
                    StringTUtils.requestBackLogShow(this@buyOrder, msg)

                }

                override fun onRequsetResultUI() {

                }
            })

}

fun Activity.showBuyDialog( info : LepBuyInfo){
    // isMember is null when no user info is loaded, and only the value 1 counts as a member.
    val isMember = ConfigApplication.getInstance().pUserInfo?.isMember
    val desc : String
    val narrow : String
    val confirm : String
    if (isMember == 1){
        desc = getString(R.string.shivipdialog)
        narrow = getString(R.string.jixugoumai)
        confirm = getString(R.string.cancel)
    }else{
        desc = getString(R.string.bushivipdialog)
        narrow = getString(R.string.goumaihuiyuan)
        confirm = getString(R.string.goumaidianziban)
    }
    // The lambda's boolean confirm shadows the outer confirm label string.
    val choice = CommomDialogText(this, R.style.dialog, desc) { dialog, confirm ->
        dialog.dismiss()
        // In this branch a non-member is sent to the membership page, while a member starts the
        // purchase.
        if (confirm) {
            if (isMember == null || isMember != 1) {
                // On a pad, Membertype is appended with "&" and the immersionHeader,
                // backButtonStyle and rightButtonStyle extras are set to 1 with refresh off;
                // otherwise "?Membertype=3" is appended and no extras are set.
                if (ConfigApplication.getInstance().isPad) {
                    ARouter.getInstance().build(startWebActivity(this))
                        .withString("url", lelConsts.HUIYAUN_IPAD + "&Membertype=3")
                        .withInt("immersionHeader", 1)
                        .withInt("backButtonStyle", 1)
                        .withInt("rightButtonStyle", 1).withBoolean("canRefresh", false)
                        .navigation()
                } else {
                    ARouter.getInstance().build(startWebActivity(this))
                        .withString("url", lelConsts.HUIYAUN + "?Membertype=3")
                        .navigation()
                }
            } else {
                getBuyOrder(info)
            }
        } else {
            // In this branch only a non-member starts the purchase; for a member the dialog just
            // closes.
            if (isMember == null || isMember != 1) {
                getBuyOrder(info)
            }
        }
    }
    // narrow labels the positive button and confirm labels the negative one, using the strings
    // chosen above.
    choice.setPositiveButton(narrow)
    choice.setNegativeButton(confirm)
    choice.show()
}
