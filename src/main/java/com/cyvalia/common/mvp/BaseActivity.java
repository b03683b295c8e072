/*
 * Base screen for activities: before super.onCreate it pins orientation, then it inflates a shared
 * root layout, swaps the subclass layout into its content stub and runs initView, initListener and
 * initData in that order before registering with EventBus. A second stub holds a loading view that
 * is inflated on first use. On every main-thread getResources call, screen density is re-adapted
 * through AutoSize against a 375 or 470 dp design size. Permission helpers show an explanation
 * dialog, then request the permission and run the caller's callback on grant; the PermissionsType
 * field tells the dialog which request to start. Two logout events clear the user and sign out
 * when someone is logged in.
 */
package com.cyvalia.common.mvp;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.alibaba.android.arouter.launcher.ARouter;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.cyvalia.api.CommonService;
import com.cyvalia.api.RetrofitManager;
import com.cyvalia.api.event.LogoutEvent;
import com.cyvalia.api.event.LogoutEvent2;
import com.cyvalia.common.R;
import com.cyvalia.common.app.ConfigApplication;
import com.cyvalia.common.base.StatusBarWindowActivity;
import com.cyvalia.common.dialog.CommomDialogText;
import com.cyvalia.common.event.common.BaseActivityEvent;
import com.cyvalia.common.kt.ExtKt;
import com.cyvalia.common.mvp.view.BaseView;
import com.cyvalia.common.util.display.DisplayUtil;
import com.cyvalia.common.view.loading.LoadingView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

import me.jessyan.autosize.AutoSizeCompat;
import me.jessyan.autosize.internal.CustomAdapt;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseActivity extends StatusBarWindowActivity implements BaseView, CustomAdapt {

    /**
     * Null until the first showLoading call inflates the loading stub; after that, the same view
     * is reused for showing and hiding.
     */
    protected LoadingView mLoadingView;

    /**
     * 当前请求的权限类型：1 录音，2 存储，3 照片
     */
    private int PermissionsType = 0;
    ///////////////////////////////////////////////////////////////////////////
    // 定义
    ///////////////////////////////////////////////////////////////////////////
    protected static final String TAG = BaseActivity.class.getSimpleName();
    /**
     * Request code for the app-settings screen; onActivityResult here only hands it to super.
     */
    private static final int SETTING_CODE = 1;

    /**
     * Set in onCreate before initView runs, so subclasses can use it from initView onward.
     */
    public CommonService mCommonService;
    ///////////////////////////////////////////////////////////////////////////
    // 控件
    ///////////////////////////////////////////////////////////////////////////


    private ViewStub mViewStubContent;
    /**
     * Stays uninflated until showLoading; a ViewStub can be inflated only once, which is why the
     * resulting view is cached in mLoadingView.
     */
    private ViewStub mViewStubLepLoading;

    ///////////////////////////////////////////////////////////////////////////
    // 生命周期
    ///////////////////////////////////////////////////////////////////////////

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        // Orientation is requested before super.onCreate. On a pad, anything other than landscape
        // is forced to landscape; on a phone, an activity already asking for landscape keeps it
        // and every other value becomes portrait.
        if (ConfigApplication.instance.isPad()) {
            //不允许竖屏
            if (getRequestedOrientation()!= ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }

        } else {
            if (getRequestedOrientation()!= ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                //适配手机只允许竖屏

                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }


            Log.d("CurrentActivity", "完整类名: " + this.getClass().getName());

        super.onCreate(savedInstanceState);
        DisplayUtil.setCustomDensity(this, ConfigApplication.instance);
        // Every screen shares activity_root; the subclass layout goes into its content stub in
        // initCommonView.
        setContentView(View.inflate(this, R.layout.activity_root, null));
        mCommonService = RetrofitManager.getInstance().getCommonService();
        // Must run before initView so the subclass's views exist for findViewById.
        initCommonView();
        // Injects ARouter route extras before initView and initData, so both can read them.
        ARouter.getInstance().inject(this);
        initView();
        initListener();
        initData();
        // Registered last, so events posted while the init methods run are not delivered to this
        // activity; the class declares @Subscribe methods, which EventBus requires of anything it
        // registers.
        EventBus.getDefault().register(this);


    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        // Android 8.0 (API 26) throws when a translucent or floating activity requests a fixed
        // orientation, so on that release such requests are dropped and only logged.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O && isTranslucentOrFloating()) {
            Log.i(TAG + ":onCreate", "avoid calling setRequestedOrientation when Oreo.");
        } else {
            super.setRequestedOrientation(requestedOrientation);
        }
    }


    /**
     * Inflates the layout from onBindLayout into the content stub; this can happen only once per
     * activity because a stub cannot be inflated twice.
     */
    protected void initCommonView() {
        mViewStubContent = findViewById(R.id.view_stub_content);
        mViewStubLepLoading = findViewById(R.id.view_stub_lep_loading);
        mViewStubContent.setLayoutResource(onBindLayout());
        mViewStubContent.inflate();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register call at the end of onCreate, so the bus keeps no reference to a
        // destroyed activity.
        EventBus.getDefault().unregister(this);
    }


    ///////////////////////////////////////////////////////////////////////////
    // 功能处理
    ///////////////////////////////////////////////////////////////////////////
    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void finishActivity() {
        finish();
    }

    public void showLoading() {
        showLoading(true);
    }

    public void hideLoading() {
        showLoading(false);
    }


    public void showLoading(boolean isShow) {
        // The stub is inflated on the first call, whether that call shows or hides; then
        // visibility and LoadingView.loading are set from the same flag.
        if (mLoadingView == null) {
            mLoadingView = mViewStubLepLoading.inflate().findViewById(R.id.view_loading);
        }
        mLoadingView.setVisibility(isShow ? View.VISIBLE : View.GONE);
        mLoadingView.loading(isShow);
    }

    /**
     * Reads the theme's window attributes through the internal R.styleable.Window array and calls
     * the hidden static ActivityInfo.isTranslucentOrFloating by reflection. Any failure, such as a
     * missing class or method, is printed and the method answers false, which lets the orientation
     * request through.
     */
    private boolean isTranslucentOrFloating() {
        boolean isTranslucentOrFloating = false;
        try {
            final Class<?> styleableClass = Class.forName("com.android.internal.R$styleable");
            final Field windowField = styleableClass.getField("Window");
            final int[] windowStyleable = (int[]) windowField.get(null);
            final TypedArray typedArray = obtainStyledAttributes(windowStyleable);
            Method isTranslucentOrFloatingMethod = ActivityInfo.class.getMethod("isTranslucentOrFloating", new Class[]{TypedArray.class});
            isTranslucentOrFloatingMethod.setAccessible(true);
            isTranslucentOrFloating = (Boolean) isTranslucentOrFloatingMethod.invoke(null, typedArray);
            isTranslucentOrFloatingMethod.setAccessible(false);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return isTranslucentOrFloating;
    }


    /**
     * Sets the orientation stored in the activity's private mActivityInfo to -1,
     * SCREEN_ORIENTATION_UNSPECIFIED; returns true on success and false if the reflective access
     * fails.
     */
    public boolean fixOrientation() {
        try {
            Field field = Activity.class.getDeclaredField("mActivityInfo");
            field.setAccessible(true); // 设置mActivityInfo可访问    
            ActivityInfo o = (ActivityInfo) field.get(this);
            o.screenOrientation = -1;
            field.setAccessible(false);
            return true;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Run once the requested permission or permissions are granted; it is not run on denial or
     * when the explanation dialog is declined.
     */
    public interface OnPermissionCallbacks {
        void OnCallback();
    }


    /**
     * 请求照片权限
     *
     * @param onPermissionCallbacks
     */
    public void clickImagePermissions(OnPermissionCallbacks onPermissionCallbacks) {

        // If the permission is not yet granted, type 3 is remembered and the explanation is shown
        // first, with the dialog starting the request on confirm. If it is already granted, the
        // code goes straight to the request, whose onGranted runs the callback.
        if (!XXPermissions.isGranted(this, Manifest.permission.READ_MEDIA_IMAGES)) {
            PermissionsType = 3;
            showTipsDialog(getString(R.string.permission_album), onPermissionCallbacks);
        } else {
            getImagePermission(onPermissionCallbacks);

        }

    }


    /**
     * 请求录音权限
     *
     * @param onPermissionCallbacks
     */
    public void clickAudioPermissions(OnPermissionCallbacks onPermissionCallbacks) {
        // Audio is only the first step: a grant in getAudioPermission continues into
        // clickStoragePermissions, so the callback runs only once both recording and storage are
        // granted.
        if (!XXPermissions.isGranted(this, Manifest.permission.RECORD_AUDIO)) {
            PermissionsType = 1;
            showTipsDialog(getString(R.string.permission_round), onPermissionCallbacks);
        } else {
            getAudioPermission(onPermissionCallbacks);
        }

    }

    /**
     * 请求存储权限
     *
     * @param onPermissionCallbacks
     */
    public void clickStoragePermissions(OnPermissionCallbacks onPermissionCallbacks) {

        // The only helper that runs the callback directly, with no request, when the permission is
        // already granted.
        if (!XXPermissions.isGranted(this, Permission.Group.STORAGE)) {
            PermissionsType = 2;
            showTipsDialog(getString(R.string.permission_storage), onPermissionCallbacks);
        } else {
            onPermissionCallbacks.OnCallback();
        }

    }


    private void getAudioPermission(OnPermissionCallbacks onPermissionCallbacks) {
        XXPermissions.with(this)
                .permission(android.Manifest.permission.RECORD_AUDIO).request(new OnPermissionCallback() {

            @Override
            public void onGranted(List<String> permissions, boolean all) {
                // Chains into the storage check instead of calling back, which may show a second
                // explanation dialog.
                clickStoragePermissions(onPermissionCallbacks);
            }

            @Override
            public void onDenied(List<String> permissions, boolean never) {
                // A plain denial ends silently; only a permanent denial (never true) offers the
                // app-settings dialog. In neither case is the callback run. The image and storage
                // requests below handle denial the same way.
                if (never) {
                    showTipsDialog();
                }
            }
        });
    }


    /**
     * READ_MEDIA_IMAGES
     *
     * @param onPermissionCallbacks
     */
    private void getImagePermission(OnPermissionCallbacks onPermissionCallbacks) {
        XXPermissions.with(this)
                .permission(android.Manifest.permission.READ_MEDIA_IMAGES).request(new OnPermissionCallback() {

            @Override
            public void onGranted(List<String> permissions, boolean all) {
                onPermissionCallbacks.OnCallback();
            }

            @Override
            public void onDenied(List<String> permissions, boolean never) {
                if (never) {
                    showTipsDialog();
                }
            }
        });
    }


    /**
     * Requests the whole STORAGE group; on grant the callback runs directly.
     */
    private void getStoragePermission(OnPermissionCallbacks onPermissionCallbacks) {
        XXPermissions.with(this)
                .permission(Permission.Group.STORAGE).request(new OnPermissionCallback() {

            @Override
            public void onGranted(List<String> permissions, boolean all) {
                onPermissionCallbacks.OnCallback();
            }

            @Override
            public void onDenied(List<String> permissions, boolean never) {
                if (never) {
                    showTipsDialog();
                }
            }
        });
    }

    //提示是否允许跳转权限
    private void showTipsDialog(String Msg, OnPermissionCallbacks onPermissionCallbacks) {

        // The lambda reads PermissionsType when the user confirms, not when the dialog is built,
        // so the click method that ran last decides the request. For example, if
        // clickAudioPermissions set 1 and clickStoragePermissions set 2 before the confirm,
        // storage is requested. Declining only dismisses the dialog and never runs the callback.
        CommomDialogText mCommonDialog = new CommomDialogText(this, R.style.dialog, "", Msg, false, (dialog, confirm) -> {
            dialog.dismiss();
            if (confirm) {
                if (PermissionsType == 1) {
                    getAudioPermission(onPermissionCallbacks);
                } else if (PermissionsType == 2) {
                    getStoragePermission(onPermissionCallbacks);
                } else if (PermissionsType == 3) {
                    getImagePermission(onPermissionCallbacks);
                }

            }
        });
        mCommonDialog.setPositiveButton(getString(R.string.ok));
        mCommonDialog.show();
    }

    //提示是否允许跳转权限
    private void showTipsDialog() {
        // Applies the AutoSize density before the dialog inflates, so it is laid out against the
        // same design size as the activity.
        AutoSizeCompat.autoConvertDensity(getResources(), getSizeInDp(), isBaseOnWidth());
        // Not cancelable by back or by an outside touch; only the buttons close it, and OK leads
        // to the app's settings page.
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.main_dialog_title))
                .setCancelable(false)
                .setMessage(getString(R.string.main_dialog_msg))
                .setNegativeButton(getString(R.string.cancel), (dialog, which) -> {
                    dialog.cancel();
                })
                .setPositiveButton(getString(R.string.ok), (dialog, which) -> {
                    dialog.cancel();
                    startAppSettings();
                })
                .show();
    }

    //打开设置
    private void startAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // Builds the package: URI for the app-details page from the package name of
        // RetrofitManager.mContext.
        intent.setData(Uri.parse("package:" + RetrofitManager.mContext.getPackageName()));
        startActivityForResult(intent, SETTING_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only delegates, so coming back from settings does not recheck permissions or run a
        // pending callback here.
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogoutEvent(LogoutEvent eventLogout) {
        // Every live BaseActivity is registered, so each one receives this event; it acts only
        // when checkLogin is true, clearing user info first and then calling LoginOutAndClear with
        // 0.
        if (ExtKt.checkLogin(this)) {
            ExtKt.ClearUserInfo(this);
            ExtKt.LoginOutAndClear(this, 0);
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogoutEvent2(LogoutEvent2 eventLogout) {
        // Same flow as onLogoutEvent, except that 1 is passed to LoginOutAndClear.
        if (ExtKt.checkLogin(this)) {
            ExtKt.ClearUserInfo(this);
            ExtKt.LoginOutAndClear(this, 1);
        }
    }

    /**
     * Empty by default; a subclass overrides it to handle BaseActivityEvent posts on the main
     * thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public <T> void onEvent(BaseActivityEvent<T> event) {
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Re-applies the adapted density when the activity comes back, so it resumes at its own
        // design size; this is skipped off the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            AutoSizeCompat.autoConvertDensity(getResources(), getSizeInDp(), isBaseOnWidth());
        }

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
    @Override
    public abstract void initView();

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


    @Override
    public boolean isBaseOnWidth() {
        // Uses super.getResources() because this class's getResources calls isBaseOnWidth, and
        // calling the override here would recurse without end. Portrait adapts by width, landscape
        // by height.
        return super.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    @Override
    public float getSizeInDp() {
        float size;
        // Design size in dp that AutoSize scales to. For example, a phone that is 1080 px wide in
        // portrait gets a density of 1080 / 375 = 2.88.
        if (ConfigApplication.instance.isPad()) {
            size = 470;
        } else {
            size = 375;
        }
        return size;
    }

    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        // Adapts density on every main-thread lookup so views always inflate at the design size;
        // calls from other threads get the resources without this conversion.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            AutoSizeCompat.autoConvertDensity(resources, getSizeInDp(), isBaseOnWidth());

        }

        return resources;
    }

}
