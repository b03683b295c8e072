package com.cyvalia.common.app

import android.app.Application
import com.cyvalia.common.manager.ActivityManager

/**
 * @功能-描述: Application 基类，ConfigApplication 继承它并在其上做全部配置。
 * 这里登记界面栈，以便登出时关闭全部界面（ActivityManager.finishAllActivity）
 */
open class BaseApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        registerActivityLifecycleCallbacks(ActivityManager.getInstance().callbacks)
    }
}
