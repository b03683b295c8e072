/*
 * Shows a list of permission rows, each marked open or closed, plus the app version and a button
 * that checks for updates. Row 0 shows notification permission and row 3 shows music volume.
 * initView loads the rows, binds the adapter and reads the real notification and volume state into
 * those two rows. Coming back from the app settings page runs initView again to refresh them.
 * initData asks CommonCheckVersion for a newer version and stores the result in versionInfo, which
 * the update button needs before it can open a download page.
 */
package com.cyvalia.xiaofan.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.AudioManager;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyvalia.api.entity.lep.VersionInfo;
import com.cyvalia.api.entity.online.JurisdictionEntity;
import com.cyvalia.common.lepRequest.common.lelConsts;
import com.cyvalia.common.lepRequest.request.lelCommonRequest;
import com.cyvalia.common.lepRequest.wx.WxUtilsKt;
import com.cyvalia.common.mvp.BaseActivity;
import com.cyvalia.common.tool.NotificationsUtils;
import com.cyvalia.common.util.StringTUtils;
import com.cyvalia.common.util.ToastLepUtils;
import com.cyvalia.common.util.version.APKVersionCodeUtils;
import com.cyvalia.common.util.version.CommonCheckVersion;
import com.cyvalia.xiaofan.R;

import java.util.List;

public class JurisdictionActivity extends BaseActivity {
    ImageView ivJurisdictionBack;
    TextView ivJurisdictionSuggest,tvJurisdictionVersion,tvJurisdictionCheckBtn;
    RecyclerView rvJurisdiction;
    private JurisdictionAdapter jsdAdapter;

    private Context context;
    /**
     * Row data shared by the adapter and the volume-key handler; indexes 0 and 3 are written
     * directly, so the list must hold at least four rows.
     */
    private List<JurisdictionEntity> jsdList;
    /**
     * Last music-stream level, read in initView or estimated in onKeyDown as the level after the
     * pressed key acts.
     */
    private int volume;

    private lelCommonRequest commonRequest;
    private Animation animation;
    private AudioManager audioManager;

    /**
     * Request code that ties startAppSettings to the refresh in onActivityResult.
     */
    private static final int SETTING_CODE=1;
    @Override
    public int onBindLayout() {
        return R.layout.activity_jurisdiction;
    }

    @Override
    public void initView() {
        context = this;
        ivJurisdictionBack = findViewById(R.id.ivJurisdictionBack);
        ivJurisdictionSuggest = findViewById(R.id.ivJurisdictionSuggest);
        rvJurisdiction = findViewById(R.id.rvJurisdiction);
        tvJurisdictionVersion = findViewById(R.id.tvJurisdictionVersion);
        tvJurisdictionCheckBtn = findViewById(R.id.tvJurisdictionCheckBtn);

        jsdList = StringTUtils.getListData(context);
        setAdapter();

        commonRequest = lelCommonRequest.getInstance();
        animation = AnimationUtils.loadAnimation(context, com.cyvalia.common.R.anim.rotate_anim);
        //设置动画旋转时均匀速度,linear均匀变化
        LinearInterpolator lin = new LinearInterpolator();
        animation.setInterpolator(lin);

        //获取音频服务
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        //显示当前版本号
        tvJurisdictionVersion.setText(lelConsts.MarkVersion + APKVersionCodeUtils.getVerName(this) + ".20260922");


        // Both rows follow live system state rather than stored flags: enabled notifications open
        // row 0, and any non-zero music volume opens row 3.
        boolean mOpenNa = NotificationsUtils.isNotificationEnabled(context);
        jsdList.get(0).setOpen(mOpenNa);
        volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        jsdList.get(3).setOpen(volume!=0);

    }

    @Override
    public void initData() {
        CommonCheckVersion checkVersion = new CommonCheckVersion(context);

        checkVersion.checkUpdata(true,new CommonCheckVersion.OnVersionCallBack() {
            @Override
            public void onVersionSuccess(VersionInfo info) {

                // A null info still gives the button the orange underlined new-version look, but
                // versionInfo stays null, so clicking it does nothing.
                if(null!=info){
                    versionInfo = info;
                }
                tvJurisdictionCheckBtn.setTextColor(Color.parseColor("#ff6a10"));
                // setFlags replaces the paint's whole flag set, so only the underline flag is
                // left.
                tvJurisdictionCheckBtn.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);//下划线
                tvJurisdictionCheckBtn.setText(getString(com.cyvalia.common.R.string.jurisdiction_update_new_version));
            }

            @Override
            public void onVersionError() {
                tvJurisdictionCheckBtn.setTextColor(Color.parseColor("#241a13"));
                tvJurisdictionCheckBtn.setText(getString(com.cyvalia.user.R.string.about_new_version_no));
            }
        });
    }

    private VersionInfo versionInfo;
    @Override
    public void initListener() {
        super.initListener();
        ivJurisdictionBack.setOnClickListener(v->finish());//返回
        ivJurisdictionSuggest.setOnClickListener(v->{//反馈建议
            WxUtilsKt.requestCustomer(this, "1,5",false);
        });
        tvJurisdictionCheckBtn.setOnClickListener(v -> {
            // ShowDelog reads versionInfo without a null check, so clicks made before a check has
            // returned info are dropped here.
            if(null == versionInfo) return;
            ShowDelog();
        });
    }

    /**
     * The first call creates and attaches the adapter; later calls, made when initView reruns,
     * only swap in the new jsdList. The child-click listener is set again on each call and
     * replaces the previous one.
     */
    private void setAdapter(){
        if(null == jsdAdapter){
            //初始化，加载适配器
            jsdAdapter = new JurisdictionAdapter(R.layout.jurisdiction_item,jsdList);

            rvJurisdiction.setLayoutManager(new LinearLayoutManager(context));
            rvJurisdiction.setNestedScrollingEnabled(false);
            rvJurisdiction.setAdapter(jsdAdapter);
        }else{
            jsdAdapter.setNewData(jsdList);
        }

        //提供绑定的子view的点击事件
        jsdAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            // Only closed rows register this click (see convert), so a closed volume row shows a
            // hint to raise the volume instead of opening settings.
            if(position==3){
                ToastLepUtils.showShort(context, getString(com.cyvalia.common.R.string.jurisdiction_adjust_volume));
            }else {
                //开启系统设置页，修改通知的授权
                startAppSettings();
            }
        });
    }

    //跳转到本应用的详情设置界面
    private void startAppSettings(){
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivityForResult(intent, SETTING_CODE);
    }

    //onActivityResult接受返回数据
    @Override
    public void onActivityResult(int requestcode, int resultcode, Intent data) {
        super.onActivityResult(requestcode, resultcode, data);
        switch (requestcode) {
            // Rerunning initView reads notification permission and volume again whatever the
            // result code, so a change made on the settings page shows on return.
            case SETTING_CODE://当从设置页返回，重新展示权限选择
                //重新获取权限
                initView();
                break;
            default:
                break;
        }
    }

    //监听音量键，跟随音量数值更新开关
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Each key moves the row only one way: up can open it, and down closes it only when the
        // estimate reaches 0. For example, at level 1 VOLUME_DOWN gives max(0, 0) = 0 and closes
        // the row; at level 0 VOLUME_UP gives min(1, max) = 1 and opens it.
        switch (keyCode) {
            // 监听音量键
            case KeyEvent.KEYCODE_VOLUME_UP:
                // The key changes the volume after this call, so its step is counted here.
                volume = Math.min(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) + 1,
                        audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
                if(volume!=0){
                    jsdList.get(3).setOpen(true);
                    jsdAdapter.setData(3,jsdList.get(3));
                }
                break;

            case KeyEvent.KEYCODE_VOLUME_DOWN:
                volume = Math.max(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) - 1, 0);
                if(volume==0){
                    jsdList.get(3).setOpen(false);
                    jsdAdapter.setData(3,jsdList.get(3));
                }
                break;

            default:
                break;
        }
        // Passing the key on to super lets the system still apply the volume change.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 用浏览器打开新版本的下载地址
     */
    private void ShowDelog() {
        //启动浏览器
        Uri uri = null;
        // A null or empty link URL falls back to a fixed download page, so the browser is always
        // given an address.
        if(!TextUtils.isEmpty(versionInfo.getLinkUrl())){
            uri = Uri.parse(versionInfo.getLinkUrl());
        }else{
            //备用地址，以防无法正常获取
            uri = Uri.parse("https://www.download.example/");
        }
        if (uri != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        animation = null;
    }

    /**
     * Binds each row's title, description and button; the button's text, colour and clickability
     * follow isOpen.
     */
    private class JurisdictionAdapter extends BaseQuickAdapter<JurisdictionEntity, BaseViewHolder> {

        public JurisdictionAdapter(int layoutResId, List<JurisdictionEntity> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, JurisdictionEntity item) {
            // A null entry leaves the recycled view showing whatever it was last bound to.
            if(item == null) {
               return;
            }

            helper.setText(R.id.tvJurisdictionItemTitle,item.getJsdTitle());
            helper.setText(R.id.tvJurisdictionItemIntradu,item.getJsdInttraductuon());

            TextView jsdBtn = helper.getView(R.id.tvJurisdictionItemBtn);
            if(item.isOpen()){
                jsdBtn.setText(getString(com.cyvalia.common.R.string.jurisdiction_open));
                // setFlags(0) clears every paint flag, anti-aliasing included; the closed branch
                // sets anti-aliasing again along with the underline.
                jsdBtn.getPaint().setFlags(0);//去除下划线
                jsdBtn.setTextColor(Color.parseColor("#241a13"));
                // An open row opens nothing.
                jsdBtn.setOnClickListener(null);
                // Row views are recycled, so a button that was bound as closed earlier must lose
                // its listener and clickability here, or an open row would still send clicks.
                jsdBtn.setClickable(false);
            }else{
                jsdBtn.setText(getString(com.cyvalia.common.R.string.jurisdiction_close));
                jsdBtn.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);//下划线
                jsdBtn.setTextColor(Color.parseColor("#ff6a10"));
                // Routes the button to the adapter's child-click listener from setAdapter, where
                // the row position chooses between the volume hint and the settings page.
                helper.addOnClickListener(R.id.tvJurisdictionItemBtn);
            }
        }
    }
}
