package com.cyvalia.common.mvp.model

import android.content.Context

/**
 * MVP 的 Model 基类，持有创建它的 Context
 */
open class BaseModel(protected val mContext: Context)
