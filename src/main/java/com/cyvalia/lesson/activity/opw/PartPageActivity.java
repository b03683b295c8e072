/*
 * Walks the user through the parts of an evaluation or a practice test one at a time, showing each
 * part's image and title and launching ContrallLessonActivity with request code 80 for it. Types 4
 * and 6 take their parts and starting index from intent extras. Other types read the PartEva that
 * OpwRecordActivity stored on ConfigApplication.instance and start at the first part whose status
 * is 2. Each "pass" result moves position forward by one. After the last part, a practice test
 * opens a result screen built from the returned JSON, and an evaluation submits all progress to
 * the server and opens an evaluation result screen. A "finish" result closes the screen.
 */
package com.cyvalia.lesson.activity.opw;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.cyvalia.api.entity.lesson.PartChild;
import com.cyvalia.api.entity.lesson.PartEva;
import com.cyvalia.api.entity.online.EvaResultPojo;
import com.cyvalia.api.entity.pra.PraTestChild;
import com.cyvalia.api.entity.pra.PraTestResult;
import com.cyvalia.common.app.ConfigApplication;
import com.cyvalia.common.lepRequest.common.lelConsts;
import com.cyvalia.common.lepRequest.request.lelCommonRequest;
import com.cyvalia.common.lepRequest.request.lelCommonRequestCallback;
import com.cyvalia.common.mvp.BaseActivity;
import com.cyvalia.common.tool.audio.BgAudioKt;
import com.cyvalia.common.util.StringTUtils;
import com.cyvalia.common.util.ToastLepUtils;
import com.cyvalia.lesson.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class PartPageActivity extends BaseActivity {

    ImageView ivPartPageImage;
    TextView tvPartPageTitle;
    TextView tvPartPageOder;
    TextView tvPartPageNext;
    ImageView ivPartPageResultBack;
    RelativeLayout rlPartPageResult;

    private int typeTest;
    private Activity context; //上下文
    private lelCommonRequest request;
    /**
     * Filled only for evaluation types; for types 4 and 6 it stays null, and the code uses
     * praTestList there.
     */
    private List<PartChild> partList;
    /**
     * Index of the part currently shown; it is shared by both modes and advanced only in
     * onActivityResult.
     */
    private int position;
    /**
     * Copied from the stored PartEva and sent both on each launched part and in submitAllProgress.
     */
    private int version;
    private ArrayList<PraTestChild> praTestList;

    @Override
    public int onBindLayout() {
        return R.layout.activity_part_page;
    }

    @Override
    public void initView() {
        context = this;
        ivPartPageImage = findViewById(R.id.ivPartPageImage);
        tvPartPageTitle = findViewById(R.id.tvPartPageTitle);
        tvPartPageOder = findViewById(R.id.tvPartPageOder);
        tvPartPageNext = findViewById(R.id.tvPartPageNext);
        ivPartPageResultBack = findViewById(R.id.ivPartPageResultBack);
        rlPartPageResult = findViewById(R.id.rlPartPageResult);
    }

    @Override
    public void initData() {
        //判断是评测还是模考
        typeTest = getIntent().getIntExtra("parttest_type", 0);
        request = lelCommonRequest.getInstance();//初始化请求体
        // Types 4 and 6 share the practice-test path; the order text is hidden for them even
        // though setPraTestDataUi still writes it.
        if (typeTest == 4 || typeTest == 6) {
            praTestList = getIntent().getParcelableArrayListExtra("PraTestOpwChildData");
            position = getIntent().getIntExtra("LEP_LevelIndex", 0);
            tvPartPageOder.setVisibility(View.GONE);
            setPraTestDataUi();
        } else {
            if (typeTest == 1) {
                //播放背景音乐
                BgAudioKt.addBgAudio(this, "bookinnerphonics_bg.mp3");
            }
            tvPartPageOder.setVisibility(View.VISIBLE);
            // Created before getPart runs, because getPart clears and fills this list.
            partList = new ArrayList<>();
            getPart();//加载评测页面
        }
    }

    private void getPart() {
        PartEva partEva = ConfigApplication.instance.getPPartEva();
        // Without a stored evaluation, a toast is shown and the screen keeps its layout defaults.
        if (partEva == null) {
            ToastLepUtils.showShort(context, getString(com.cyvalia.common.R.string.msg_data_error));
            return;
        }
        //赋值返回的版本信息
        version = partEva.getVersion();

        //Lists 列表
        if (partList.size() != 0) {
            partList.clear();
        }
        partList.addAll(partEva.getList());

        //判断评测题更新还是初次加载  false 初次加载 true 刷新状态
        if (!partEva.isUpdate()) {
            // With statuses [1, 1, 2, 2] this picks position 2 and the order text reads "3 / 4".
            // If no entry is 2, or the list is flagged as updated, position stays 0.
            for (int i = 0; i < partList.size(); i++) {
                if (partList.get(i).getIsFinished() == 2) {
                    position = i;
                    break;
                }
            }
        }
        setDataUi();
    }

    private void setDataUi() {
        // An out-of-range position, as with an empty list, leaves the previous image and title in
        // place.
        if (partList.size() <= position) return;
        PartChild partChild = partList.get(position);
        if (partChild == null) return;
        Glide.with(context)
                .load(partChild.getImageUrl())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(ivPartPageImage);
        //标题
        tvPartPageTitle.setText("" + partChild.getTitle());
        //设置序号
        tvPartPageOder.setText("" + (position + 1) + " / " + partList.size());
    }

    private void setPraTestDataUi() {
        // Same range guard as setDataUi, applied to the practice-test list taken from the intent.
        if (praTestList.size() <= position) return;
        PraTestChild partChild = praTestList.get(position);
        if (partChild == null) return;
        Glide.with(context)
                .load(partChild.getImageUrl())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(ivPartPageImage);
        //标题
        tvPartPageTitle.setText("" + partChild.getTitle());
        //设置序号
        tvPartPageOder.setText("" + (position + 1) + " / " + praTestList.size());
    }

    @Override
    public void initListener() {
        super.initListener();
        tvPartPageNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ContrallLessonActivity.class);
                // The practice-test branch passes the whole list and the index; the evaluation
                // branch passes only the current part, stamped with the type and version.
                if (typeTest == 4 || typeTest == 6) {
                    intent.putExtra("parttest_type", typeTest);
                    intent.putExtra("LEP_LevelIndex", position);
                    intent.putExtra("PraTestOpwChildData", praTestList);
                } else {
                    // Out-of-range positions, including an empty list, do nothing.
                    if (partList.size() <= position) return;
                    PartChild partChild1 = partList.get(position);
                    // If the current part is null, the screen is still launched, but with no part
                    // data.
                    if (partChild1 != null) {
                        partChild1.setType(typeTest);
                        partChild1.setVersion(version);
                        intent.putExtra("ContrallLessonData", partChild1);
                    }
                }
                // The result comes back through onActivityResult under request code 80.
                startActivityForResult(intent, 80);
            }
        });
    }

    // 跳转界面的回调
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results that are RESULT_OK with code 80 are handled; any other result string
        // besides "pass" and "finish" is ignored.
        if (resultCode == RESULT_OK) {
            if (requestCode == 80) {
                String result = data.getStringExtra("ControlLessonResult");
                if (result.equals("pass")) {
                    if (typeTest == 4 || typeTest == 6) {
                        // With 3 parts, positions 0 and 1 advance to the next part, and position 2
                        // is the last, so it goes to the completion branch instead.
                        if (position < praTestList.size() - 1) {
                            position++;
                            setPraTestDataUi();
                        } else {
                            String PraTestResultCode = data.getStringExtra("ControlLessonResultData");
                            // Type 6 opens the detail result screen and type 4 opens the summary
                            // screen. When no result JSON comes back, no result screen opens, but
                            // the activity still finishes.
                            if (!TextUtils.isEmpty(PraTestResultCode)) {
                                PraTestResult praTestResult = new Gson().fromJson(PraTestResultCode, PraTestResult.class);
                                if (typeTest == 6) {
                                    ARouter.getInstance()
                                            .build("/lesson/PraTestResultDetailActivity")
                                            .withParcelable("PraTestResultData", praTestResult)
                                            .navigation();
                                } else {
                                    ARouter.getInstance()
                                            .build("/lesson/PraTestResultActivity")
                                            .withParcelable("PraTestResultData", praTestResult)
                                            .navigation();
                                }
                            }
                            finish();
                        }
                    } else {
                        if (position < partList.size() - 1) {
                            position++;
                            setDataUi();
                        } else {
                            // Portrait is locked and the result overlay is shown before the
                            // upload; if the upload fails, the overlay stays and the activity
                            // stays open.
                            context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                            rlPartPageResult.setVisibility(View.VISIBLE);
                            submitAllProgress();
                        }
                    }
                } else {
                    if (result.equals("finish")) {
                        finish();
                    }
                }
            }
        }

    }

    //提交所有进度，局部刷新进度，最终结束评测
    private void submitAllProgress() {
        try {
            JSONObject dataObj = new JSONObject();
            // The server receives the type and the version taken from PartEva, not the individual
            // part results.
            dataObj.put("type", typeTest);
            dataObj.put("version", version);

            JSONObject jsonRes = StringTUtils.OuterParametersToken(context);
            jsonRes.put("data", dataObj);
            showLoading();
            request.upLoadData(jsonRes.toString(), lelConsts.UPLOADPART_ALLEVALUAT, "", new lelCommonRequestCallback<EvaResultPojo>() {
                @Override
                public void onRequsetResultUI() {
                    hideLoading();
                }

                @Override
                public void onSuccess(EvaResultPojo s) {
                    // Type 1 opens EvaResultActivity and any other evaluation type opens
                    // EvaPetResultActivity, both receiving the server's result object.
                    if (typeTest == 1) {
                        ARouter.getInstance()
                                .build("/lesson/EvaResultActivity")
                                .withParcelable("pojo", s)
                                .navigation();
                    } else {
                        ARouter.getInstance()
                                .build("/lesson/EvaPetResultActivity")
                                .withParcelable("pojo", s)
                                .navigation();
                    }
                    finish();
                }

                @Override
                public void onFailures(Exception e) {
                    StringTUtils.requestBackLogShow(context, "\u8bf7\u6c42\u8d85\u65f6");
                }

                @Override
                public void onError(String error) {
                    StringTUtils.requestBackLogShow(context, error);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //屏幕适配
    @Override
    public float getSizeInDp() {//用什么尺寸进行适配
        // Returns 812 as the reference size for the base activity's screen adaptation, and
        // isBaseOnWidth below makes width the dimension it is measured against.
        return 812f;
    }

    @Override
    public boolean isBaseOnWidth() {
        return true;
    }
}
