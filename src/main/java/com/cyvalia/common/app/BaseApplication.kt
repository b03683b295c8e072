/*
 * Runs two setup steps on process start, before any subclass code that follows its
 * super.onCreate() call.
 */
package com.cyvalia.common.app

import android.app.Application
import com.alibaba.android.arouter.launcher.ARouter
import com.cyvalia.common.manager.ActivityManager

/**
 * @功能-描述: Application 基类，ConfigApplication 继承它并在其上做全部配置。
 * 这里初始化路由（各界面都经 ARouter 跳转），并登记界面栈，以便登出时关闭全部界面（ActivityManager.finishAllActivity）
 */
open class BaseApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        ARouter.init(this)
        // Registered once per process, so every activity created after this point is reported to
        // ActivityManager.
        registerActivityLifecycleCallbacks(ActivityManager.getInstance().callbacks)
    }
}
