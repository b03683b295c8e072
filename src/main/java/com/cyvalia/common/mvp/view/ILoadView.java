package com.cyvalia.common.mvp.view;

/**
 * Function: M 层加载进度
 * 加载基本数据的View状态管理
 * 包含两个方面（支持风格统一的全局数据加载view 和局部数据加载）
 */
public interface ILoadView {

    /**
     * 展示数据初始化加载界面(用在最初打开界面点击刷新界面闪转，等数据请求完成后显示数据)
     */
    void showInitLoadView();

    /**
     * 隐藏加载view
     */
    void hideLoading();


}
