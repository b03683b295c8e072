/*
 * Edits the user's nickname and sex and saves them to the server. initInfo prefills both from the
 * application's cached user info. The sex picker dialog changes the sex field, and the nickname
 * box runs a length filter on every edit. The save button calls saveRegistInfo, which checks both
 * values, posts them and, on success, writes them into the cached user info, posts a refresh event
 * and closes. The nickName and sex fields are shared between the input handlers and the success
 * callback, so the callback stores exactly what was sent.
 */
package com.cyvalia.user.activity;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toolbar;

import com.cyvalia.api.entity.login.StudentInfo;
import com.cyvalia.api.http.ResponseThrowable;
import com.cyvalia.api.http.RxAdapter;
import com.cyvalia.common.app.ConfigApplication;
import com.cyvalia.common.dialog.ButtomDialog;
import com.cyvalia.common.event.RefreshUserInfoEvent;
import com.cyvalia.common.kt.APIktKt;
import com.cyvalia.common.mvp.BaseActivity;
import com.cyvalia.common.util.StringTUtils;
import com.cyvalia.common.util.ToastUtil;
import com.cyvalia.user.R;

import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改用户信息
 */
public class UpdateUserInfoActivity extends BaseActivity {
    private EditText etInputName;
    private TextView tvInputSex;
    private FrameLayout rlInputSex;
    /**
     * Set from the trimmed input at save time and read again in the success callback.
     */
    private String nickName;
    /**
     * 0 means not chosen, and 1 or 2 come from initInfo or the picker. saveRegistInfo refuses to
     * send 0.
     */
    private int sex = 0;
    /**
     * Only read during initInfo. The success callback fetches the cached info again.
     */
    private StudentInfo info;
    private Context context;

    @Override
    public int onBindLayout() {
        return R.layout.activity_lel_update_userinfo;
    }

    @Override
    public void initView() {
        context = this;
        etInputName = (EditText) findViewById(R.id.etInputName);
        tvInputSex = (TextView) findViewById(R.id.tvInputSex);
        rlInputSex = (FrameLayout) findViewById(R.id.rlInputSex);

        Toolbar toolbar_root = (Toolbar) findViewById(com.cyvalia.common.R.id.toolbar_root);
        TextView toolbar_title = (TextView) findViewById(com.cyvalia.common.R.id.toolbar_title);
        ImageView bt_toolbar_left = (ImageView) findViewById(com.cyvalia.common.R.id.bt_toolbar_left);
        TextView bt_toolbar_right = (TextView) findViewById(com.cyvalia.common.R.id.bt_toolbar_right);

        setStatusBarDark("#0C80FB");
        toolbar_root.setBackgroundColor(getColor(com.cyvalia.common.R.color.color_main));
        toolbar_title.setText(getString(R.string.update_userinfo_title));
        bt_toolbar_right.setText(getString(com.cyvalia.common.R.string.save));
        toolbar_title.setTextColor(getColor(com.cyvalia.common.R.color.color_white));
        bt_toolbar_right.setTextColor(getColor(com.cyvalia.common.R.color.color_white));

        bt_toolbar_left.setOnClickListener(v -> {
            finish();
        });

        bt_toolbar_right.setOnClickListener(v -> {
            try {
                // A JSONException while building the request is only printed, and no request is
                // sent.
                saveRegistInfo();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
        setListener();
        // setListener runs first, so the text set in initInfo already goes through the
        // length-filter watcher.
        initInfo();
    }

    @Override
    public void initData() {

    }


    private void initInfo() {
        info = ConfigApplication.instance.getPUserInfo();
        if (info != null) {
            etInputName.setText(info.getNickName());
            // A stored value of 1 or 2 is shown and kept; any other value leaves sex as 0, so
            // the sex check in save asks the user to choose.
            if (info.getSex() == 1) {//1是男
                tvInputSex.setText(getString(R.string.update_userinfo_prince));
                sex = 1;
            } else if (info.getSex() == 2) {//2 是女
                sex = 2;
                tvInputSex.setText(getString(R.string.update_userinfo_princess));
            }
        }
    }

    private void setListener() {

        etInputName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // On each edit, before the change is applied, the box is passed to
                // StringTUtils.lengthFilterUtils with a limit of 10 and the nickname-length
                // message.
                StringTUtils.lengthFilterUtils(UpdateUserInfoActivity.this, etInputName, 10, getString(R.string.complete_regist_nickname_length));

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        rlInputSex.setOnClickListener(v -> {
            onSexPicker();
        });
    }

    /**
     * 1、昵称为空判断
     * 2、性别为空判断
     * <p>
     * 请求网络，保存信息
     */
    private void saveRegistInfo() throws JSONException {
        // Trimming means input of only spaces counts as empty, and "  Amy " is sent as "Amy".
        nickName = etInputName.getText().toString().trim();
        if (TextUtils.isEmpty(nickName)) {
            ToastUtil.showToast(getString(R.string.complete_regist_hint_nickname));
            return;
        }
        // Sex stays 0 until the picker sets it or the cached info held 1 or 2.
        if (sex == 0) {
            ToastUtil.showToast(getString(R.string.complete_regist_hint_sex));
            return;
        }
        showLoading();
        JSONObject json = new JSONObject();
        json.put("nickName", nickName);
        json.put("sex", sex);
        // The payload {"nickName", "sex"} passes through APIktKt.AssembleRequestBady and is sent
        // as a UTF-8 JSON body.
        JSONObject jsonObjectData = APIktKt.AssembleRequestBady(context, json);
        RequestBody body = RequestBody.create(jsonObjectData.toString(), MediaType.parse("application/json; charset=utf-8"));
        mCommonService.postStudentCompleteInfo(body)
                .compose(RxAdapter.schedulersTransformer())
                .compose(RxAdapter.exceptionTransformer())
                .subscribe(new Observer<Object>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(Object data) {
                        // The sent values are written into the cached user info, so other screens
                        // read the new name and sex without another request.
                        StudentInfo pUserInfo = ConfigApplication.instance.getPUserInfo();
                        pUserInfo.setNickName(nickName);
                        pUserInfo.setSex(sex);
                        ConfigApplication.instance.setPUserInfo(pUserInfo);
                        EventBus.getDefault().post(new RefreshUserInfoEvent(1));//修改成功，通知个人中心
                        finish();
                    }

                    @Override
                    public void onError(Throwable t) {
                        // Loading is hidden here because onComplete does not run after onError,
                        // and the screen stays open for another try.
                        ToastUtil.showToast(((ResponseThrowable) t).message);
                        hideLoading();
                    }

                    @Override
                    public void onComplete() {
                        hideLoading();
                    }
                });
    }

    /**
     * 性别选择器
     */
    public void onSexPicker() {
        ButtomDialog dialog = new ButtomDialog(this, R.layout.dialog_sex, false, true);
        TextView mTvBoy = (TextView) dialog.findViewById(R.id.tv_boy);
        TextView mTvGirl = (TextView) dialog.findViewById(R.id.tv_girl);
        TextView mTvCancel = (TextView) dialog.findViewById(R.id.tv_concel);
        // Listeners are attached after show. Each choice sets sex and its label and closes the
        // dialog, while cancel leaves both unchanged.
        dialog.show();
        mTvBoy.setOnClickListener(v -> {
            sex = 1;
            tvInputSex.setText(getString(R.string.update_userinfo_prince));
            dialog.dismiss();
        });
        mTvGirl.setOnClickListener(v -> {
            sex = 2;
            tvInputSex.setText(getString(R.string.update_userinfo_princess));
            dialog.dismiss();
        });
        mTvCancel.setOnClickListener(v -> dialog.dismiss());
    }
}
