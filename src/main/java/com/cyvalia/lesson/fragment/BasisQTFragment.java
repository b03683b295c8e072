package com.cyvalia.lesson.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.cyvalia.api.entity.lesson.question.QTDetail;
import com.cyvalia.api.entity.lesson.question.QTInterface;

import java.util.ArrayList;

/**
 * 题型 fragment 的基类：每道题的作答结果记在 detail 里，提交时由宿主 activity 统一读取。
 * 继承 BasisFragment（点击分发、协程、参数读取），另加作答详情。
 */
public abstract class BasisQTFragment<T extends QTInterface> extends BasisFragment {

    /**
     * 作答详情，qtList 由子类在 initQTDetail 中填充
     */
    public QTDetail<T> detail = new QTDetail<>();

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // BasisFragment 先设置页面（有的题型在 setFragment 里才拆出答案/选项），再建作答列表
        super.onActivityCreated(savedInstanceState);
        initQTDetail(detail.getQtList());
    }

    /**
     * 题型自己处理点击（覆写 onClick(View)）时，不再经 BasisFragment 分发
     */
    @Override
    public void onClick(View v, int vid) {
    }

    /**
     * 初始化本题的作答列表
     */
    public abstract void initQTDetail(ArrayList<T> qtList);
}
