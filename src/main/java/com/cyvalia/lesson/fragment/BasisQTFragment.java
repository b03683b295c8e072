package com.cyvalia.lesson.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.cyvalia.api.entity.lesson.question.QTDetail;
import com.cyvalia.api.entity.lesson.question.QTInterface;
import com.cyvalia.common.util.coroutine.MainCoroutineExceptionScope;

import java.util.ArrayList;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CoroutineScope;

/**
 * 题型 fragment 的基类：每道题的作答结果记在 detail 里，提交时由宿主 activity 统一读取
 */
public abstract class BasisQTFragment<T extends QTInterface> extends Fragment
        implements View.OnClickListener, CoroutineScope {

    /**
     * 作答详情，qtList 由子类在 initQTDetail 中填充
     */
    public QTDetail<T> detail = new QTDetail<>();

    protected Context mContext;
    protected AppCompatActivity mActivity;
    private boolean isVisibleToUser = false;
    private final CoroutineScope mainScope = new MainCoroutineExceptionScope();

    @NonNull
    @Override
    public CoroutineContext getCoroutineContext() {
        return mainScope.getCoroutineContext();
    }

    public Context getMContext() {
        return mContext;
    }

    public AppCompatActivity getMActivity() {
        return mActivity;
    }

    public boolean isVisibleToUser() {
        return isVisibleToUser;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = context;
        mActivity = (AppCompatActivity) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) getParameter(requireArguments());
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(setLayoutId(), container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // 题目参数已在 onCreate 中取得，先建好作答列表再设置页面
        initQTDetail(detail.getQtList());
        setFragment();
    }

    @Override
    public void onClick(View v) {
        onClick(v, v.getId());
    }

    /**
     * 接收参数数据
     */
    public abstract void getParameter(Bundle bundle);

    /**
     * 设置参数数据
     */
    public abstract void setFragment();

    /**
     * 处理控件点击事件（子类也可以直接重写 onClick(View)）
     */
    public void onClick(View v, int vid) {
    }

    /**
     * 设置 fragment layout
     */
    @LayoutRes
    public abstract int setLayoutId();

    /**
     * 初始化本题的作答列表
     */
    public abstract void initQTDetail(ArrayList<T> qtList);
}
