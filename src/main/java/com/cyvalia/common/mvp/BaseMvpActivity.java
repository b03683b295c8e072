/*
 * Makes MVP screens create their presenter first: onCreate calls injectPresenter, which subclasses
 * use to assign mPresenter, before BaseActivity's own onCreate runs, so code on the base class's
 * creation path already sees the presenter.
 */
package com.cyvalia.common.mvp;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.cyvalia.common.mvp.model.BaseModel;
import com.cyvalia.common.mvp.presenter.BasePresenter;

/**
 * MVP 界面基类：在 BaseActivity 的 initView/initData 之前先注入 Presenter
 */
public abstract class BaseMvpActivity<M extends BaseModel, V, P extends BasePresenter<M, V>> extends BaseActivity {

    protected P mPresenter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        injectPresenter();
        super.onCreate(savedInstanceState);
    }

    /**
     * 创建 mPresenter
     */
    public abstract void injectPresenter();
}
