/*
 * Turns banner taps into navigation. clickBanner routes banners by advType, and clickBannerLep
 * routes them by type; both stop unless the user is logged in. The BaseFragment overloads simply
 * forward to the host activity. Most cases open an ARouter route directly. Others first pass a
 * verification dialog or a permission request, or make a network call: intoWeb fetches the target
 * URL, and intoBook loads the book before handing it to GetBookCommon.
 */
package com.cyvalia.common.kt

import android.text.TextUtils
import androidx.fragment.app.FragmentActivity
import com.alibaba.android.arouter.launcher.ARouter
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.cyvalia.api.RetrofitManager
import com.cyvalia.api.entity.banner.BannerInfo
import com.cyvalia.api.entity.book.MyBook
import com.cyvalia.api.http.RxAdapter
import com.cyvalia.common.R
import com.cyvalia.common.app.ConfigApplication
import com.cyvalia.common.constant.startBookDetailActivity
import com.cyvalia.common.constant.startLoginActivity
import com.cyvalia.common.constant.startSweepAddActivity
import com.cyvalia.common.constant.startWebActivity
import com.cyvalia.common.dialog.MainTestDialog
import com.cyvalia.common.dialog.VerificationDialog
import com.cyvalia.common.event.MainTabEvent
import com.cyvalia.common.lepRequest.common.lelConsts
import com.cyvalia.common.lepRequest.request.lelCommonRequest
import com.cyvalia.common.lepRequest.request.lelCommonRequestCallback
import com.cyvalia.common.mvp.BaseFragment
import com.cyvalia.common.util.book.GetBookCommon
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

/**
 * Not logged in means the user is sent to the login route and the banner action is dropped.
 */
fun FragmentActivity.clickBanner(pojo: BannerInfo) {
    //登录状态
    if (!checkLogin(this)) {
        ARouter.getInstance().build(startLoginActivity(this)).navigation()
        return
    }

    // Codes 1, 8 and 9 share the web route. Codes 3 and 7, and any code not listed, do nothing.
    when (pojo.advType) {
        1, 8,9 -> {
            ARouter.getInstance().build(startWebActivity(this))
                .withString("url", pojo.advHrefUrl)
                .navigation()
        }
        2 -> {
            // Only the literal "addBook" link does anything, and the scan-add screen opens only
            // after the verification dialog calls onPass.
            if (pojo.advHrefUrl.equals("addBook")) {
                VerificationDialog(this, object : VerificationDialog.PassListener {
                    override fun onPass() {
                        ARouter.getInstance().build(startSweepAddActivity(this@clickBanner))
                            .navigation()
                    }
                }).show()
            }
        }
        4 -> {
            // advHrefUrl is passed as the bookId, and an empty value skips navigation.
            if (!TextUtils.isEmpty(pojo.advHrefUrl)) {
                ARouter.getInstance().build(startBookDetailActivity(this))
                    .withString("bookId", pojo.advHrefUrl).navigation()
            }


        }
        5 -> {
            this.intoTestOpwOrPe()
        }
        6 -> {
            this.intoWeb(pojo)
        }
        10 -> {

            val url = pojo.advHrefUrl
            if (url.isNullOrEmpty()) return
            if (url.startsWith("LELStudent://")) {

                val mainTab = Regex("maintab=(\\d+)").find(url)?.groupValues?.get(1)?.toIntOrNull()
                val subTag = Regex("subtab=(-?\\d+)").find(url)?.groupValues?.get(1)?.toIntOrNull()
                if (mainTab == null || subTag == null) return
                EventBus.getDefault().post(MainTabEvent(mainTab,subTag))
            }
        }
        11 -> {
            ARouter.getInstance().build("/main/VIPProgramActivity").withInt("position", 1)
                .navigation()
        }

        // hrefType values 1 to 4 map to tab positions 0 to 3, and any other value falls back to
        // position 1. A non-empty advHrefUrl is also passed, converted to an Int, as seriesId.
        12 -> {
            var itemPosition = 0
            when (pojo.hrefType) {
                1 -> itemPosition = 0
                2 -> itemPosition = 1
                3 -> itemPosition = 2
                4 -> itemPosition = 3
                else -> itemPosition = 1
            }
            if (pojo.advHrefUrl.isNotNullOrEmpty()) {
                ARouter.getInstance().build("/main/VIPProgramActivity")
                    .withInt("position", itemPosition)
                    .withInt("seriesId", pojo.advHrefUrl.toInt())
                    .navigation()
            } else {
                ARouter.getInstance().build("/main/VIPProgramActivity")
                    .withInt("position", itemPosition)
                    .navigation()
            }
        }

        13 -> {
            ARouter.getInstance().build("/lesson/PtStartActivity").navigation()
        }
    }
}

/**
 * Returns early when checkAndToLogin reports false.
 */
fun FragmentActivity.clickBannerLep(pojo: BannerInfo) {
    //登录状态
    if (!this.checkAndToLogin()) {
        return
    }

    when (pojo.type) {
        2 -> {
            // The ids are passed as strings via toString.
            ARouter.getInstance().build(startBookDetailActivity(this))
                .withString("bookId", pojo.bookId.toString())
                .withString("productId", pojo.productId.toString())
                .withString("advertisementId", pojo.advertisementId.toString())
                .navigation()
        }
        3 -> {
            intoBook(pojo.bookId, pojo)
        }
        4 -> {
            // Types 4 and 6 open the same membership page. The pad URL adds its parameter with "&"
            // and sets header, button and refresh options, while the phone URL adds it with "?"
            // and sets none of them.
            if (ConfigApplication.getInstance().isPad) {
                ARouter.getInstance().build(startWebActivity(this))
                    .withString("url", lelConsts.HUIYAUN_IPAD + "&Membertype=3")
                    .withInt("immersionHeader", 1)
                    .withInt("backButtonStyle", 1)
                    .withInt("rightButtonStyle", 1)
                    .withBoolean("canRefresh", false)
                    .navigation()

            } else {
                ARouter.getInstance().build(startWebActivity(this))
                    .withString("url", lelConsts.HUIYAUN + "?Membertype=3")
                    .navigation()
            }
        }
        6 -> {
            if (ConfigApplication.getInstance().isPad) {
                ARouter.getInstance().build(startWebActivity(this))
                    .withString("url", lelConsts.HUIYAUN_IPAD + "&Membertype=3")
                    .withInt("immersionHeader", 1)
                    .withInt("backButtonStyle", 1)
                    .withInt("rightButtonStyle", 1)
                    .withBoolean("canRefresh", false)
                    .navigation()
            } else {
                ARouter.getInstance().build(startWebActivity(this))
                    .withString("url", lelConsts.HUIYAUN + "?Membertype=3")
                    .navigation()
            }
        }
        7 -> {
        }
        11->{
            ARouter.getInstance().build("/lesson/PtStartActivity").navigation()
        }
        else -> {
            // Unlisted types fall back to linkUrl in the web screen, but only when it is
            // non-empty.
            if (pojo.linkUrl.isNotNullOrEmpty()) {
                ARouter.getInstance().build(startWebActivity(this))
                    .withString("url", pojo.linkUrl)
                    .navigation()
            }
        }
    }
}


/**
 * Uses requireActivity, which throws if the fragment is not attached to an activity.
 */
fun BaseFragment.clickBanner(pojo: BannerInfo) {
    val activity = requireActivity()
    activity.clickBanner(pojo)
}

fun BaseFragment.clickBannerLep(pojo: BannerInfo) {
    val activity = requireActivity()
    activity.clickBannerLep(pojo)
}

/**
 * 权限判断
 */
private fun FragmentActivity.intoTestOpwOrPe() {
    // Requires login, and then microphone, camera and storage permissions. A partial grant returns
    // without opening the dialog, and a denial is ignored.
    if (checkLogin(this)) {
        XXPermissions.with(this)
            .permission(Permission.RECORD_AUDIO)
            .permission(Permission.CAMERA)
            .permission(Permission.Group.STORAGE)
            .request(object : OnPermissionCallback {
                override fun onGranted(permissions: MutableList<String>, all: Boolean) {
                    if (!all) {
                        return
                    }

                    //显示测试样选择弹窗
                    val dialog = MainTestDialog(this@intoTestOpwOrPe, R.style.dialog, { dialog, isOrh ->
                        dialog!!.dismiss()
                        // The dialog's boolean choice becomes parttest_type: 1 when isOrh is true,
                        // otherwise 2.
                        ARouter.getInstance().build("/lesson/OpwRecordActivity").withInt("parttest_type", if (isOrh) 1 else 2)
                            .navigation()
                    })
                    dialog.show()

                }

                override fun onDenied(permissions: MutableList<String>, never: Boolean) {
                }
            })
    }
}


/**
 * Sends advHrefUrl to the server, reads the "returnUrl" field from the reply, and opens that URL
 * in the web screen. Navigation errors are only printed, and the other callbacks are empty.
 */
private fun FragmentActivity.intoWeb(pojo: BannerInfo) {
    lelCommonRequest.getInstance()
        .addParameters("advHrefUrl", pojo.advHrefUrl)
        .startRequest(lelConsts.GETOPENWEBSITE, "returnUrl", object : lelCommonRequestCallback<String>() {
            override fun onSuccess(obj: String) {
                try {
                    ARouter.getInstance().build(startWebActivity(this@intoWeb))
                        .withString("url", obj)
                        .navigation()
                } catch (e: Exception) {
                    e.printStackTrace()
                }


            }

            override fun onRequsetResultUI() {
            }

            override fun onError(msg: String?) {
            }

            override fun onFailures(e: Exception?) {
            }


        })
}

/**
 * Loads the book by id, tags it with the banner's link type, type and advertisement id, and asks
 * GetBookCommon for its details. Once the details arrive, the completion screen opens with both
 * the book and the detail object.
 */
private fun FragmentActivity.intoBook(bookId: String, pojo: BannerInfo) {
    val json = JSONObject()
    json.put("bookId", bookId)
    val call = RetrofitManager.getInstance().commonService.postGetBookById(GetRequestBody(json))
    call.compose(RxAdapter.schedulersTransformer()) //线程调度
        .compose(RxAdapter.exceptionTransformer()) //异常处理
        .subscribe(object : Observer<Any> {
            override fun onSubscribe(d: Disposable) {
            }

            override fun onNext(t: Any) {
                val book = t as MyBook
                // linkType arrives as a string and is converted to Int here.
                book.linkType = pojo.linkType.toInt()
                book.type = pojo.type
                book.advertisementId = pojo.advertisementId

                val utils = GetBookCommon()
                utils.getBookDetail(book, this@intoBook, object : GetBookCommon.OnGetBookInfoCallBack {
                    override fun getCompeletSuccess(obj: Any) {
                        utils.IntoCompleteActivity(this@intoBook, t, obj)
                    }

                    override fun getCompelete() {
                    }

                })

            }


            override fun onError(e: Throwable) {

            }

            override fun onComplete() {
            }
        })
}
