package com.cyvalia.common.mvp.view;

import android.content.Context;

/**
 * Function: View 基类 所有的activity必须集成这个基类
 */
public interface BaseView {
    /**
     * 获得activity的Context用于childPresenter中
     */
    Context getContext();

    /**
     * 初始化View
     */
    void initView();

    /**
     * 初始化监听器
     */
    void initListener();

    /**
     * 加载数据
     */
    void initData();

    /**
     * 完成加载关闭activity
     */
    void finishActivity();
}
