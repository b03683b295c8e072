package com.cyvalia.common.dialog

import android.app.Dialog
import android.content.Context
import android.view.Window

/**
 * 自定义布局弹框的基类：去掉系统标题栏，子类只需 setContentView
 */
open class BasisDialog : Dialog {

    constructor(context: Context) : super(context)

    constructor(context: Context, themeResId: Int) : super(context, themeResId)

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
    }
}
