/*
 * Turns a tapped coupon into its follow-up action. intoUsed routes on couponGoods and couponType:
 * it either redeems the coupon through addCouponUse or asks COUPONISUSED for an orderId, then
 * opens a membership web page or a pay-detail page. A redemption reply (SnBookInfo) flows into
 * showScanAfterCode, which branches on codeType to show a message, open a book info page, or list
 * books to bind. Confirming a book from that list leads to addBookFun, which trims and encodes the
 * SN code and uploads it. Several paths post MainTabEvent on EventBus and finish the activity only
 * when the close flag is true.
 */
package com.cyvalia.common.util

import android.app.Dialog
import android.util.Log
import android.text.TextUtils
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.alibaba.android.arouter.launcher.ARouter
import com.google.gson.Gson
import com.cyvalia.api.entity.baidu.IpInfo
import com.cyvalia.api.entity.book.ApiBookInfo
import com.cyvalia.api.entity.book.SnBookInfo
import com.cyvalia.api.entity.coupon.MyCouponOutList
import com.cyvalia.api.entity.coupon.ReCoupon
import com.cyvalia.common.R
import com.cyvalia.common.app.ConfigApplication
import com.cyvalia.common.constant.startBookInfoActivity
import com.cyvalia.common.constant.startPayDetailActivity
import com.cyvalia.common.constant.startWebActivity
import com.cyvalia.common.dialog.ComDialogTextBook
import com.cyvalia.common.dialog.CommomDialogText
import com.cyvalia.common.dialog.DialogSNBookList
import com.cyvalia.common.event.MainTabEvent
import com.cyvalia.common.event.RefreshCouponEvent
import com.cyvalia.common.kt.toDateLong
import com.cyvalia.common.lepRequest.common.lelConsts
import com.cyvalia.common.lepRequest.request.createRequest
import com.cyvalia.common.lepRequest.request.lelCommonRequest
import com.cyvalia.common.lepRequest.request.lelCommonRequestCallback
import com.cyvalia.common.mvp.BaseActivity
import java.io.Serializable
import org.greenrobot.eventbus.EventBus

/**
 * Sends the coupon id to USER_COUPON and hands a non-null SnBookInfo reply to showScanAfterCode.
 * isCloseActivity is passed through, so the later dialogs decide whether to finish this activity.
 * A null reply is dropped without any message.
 */
fun AppCompatActivity.addCouponUse(myCouponId: Long, isCloseActivity: Boolean) {
    val activity = this
    // Loading is shown only for a BaseActivity, and onRequsetResultUI hides it under the same
    // check, so the two stay paired.
    if (this is BaseActivity) {
        this.showLoading()
    }
    createRequest(this)
        .addParameter("myCouponId", myCouponId)
        .startRequest(lelConsts.USER_COUPON, "",
            object : lelCommonRequestCallback<SnBookInfo>() {
                override fun onRequsetResultUI() {
                    if (activity is BaseActivity) {
                        activity.hideLoading()
                    }
                }

                override fun onSuccess(t: SnBookInfo?) {
                    if (t == null) {
                        return
                    }
                    activity.showScanAfterCode(t, isCloseActivity)
                }

                // Transport failures show a fixed timeout text, while server errors show the msg
                // the server returned.
                override fun onFailures(e: Exception) {
                    StringTUtils.requestBackLogShow(this@addCouponUse, "请求超时")
                }

                override fun onError(msg: String) {
                    StringTUtils.requestBackLogShow(this@addCouponUse, msg)
                }
            })
}

/*
* 说明 ： 点击事件处理
*/
fun AppCompatActivity.intoUsed(couponItem: MyCouponOutList, isCloseActivity: Boolean = true) {
    val activity = this
    // couponGoods 1 and 3 share a branch, 2 has its own, and any other value does nothing.
    // Example: couponGoods 3 with couponType 3 redeems directly through addCouponUse, while
    // couponGoods 3 with couponType 2 goes to the COUPONISUSED request below.
    when (couponItem.couponGoods) {
        3, 1 -> {
            if ((couponItem.couponType == 1) || (couponItem.couponType == 3)) {
                addCouponUse(couponItem.myCouponId, isCloseActivity)
            } else {
                if (this is BaseActivity) {
                    this.showLoading()
                }
                createRequest(this)
                    .addParameter("myCouponId", couponItem.myCouponId)
                    .startRequest(lelConsts.COUPONISUSED, "",
                        object : lelCommonRequestCallback<ReCoupon>() {
                            override fun onRequsetResultUI() {
                                if (activity is BaseActivity) {
                                    activity.hideLoading()
                                }
                            }

                            override fun onFailures(e: Exception) {
                                StringTUtils.requestBackLogShow(this@intoUsed, "请求超时")
                            }

                            override fun onError(msg: String) {
                                StringTUtils.requestBackLogShow(this@intoUsed, msg)
                            }

                            override fun onSuccess(t: ReCoupon?) {
                                if (t == null) {
                                    return
                                }
                                // An orderId of "-1" opens the membership web page instead of a
                                // pay-detail page. Any other orderId is appended to the detail URL
                                // together with the coupon id.
                                if ("-1" == t.orderId) {
                                    //弹出充值会员界面
                                    if (ConfigApplication.getInstance().isPad) {
                                        ARouter.getInstance()
                                            .build(startWebActivity(activity))
                                            .withString(
                                                "url",
                                                lelConsts.HUIYAUN_IPAD + "&Membertype=3"
                                            )
                                            .withInt(
                                                "immersionHeader",
                                                1
                                            )
                                            .withInt(
                                                "backButtonStyle",
                                                1
                                            )
                                            .withInt(
                                                "rightButtonStyle",
                                                1
                                            )
                                            .withBoolean("canRefresh", false)
                                            .navigation()
                                    } else {
                                        ARouter.getInstance()
                                            .build(startWebActivity(activity))
                                            .withString(
                                                "url",
                                                lelConsts.HUIYAUN + "?Membertype=3"
                                            )
                                            .navigation()
                                    }

                                } else {
                                    //拼接获取详情页面的地址
                                    var targetUrl =
                                        lelConsts.HTMLWEB_BUSYINFO + "?token=" + Des3Util.encode(ConfigApplication.getInstance().pUserToken).replace(" ", "") + "&" + lelConsts.HtmlComParam(
                                            activity
                                        ) + "&myCouponId=" + couponItem.myCouponId + "&orderId=" + t.orderId
                                    // The detail URL carries the encoded user token, the common HTML
                                    // parameters, the coupon id and the returned orderId.
                                    ARouter.getInstance()
                                        .build(startPayDetailActivity(activity))
                                        .withString("url", targetUrl)
                                        .navigation()
                                }
                            }
                        })
            }

        }
        // For couponGoods 2, couponType 1 redeems through addCouponUse. Any other type posts
        // MainTabEvent(1, 1) and finishes the activity when isCloseActivity is true, which is the
        // default.
        2 -> {
            if (couponItem.couponType == 1) {
                addCouponUse(couponItem.myCouponId, isCloseActivity)
            } else {
                EventBus.getDefault().post(MainTabEvent(1, 1))
                if (isCloseActivity) {
                    activity.finish()
                }
            }
        }
        else -> {
        }
    }
}

/**
 * Branches on the reply's codeType. 1 shows flagShip in a one-button dialog, 3 opens the book info
 * page with the reply as a Serializable extra, 0 opens the list of books to bind, and 7 shows
 * flagShip through showDialog. Any other codeType does nothing.
 */
fun AppCompatActivity.showScanAfterCode(
    snBookInfo: SnBookInfo,
    isCloseAct: Boolean
) {
    val activity = this
    if (snBookInfo.codeType == 1) {
        //激活码无效,提示如下：
        CommomDialogText(activity, R.style.dialog, snBookInfo.flagShip,
            CommomDialogText.OnCloseListener { dialog, confirm ->
                if (confirm) {
                    // Only a confirm switches the tab and may finish the activity. The dialog is
                    // dismissed on either answer.
                    EventBus.getDefault().post(MainTabEvent(1, 0))
                    if (isCloseAct) {
                        activity.finish()
                    }
                }
                dialog?.dismiss()
            }).apply {
            setPositiveButton(activity.getString(R.string.ok))
        }.show()
    } else if (snBookInfo.codeType == 3) {
        ARouter.getInstance()
            .build(startBookInfoActivity(activity))
            .withSerializable("BookInfoDataTo", snBookInfo as Serializable)
            .navigation()
        // The activity is finished right after navigation is requested, and only when isCloseAct
        // is true.
        if (isCloseAct) {
            activity.finish()
        }
    } else if (snBookInfo.codeType == 0) {
        // The list listener captures indexBook and keeps the chosen position across clicks. It is
        // set to -1 when the list is closed through type 1 or 3.
        var indexBook = 0
        //绑定激活码列表弹窗
        var dialogBindCodeList =
            DialogSNBookList(
                this,
                snBookInfo,
                R.style.dialog_bottom_full,

                object : DialogSNBookList.OnClickListener {
                    override fun onClick(dialog: Dialog, type: Int, position: Int) {
                        // Type 0 records a selection, types 1 and 3 dismiss the list, and type 2
                        // is the confirm click, whose position becomes the selection.
                        when (type) {
                            0 -> {
                                indexBook = position
                                Log.e("LelAddBookActivityINdex", indexBook.toString())
                            }
                            1, 3 -> {
                                indexBook = -1
                                dialog.dismiss()
                            }
                            2 -> {
                                //绑定激活码列表弹窗--确定点击监听
                                indexBook = position
                                // A position of -1 means nothing is chosen, so a long toast asks
                                // the user to pick a book. Any other position picks that entry of
                                // apiBookOutList for a confirm dialog.
                                if (indexBook == -1) {
                                    ToastLepUtils.show(
                                        activity,
                                        activity.resources.getString(R.string.scan_add_book_msg_unselect),
                                        Toast.LENGTH_LONG
                                    )
                                } else {
                                    // Position must be a valid index into apiBookOutList, because
                                    // it is used directly as the list index.
                                    val apiBookInfo: ApiBookInfo =
                                        snBookInfo.apiBookOutList[indexBook]
                                    ComDialogTextBook(
                                        activity,
                                        R.style.dialog_bottom_full,
                                        apiBookInfo,
                                        ComDialogTextBook.OnCloseListener { dialogText, confirm ->
                                            if (confirm) {
                                                // The list dialog is passed on so that addBookFun
                                                // can dismiss it once the upload succeeds. This cast
                                                // relies on the listener receiving the
                                                // DialogSNBookList itself.
                                                addBookFun(
                                                    apiBookInfo,
                                                    activity,
                                                    dialog as DialogSNBookList,
                                                    isCloseAct
                                                )
                                            }
                                            dialogText.dismiss()
                                        }).show()
                                }
                            }
                        }

                    }
                })
        dialogBindCodeList?.show()


    } else if (snBookInfo.codeType == 7) {
        // showDialog is called with type 7, the only type for which its confirm posts
        // MainTabEvent(0, -1) and may finish the activity.
        val flagShip = snBookInfo.flagShip
        showDialog(flagShip, activity, 7, isCloseAct)
    }
}

/*
* 说明 ： 优惠券是否可以使用
*/
private fun isCanUse(couponItem: MyCouponOutList): Boolean {
    // A coupon counts as usable from startDate until one second before a full day after endDate,
    // that is the endDate value plus 86,400,000 ms minus 1,000 ms. Example: if endDate converts to
    // midnight, now may be as late as 23:59:59 of that day.
    val sStartDateTime: String = couponItem.startDate
    val sendTime: String = couponItem.endDate
    val now = System.currentTimeMillis()
    return now >= sStartDateTime.toDateLong() && now <= sendTime.toDateLong() + 24 * 60 * 60 * 1000 - 1000
}

/*
* 说明 ： 弹窗提示
*/
private fun showDialog(
    msgSkip: String,
    context: AppCompatActivity,
    type: Int,
    isCloseAct: Boolean
) {
    // Shows msgSkip and dismisses the dialog on any answer. Only type 7 with a confirm posts an
    // event and may finish the activity, so type 0 acts as a plain message box.
    CommomDialogText(context, R.style.dialog, msgSkip,
        CommomDialogText.OnCloseListener { dialog, confirm ->

            if (dialog != null) {
                dialog?.dismiss()
            }
            if (confirm) {
                if (type == 7) {
                    EventBus.getDefault().post(MainTabEvent(0, -1))
                    if (isCloseAct) {
                        context.finish()
                    }
                }
            }
        }).show()
}

/*
* 说明 ： 添加自己书籍
*/
private fun addBookFun(
    apiBookInfo: ApiBookInfo,
    context: AppCompatActivity,
    dialogSN: DialogSNBookList,
    isCloseAct: Boolean
) {
    // Any exception thrown while building or sending the request is caught and only printed, so
    // the user sees no message for it.
    try {
        //去左右空格
        val snCode = apiBookInfo.snCode
        // This is a manual trim. start moves right past leading characters at or below ' ', then
        // end moves left past trailing ones. Example: "  AB1 " ends with start 2 and end 4, so
        // subSequence(2, 5) gives "AB1".
        var start = 0
        var end = snCode.length - 1
        var leadingEdge = false
        while (start <= end) {
            var checkChar = if (leadingEdge) end else start
            val isWhitespace = snCode[checkChar] <= ' '
            if (!leadingEdge) {
                if (!isWhitespace) {
                    leadingEdge = true
                } else {
                    start++
                }
            } else {
                if (!isWhitespace) break else end--
            }
        }
        val strSNCode = snCode.subSequence(start, end + 1).toString()
        // For an empty or all-blank code, the loop leaves start one past end, so the substring is
        // empty and this toast is shown instead of a request.
        if (TextUtils.isEmpty(strSNCode)) {
            ToastLepUtils.showShort(context, context.getString(R.string.add_book_tip_input_book_sn))
            return
        }

        // The request data is an IpInfo. Its city and province are set to the unknown-area text,
        // its coordinates to a fixed two-value array, its SN code to the trimmed code encoded with
        // Des3Util, and its bookId to the book id as a string.
        val cI = IpInfo()
        cI.city = context.getString(R.string.add_book_area_unknow)
        cI.province = context.getString(R.string.add_book_area_unknow)
        var longitudeAndLatitude: Array<Double> = arrayOf(121.47, 31.23)
        cI.longitudeAndLatitude = longitudeAndLatitude
        cI.sNCode = Des3Util.encode(strSNCode)
        cI.bookId = "" + apiBookInfo.bookId
        //获取新书籍
        val jsonap = StringTUtils.OuterParametersTokenFast(context)
        jsonap.put("data", cI)
        val gson = Gson()
        lelCommonRequest.getInstance()
            .upLoadData(gson.toJson(jsonap), lelConsts.STUDENT_BOOKID_GETBOOK,
                object : lelCommonRequestCallback<String>() {
                    // Left empty because addBookFun shows no loading indicator that would need
                    // hiding.
                    override fun onRequsetResultUI() {
                    }

                    // Failures and most errors go through showDialog with type 0, so they show a
                    // message and never finish the activity.
                    override fun onFailures(e: Exception) {
                        showDialog("请求超时", context, 0, false)
                    }

                    // On success the book list closes and a result dialog opens. Its negative
                    // button posts MainTabEvent(1, 0) and may finish the activity, while its
                    // positive button posts RefreshCouponEvent. Either choice dismisses the
                    // dialog.
                    override fun onSuccess(t: String?) {
                        dialogSN.dismiss()
                        CommomDialogText(context, R.style.dialog,
                            context.getString(R.string.add_book_success),
                            CommomDialogText.OnCloseListener { dialog, confirm ->
                                if (!confirm) {
                                    EventBus.getDefault().post(MainTabEvent(1, 0))
                                    if (isCloseAct) {
                                        context.finish()
                                    }
                                } else {
                                    EventBus.getDefault().post(RefreshCouponEvent())
                                }
                                dialog.dismiss()
                            }).apply {
                            setNegativeButton(context.getString(R.string.chakanshuben))
                            setPositiveButton(context.getString(R.string.guanbi))
                        }.show()

                    }

                    override fun onError(msg: String) {
                        // Error codes -6006 and -8018 go to requestBackLogShow rather than to a
                        // dialog.
                        if (msg.equals("-6006") || msg.equals("-8018")) {
                            StringTUtils.requestBackLogShow(context, msg)
                        } else {
                            showDialog(msg, context, 0, false)

                        }
                    }
                })

    } catch (e: Exception) {
        e.printStackTrace()
    }
}
