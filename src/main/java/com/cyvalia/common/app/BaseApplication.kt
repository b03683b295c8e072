package com.cyvalia.common.app

import android.app.Application

/**
 * @功能-描述: Application 基类，ConfigApplication 继承它并在其上做全部配置
 */
open class BaseApplication : Application()
