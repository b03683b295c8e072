/*
 * Shows the entry screen for a test, reads the test type and optional practice-test data from the
 * launching intent, and routes the start button to one of three paths. Type 3 reveals the reading
 * panel directly. When practice-test data is present the type becomes 4, and the button fetches
 * that test's question list and launches ContrallLessonActivity at the saved resume point. Other
 * types fetch the evaluation list, store it on ConfigApplication.instance for PartPageActivity to
 * read, and either offer a resume-or-restart dialog or reveal the reading panel. The reading
 * button asks for audio permission and then opens GuideLessonActivity with the same type.
 */
package com.cyvalia.lesson.activity.opw;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.cyvalia.api.entity.lesson.PartChild;
import com.cyvalia.api.entity.lesson.PartEva;
import com.cyvalia.api.entity.lesson.PraTestOut;
import com.cyvalia.api.entity.lesson.PraTestParent;
import com.cyvalia.api.entity.pra.PraTest;
import com.cyvalia.api.entity.pra.PraTestChild;
import com.cyvalia.common.app.ConfigApplication;
import com.cyvalia.common.dialog.CommomDialogText;
import com.cyvalia.common.lepRequest.common.lelConsts;
import com.cyvalia.common.lepRequest.request.lelCommonRequest;
import com.cyvalia.common.lepRequest.request.lelCommonRequestCallback;
import com.cyvalia.common.mvp.BaseActivity;
import com.cyvalia.common.util.StringTUtils;
import com.cyvalia.common.util.ToastLepUtils;
import com.cyvalia.lesson.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class OpwRecordActivity extends BaseActivity implements View.OnClickListener {

    ImageView ivOpwRecordBack;
    TextView tvOpwrecordBtn;
    TextView tvOpwRecName;
    TextView tvOpwrecReaBtn;
    ImageView ivOpwRecordDongHua;
    RelativeLayout rlopwrecreabg;
    TextView tvOpwrecordTopTip;
    TextView tvOpwrecordMiddleTip;
    TextView tvOpwrecordBottomTip;
    TextView tvOpwrecordAllTip;
    LinearLayout llOpwrecordBg;
    RelativeLayout rlOpwrecordAllTip;
    /**
     * Comes from the "parttest_type" extra (0 if absent) and is forced to 4 when practice-test
     * data was passed; it is sent with every request and forwarded to every screen this one opens.
     */
    private int typeTest;
    private Context context;
    /**
     * Obtained once in initView; deleteTest, getPart and getPraTestQuestion all send through this
     * same instance.
     */
    private lelCommonRequest request;
    //模考数据
    private PraTest praTest;

    @Override
    public int onBindLayout() {
        return R.layout.activity_opw_record;
    }

    @Override
    public void initView() {
        context = this;
        ivOpwRecordBack = findViewById(R.id.ivOpwRecordBack);
        ivOpwRecordDongHua = findViewById(R.id.ivOpwRecordDongHua);
        tvOpwrecordBtn = findViewById(R.id.tvOpwrecordBtn);
        tvOpwRecName = findViewById(R.id.tvOpwRecName);
        tvOpwrecReaBtn = findViewById(R.id.tvOpwrecReaBtn);
        rlopwrecreabg = findViewById(R.id.rlopwrecreabg);
        tvOpwrecordTopTip = findViewById(R.id.tvOpwrecordTopTip);
        tvOpwrecordMiddleTip = findViewById(R.id.tvOpwrecordMiddleTip);
        tvOpwrecordBottomTip = findViewById(R.id.tvOpwrecordBottomTip);

        tvOpwrecordAllTip = findViewById(R.id.tvOpwrecordAllTip);
        llOpwrecordBg = findViewById(R.id.llOpwrecordBg);
        rlOpwrecordAllTip = findViewById(R.id.rlOpwrecordAllTip);

        ivOpwRecordBack.setOnClickListener(this);
        tvOpwrecordBtn.setOnClickListener(this);
        tvOpwrecReaBtn.setOnClickListener(this);

        request = lelCommonRequest.getInstance();

    }

    @Override
    public void initData() {
        setData();
    }

    private void setData() {
        // Both extras are read here, so a practice-test extra overrides whatever type the caller
        // passed.
        typeTest = getIntent().getIntExtra("parttest_type", 0);
        praTest = getIntent().getParcelableExtra("PraTestOpwData");
        if (praTest == null) {
            // Without practice data, only types 1 and 3 change the title; type 1 also loads an
            // animated image, and any other type keeps the layout's defaults.
            if (typeTest == 1) {
                Glide.with(context)
                        .asGif()
                        .load("https://media.example/material/5406470440568832/SB5-girl-FOOT-TAP.gif")
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(ivOpwRecordDongHua);
                tvOpwRecName.setText(R.string.opwtestpage);
            } else if (typeTest == 3) {
                tvOpwRecName.setText(R.string.placementtest);
            }
        } else {
            tvOpwRecName.setText(R.string.petyoung);
            tvOpwrecordTopTip.setText(getString(R.string.bendaotijinbaohan));
            tvOpwrecordMiddleTip.setText(getString(R.string.shitiyidianzihua));
            tvOpwrecordBottomTip.setVisibility(View.GONE);
            rlOpwrecordAllTip.setVisibility(View.VISIBLE);
            tvOpwrecordBtn.setText(getString(R.string.kaishimokao));
            // Overwriting the type makes onClick take the getPraTestQuestion branch and makes
            // ContrallLessonActivity receive 4.
            typeTest = 4;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ivOpwRecordBack) {
            onBackPressed();
        } else if (id == R.id.tvOpwrecordBtn) {
            // Type 3 needs no server data, so it goes straight to the reading panel, the same view
            // switch getPart performs after a successful fetch.
            if (typeTest == 3) {
                llOpwrecordBg.setVisibility(View.GONE);
                ivOpwRecordDongHua.setVisibility(View.GONE);
                rlopwrecreabg.setVisibility(View.VISIBLE);
            } else if (typeTest == 4) {
                getPraTestQuestion();
            } else {
                // getPart sets the button back to enabled just before it sends the request, not
                // when the response arrives, so it stays disabled only while the request is being
                // built.
                tvOpwrecordBtn.setEnabled(false);
                getPart(false);
            }
        } else if (id == R.id.tvOpwrecReaBtn) {
            // The GuideLessonActivity launch runs only inside the permission callback, so nothing
            // opens if audio permission is not granted.
            clickAudioPermissions(new OnPermissionCallbacks() {
                @Override
                public void OnCallback() {
                    Intent intent = new Intent(context, GuideLessonActivity.class);
                    intent.putExtra("parttest_type", typeTest);
                    startActivity(intent);
                    // Finishing here means the back key from the guide screen does not return to
                    // this entry screen.
                    finish();
                }
            });
        }
    }

    private void ShowDialog() {
        // Shown by getPart when an earlier evaluation left work partway done; confirming resumes
        // in PartPageActivity, which reads the PartEva that getPart just stored, and declining
        // restarts through deleteTest.
        final CommomDialogText dialog = new CommomDialogText(this, com.cyvalia.common.R.style.dialog, getString(R.string.tiptest), (dialog1, confirm) -> {
            dialog1.dismiss();
            if (confirm) {   //继续
                Intent intent = new Intent(context, PartPageActivity.class);
                intent.putExtra("parttest_type", typeTest);
                startActivity(intent);
                finish();
            } else {
                deleteTest();
            }
        });
        dialog.show();
    }

    // 删除测试，从头开始
    private void deleteTest() {
        try {
            // The request body is the token wrapper from OuterParametersToken with the test type
            // placed under "data"; getPart builds the same shape.
            JSONObject jsonRes = StringTUtils.OuterParametersToken(context);
            JSONObject dataObj = new JSONObject();
            dataObj.put("type", typeTest);
            jsonRes.put("data", dataObj);
            showLoading();
            // Posts the cancel request for this type; the loading indicator shown just above is
            // hidden in onRequsetResultUI.
            request.upLoadData(jsonRes.toString(), lelConsts.OS_CANCLETEST, "", OpwRecordActivity.this, new lelCommonRequestCallback<String>() {
                @Override
                public void onRequsetResultUI() {
                    hideLoading();
                }

                @Override
                public void onSuccess(String s) {
                    // After a successful cancel, the reading panel is revealed here because
                    // getPart(true) below skips all view changes.
                    llOpwrecordBg.setVisibility(View.GONE);
                    ivOpwRecordDongHua.setVisibility(View.GONE);
                    rlopwrecreabg.setVisibility(View.VISIBLE);

                    //重新获取评测列表
                    getPart(true);
                }

                @Override
                public void onFailures(Exception e) {
                    // A failure shows a fixed message, while onError shows the server's own error
                    // text.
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

    // 获取评测列表
    private void getPart(boolean isReset) {
        try {
            JSONObject jsonRes = StringTUtils.OuterParametersToken(context);
            JSONObject dataObj = new JSONObject();
            dataObj.put("type", typeTest);
            jsonRes.put("data", dataObj);
            showLoading();
            tvOpwrecordBtn.setEnabled(true);
            request.upLoadData(jsonRes.toString(), lelConsts.OS_EVALUAT, "", OpwRecordActivity.this, new lelCommonRequestCallback<PartEva>() {
                @Override
                public void onRequsetResultUI() {
                    hideLoading();
                }

                @Override
                public void onSuccess(PartEva partEva) {
                    // In reset mode the result is stored as is, even when null, and nothing else
                    // happens.
                    if (isReset) {
                        ConfigApplication.instance.setPPartEva(partEva);
                    } else {
                        // A null response or a null list shows a data-error toast and leaves the
                        // entry view unchanged, with nothing stored.
                        if (partEva == null) {
                            ToastLepUtils.showShort(context, getString(com.cyvalia.common.R.string.msg_data_error));
                            return;
                        }

                        List<PartChild> list = partEva.getList();
                        if (list == null) {
                            ToastLepUtils.showShort(context, getString(com.cyvalia.common.R.string.msg_data_error));
                            return;
                        }
                        // Stored before the resume check so the PartPageActivity opened from
                        // ShowDialog can read it.
                        ConfigApplication.instance.setPPartEva(partEva);
                        // When the evaluation is not flagged as updated, an entry with isFinished
                        // 2 at any index past the first triggers the dialog. For statuses [2, 1,
                        // 1] no dialog appears, because index 0 is skipped; for [1, 2, 1] it does.
                        if (!partEva.isUpdate()) {
                            for (int i = 0; i < list.size(); i++) {
                                if (list.get(i).getIsFinished() == 2 && i != 0) {
                                    // 展示弹窗
                                    ShowDialog();
                                    return;
                                }
                            }
                        }
                        // Reached when no earlier progress is found or the list is flagged as
                        // updated, so the reading panel opens at once.
                        llOpwrecordBg.setVisibility(View.GONE);
                        ivOpwRecordDongHua.setVisibility(View.GONE);
                        rlopwrecreabg.setVisibility(View.VISIBLE);
                    }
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

    private void getPraTestQuestion() {
        try {
            JSONObject jsonRes = StringTUtils.OuterParametersToken(context);
            JSONObject dataObj = new JSONObject();
            // Only reached when typeTest is 4, which setData sets only when praTest is non-null,
            // so praTest is safe to read here.
            dataObj.put("infoId", praTest.getParentId());
            jsonRes.put("data", dataObj);
            showLoading();
            tvOpwrecordBtn.setEnabled(true);
            request.upLoadData(jsonRes.toString(), lelConsts.PRATEST_BY_PRAENT, "", OpwRecordActivity.this, new lelCommonRequestCallback<PraTestParent>() {
                @Override
                public void onRequsetResultUI() {
                    hideLoading();
                }

                @Override
                public void onSuccess(PraTestParent praTestPojo) {
                    if (praTestPojo == null) {
                        ToastLepUtils.showShort(context, getString(com.cyvalia.common.R.string.msg_data_error));
                        return;
                    }

                    ArrayList<PraTestChild> list = praTestPojo.getList();
                    if (list == null) {
                        ToastLepUtils.showShort(context, getString(com.cyvalia.common.R.string.msg_data_error));
                        return;
                    }
                    // Defaults to the first child when no saved task exists or none of the
                    // children's evaluatingId values matches the saved task id.
                    int position = 0;
                    PraTestOut outTask = praTestPojo.getOut();
                    // A task id of -1 means there is no saved point, so the search is skipped and
                    // every question list stays whole.
                    if (outTask != null && outTask.getTaskId() != -1) {
                        for (int i = 0; i < list.size(); i++) {
                            PraTestChild praTestChild = list.get(i);
                            if (outTask.getTaskId() == praTestChild.getEvaluatingId()) {
                                position = i;
                                // A child with a single question is never trimmed; only the
                                // position is recorded.
                                if (praTestChild.getQuestionNumList().size() == 1) {
                                    break;
                                }

                                ArrayList<String> questionNumreListq = new ArrayList<>();
                                if (praTestChild.getQuestionNumList().size() > 0) {
                                    // Only when the saved question number is found after the first
                                    // is the list replaced. The replacement starts at the saved
                                    // question and keeps the remaining entries in order.
                                    int start = praTestChild.getQuestionNumList().indexOf(outTask.getQuestionNum());
                                    // With questions ["a", "b", "c"] and saved question "b", start
                                    // is 1 and the list becomes ["b", "c"]. A saved question at
                                    // index 0 or missing (-1) leaves the list as it was.
                                    if (start > 0) {
                                        for (int j = start; j < praTestChild.getQuestionNumList().size(); j++) {
                                            String questionNum = praTestChild.getQuestionNumList().get(j);
                                            questionNumreListq.add(questionNum);
                                        }
                                        praTestChild.setQuestionNumList(questionNumreListq);
                                    }
                                }

                                break;
                            }
                        }
                    }
                    // Every child is stamped with the parent id from the launching data before the
                    // list is handed on, trimmed or not.
                    for (int i = 0; i < list.size(); i++) {
                        PraTestChild praTestChild = list.get(i);
                        praTestChild.setParentId(praTest.getParentId());
                    }

                    // The type (4), the resume index and the full child list go together, and this
                    // screen finishes so it is not left behind ContrallLessonActivity.
                    Intent intent = new Intent(context, ContrallLessonActivity.class);
                    intent.putExtra("parttest_type", typeTest);
                    intent.putExtra("LEP_LevelIndex", position);
                    intent.putExtra("PraTestOpwChildData", list);
                    startActivity(intent);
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

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
