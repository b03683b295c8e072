package com.cyvalia.xiaofan.mvp.view

import com.cyvalia.common.mvp.view.BaseView

/**
 * 验证码页面（注册、找回密码、注销账号）的 View 层
 */
interface CaptchaView : BaseView
