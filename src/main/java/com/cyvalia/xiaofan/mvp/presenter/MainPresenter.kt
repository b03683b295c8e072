/*
 * Pairs MainModel with MainView by handing the context, view and model to BasePresenter, and adds
 * no behaviour of its own.
 */
package com.cyvalia.xiaofan.mvp.presenter

import android.content.Context
import com.cyvalia.common.mvp.presenter.BasePresenter
import com.cyvalia.xiaofan.mvp.model.MainModel
import com.cyvalia.xiaofan.mvp.view.MainView

class MainPresenter(context: Context, view: MainView, model: MainModel) :
    BasePresenter<MainModel, MainView>(context, view, model)
