/*
 * A Dialog base whose two constructors share one title-removing init step and both record the host
 * Activity.
 */
package com.cyvalia.common.dialog

import android.app.Activity
import android.app.Dialog
import android.view.Window

/**
 * 自定义布局弹框的基类：去掉系统标题栏，子类只需 setContentView；mActivity 为弹框所在的界面
 */
open class BasisDialog : Dialog {

    val mActivity: Activity

    constructor(activity: Activity) : super(activity) {
        mActivity = activity
    }

    constructor(activity: Activity, themeResId: Int) : super(activity, themeResId) {
        mActivity = activity
    }

    /**
     * Runs after the Dialog super call and before either constructor body, so the feature is
     * requested before any subclass sets content.
     */
    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
    }
}
