package com.cyvalia.user.activity.notice;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.cyvalia.api.dto.RespDTOKt;
import com.cyvalia.api.entity.classbean.CorporationInfo;
import com.cyvalia.api.entity.notice.NoticeCount;
import com.cyvalia.common.constant.ARouterCommonKt;
import com.cyvalia.common.kt.APIktKt;
import com.cyvalia.common.mvp.BaseActivity;
import com.cyvalia.common.util.StringTUtils;
import com.cyvalia.user.R;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息中心：班级通知、学校通知、系统消息各显示未读数，点击进入对应的通知列表；优惠券通知进入我的优惠券
 */
public class MsgPageActivity extends BaseActivity {
    ImageView previewModifyHead;//返回
    TextView templateName;
    RelativeLayout rlClassNotice;
    RelativeLayout rlSchoolNotice;
    RelativeLayout rlSysNotice;
    RelativeLayout rlCouponNotice;
    TextView tvClassNum;
    TextView tvSchoolNum;
    TextView tvSysNum;

    private SharedPreferences preferences;
    private CorporationInfo corporationInfo;

    @Override
    public int onBindLayout() {
        return R.layout.fragment_msg_page;
    }

    @Override
    public void initView() {
        preferences = getSharedPreferences("StudentUser", MODE_PRIVATE);
        previewModifyHead = findViewById(R.id.preview_modify_head);
        templateName = findViewById(R.id.template_name);
        rlClassNotice = findViewById(R.id.rlClassNotice);
        rlSchoolNotice = findViewById(R.id.rlSchoolNotice);
        rlSysNotice = findViewById(R.id.rlSysNotice);
        rlCouponNotice = findViewById(R.id.rlCouponNotice);
        tvClassNum = findViewById(R.id.tvClassNum);
        tvSchoolNum = findViewById(R.id.tvSchoolNum);
        tvSysNum = findViewById(R.id.tvSysNum);

        templateName.setText(getString(R.string.my_msg));
        setListener();
    }

    @Override
    public void initData() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // 从通知列表返回时已读数可能变化，每次回到本页都重新获取
        corporationInfo = (CorporationInfo) StringTUtils.getCachePrf("corporationInformation", preferences);
        getNoticeCounts();
    }

    private void setListener() {
        previewModifyHead.setOnClickListener(v -> finish());
        // 班级通知和学校通知按所在学校查询
        rlClassNotice.setOnClickListener(v -> startNoticeList(ClassMsg.class));
        rlSchoolNotice.setOnClickListener(v -> startNoticeList(SchoolMsg.class));
        rlSysNotice.setOnClickListener(v -> ARouter.getInstance().build(ARouterCommonKt.startSysMsgActivity(this))
                .withString("corporationGuid", corporationInfo == null ? null : corporationInfo.getCorporationGuid())
                .navigation());
        rlCouponNotice.setOnClickListener(v ->
                ARouter.getInstance().build(ARouterCommonKt.startCouponActivity(this)).navigation());
    }

    private void startNoticeList(Class<?> cls) {
        Intent intent = new Intent(this, cls);
        if (corporationInfo != null) {
            intent.putExtra("corporationGuid", corporationInfo.getCorporationGuid());
        }
        startActivity(intent);
    }

    /**
     * 获取各类通知的未读数
     */
    private void getNoticeCounts() {
        try {
            JSONObject json = new JSONObject();
            if (corporationInfo != null) {
                json.put("corporationGuid", corporationInfo.getCorporationGuid());
            }
            mCommonService.postNoticesCounts(APIktKt.GetRequestBody(this, json))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<RespDTOKt<NoticeCount>>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onNext(RespDTOKt<NoticeCount> resp) {
                            if (resp.getCode() != 0 || resp.getResult() == null) {
                                StringTUtils.requestBackLogShow(MsgPageActivity.this, resp.getMsg());
                                return;
                            }
                            NoticeCount count = resp.getResult();
                            setNum(tvClassNum, count.getNoticeForClassOutCounts());
                            setNum(tvSchoolNum, count.getNoticeForSchOutCounts());
                            setNum(tvSysNum, count.getNoticeForSysOutCounts());
                            // 未读总数，个人中心的消息角标读取这个值
                            getSharedPreferences("PreNoticeAmount", Context.MODE_PRIVATE).edit()
                                    .putInt("NoticeAmount", count.getNoticeForClassOutCounts()
                                            + count.getNoticeForSchOutCounts()
                                            + count.getNoticeForSysOutCounts())
                                    .apply();
                        }

                        @Override
                        public void onError(Throwable e) {
                            StringTUtils.requestBackLogShow(MsgPageActivity.this, "请求超时");
                        }

                        @Override
                        public void onComplete() {
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 没有未读时不显示数字
     */
    private void setNum(TextView tvNum, int num) {
        if (num > 0) {
            tvNum.setText(String.valueOf(num));
            tvNum.setVisibility(View.VISIBLE);
        } else {
            tvNum.setVisibility(View.GONE);
        }
    }
}
