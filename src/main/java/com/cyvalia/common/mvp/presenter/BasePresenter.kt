package com.cyvalia.common.mvp.presenter

import android.content.Context
import com.cyvalia.common.mvp.model.BaseModel

/**
 * MVP 的 Presenter 基类：把 Model 和 View 绑在一起
 */
open class BasePresenter<M : BaseModel, V>(
    protected val mContext: Context,
    protected val mView: V,
    protected val mModel: M
)
