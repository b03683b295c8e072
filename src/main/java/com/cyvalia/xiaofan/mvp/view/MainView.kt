package com.cyvalia.xiaofan.mvp.view

import com.cyvalia.common.mvp.view.BaseView

/**
 * 主页面的 View 层
 */
interface MainView : BaseView
