/*
 * Base fragment that mirrors the activity base. onCreate captures the host activity and the common
 * service and registers with EventBus; onCreateView inflates a shared root layout and swaps the
 * subclass layout into its content stub; onStart runs initView(view), initListener and initData.
 * Because onStart runs on every start, those three run again each time the fragment returns to the
 * foreground. A second stub holds a loading view that is inflated on first use and reset whenever
 * the view hierarchy is rebuilt.
 */
package com.cyvalia.common.mvp;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.alibaba.android.arouter.launcher.ARouter;
import com.cyvalia.api.CommonService;
import com.cyvalia.api.RetrofitManager;
import com.cyvalia.common.R;
import com.cyvalia.common.app.ConfigApplication;
import com.cyvalia.common.event.common.BaseFragmentEvent;
import com.cyvalia.common.mvp.view.BaseView;
import com.cyvalia.common.util.display.DisplayUtil;
import com.cyvalia.common.view.loading.LoadingView;
import com.trello.rxlifecycle4.components.support.RxAppCompatActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseFragment extends Fragment implements BaseView {

    protected LoadingView mLoadingView;


    ///////////////////////////////////////////////////////////////////////////
    // 定义
    ///////////////////////////////////////////////////////////////////////////
    protected static final String TAG = BaseFragment.class.getSimpleName();
    /**
     * Cast in onCreate; a host that is not an RxAppCompatActivity makes that cast throw
     * ClassCastException.
     */
    public RxAppCompatActivity mActivity;
    public CommonService mCommonService;
    protected View mView;
    ///////////////////////////////////////////////////////////////////////////
    // 控件
    ///////////////////////////////////////////////////////////////////////////

    private ViewStub mViewStubContent;
    private ViewStub mViewStubLepLoading;

    ///////////////////////////////////////////////////////////////////////////
    // 生命周期
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = (RxAppCompatActivity) getActivity();
        mCommonService = RetrofitManager.getInstance().getCommonService();
        ARouter.getInstance().inject(this);
        // Registered in onCreate and unregistered in onDestroy, so the fragment keeps receiving
        // events while its view is destroyed and rebuilt.
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_root, container, false);
        DisplayUtil.setCustomDensity(getActivity(), ConfigApplication.instance);
        initCommonView(mView);
        return mView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every onStart, not once, so subclasses must tolerate repeated calls, such as a
        // listener being added or a load being started again after the app returns from the
        // background.
        initView(mView);
        initListener();
        initData();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public void initCommonView(View view) {
        mViewStubContent = view.findViewById(R.id.view_stub_content);
        mViewStubLepLoading = view.findViewById(R.id.view_stub_lep_loading);
        // Each new root view brings a fresh, uninflated loading stub, so the loading view cached
        // from an earlier view is dropped; otherwise showLoading would toggle a view that is no
        // longer shown.
        mLoadingView = null;
        mViewStubContent.setLayoutResource(onBindLayout());
        mViewStubContent.inflate();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    ///////////////////////////////////////////////////////////////////////////
    // 功能处理
    ///////////////////////////////////////////////////////////////////////////


    @Override
    public void finishActivity() {
        // Relies on mActivity having been set in onCreate.
        mActivity.finish();
    }


    public void showLoading() {
        showLoading(true);
    }

    public void hideLoading() {
        showLoading(false);
    }

    public void showLoading(boolean isShow) {
        if (mLoadingView == null) {
            mLoadingView = mViewStubLepLoading.inflate().findViewById(R.id.view_loading);
        }
        mLoadingView.setVisibility(isShow ? View.VISIBLE : View.GONE);
        mLoadingView.loading(isShow);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public <T> void onEvent(BaseFragmentEvent<T> event) {
    }
    ///////////////////////////////////////////////////////////////////////////
    // 抽象方法
    ///////////////////////////////////////////////////////////////////////////

    /**
     * 绑定布局文件
     *
     * @return 布局文件
     */
    public abstract int onBindLayout();

    /**
     * 初始化View
     */
    public abstract void initView(View view);

    /**
     * Empty implementation that satisfies BaseView; the fragment's real view setup is the abstract
     * initView(View) called from onStart.
     */
    @Override
    public void initView() {

    }

    /**
     * 初始化Listener
     */
    @Override
    public void initListener() {

    }

    /**
     * 初始化数据
     */
    @Override
    public abstract void initData();
}
