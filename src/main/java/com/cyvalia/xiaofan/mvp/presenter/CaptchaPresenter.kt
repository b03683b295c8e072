/*
 * Binds a CaptchaView to a CaptchaModel through BasePresenter, passing the context, view and model
 * straight to the base constructor with no added logic.
 */
package com.cyvalia.xiaofan.mvp.presenter

import android.content.Context
import com.cyvalia.common.mvp.presenter.BasePresenter
import com.cyvalia.xiaofan.mvp.model.CaptchaModel
import com.cyvalia.xiaofan.mvp.view.CaptchaView

class CaptchaPresenter(context: Context, view: CaptchaView, model: CaptchaModel) :
    BasePresenter<CaptchaModel, CaptchaView>(context, view, model)
