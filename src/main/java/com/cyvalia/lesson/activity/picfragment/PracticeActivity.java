/*
 * Runs a timed practice session over a list of questions and then scores it. initData reads the
 * QueryTemplateOut extra, collects its question numbers and posts them in one request. Each
 * returned question that has a matching page fragment is added to two parallel lists,
 * questionsList and fragmentList, which stay aligned by index and feed a non-swipeable pager. The
 * shared positions field tracks the current page for the next/previous buttons and the counter. On
 * the last page, the next button tallies each fragment's detail into right and wrong counts, asks
 * for confirmation, and fills the result overlay; onDestroy reports a usage record.
 */
package com.cyvalia.lesson.activity.picfragment;

import android.content.Context;
import android.graphics.Color;
import android.os.SystemClock;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;
import com.cyvalia.api.entity.lesson.Question;
import com.cyvalia.api.entity.lesson.WorkQuestionDetail;
import com.cyvalia.api.entity.online.QueryTemplateOut;
import com.cyvalia.api.entity.online.TemplateOutList;
import com.cyvalia.common.dialog.CommomDialogText;
import com.cyvalia.common.lepBase.BaseLoadingActivity;
import com.cyvalia.common.lepRequest.common.lelConsts;
import com.cyvalia.common.lepRequest.request.lelCommonRequest;
import com.cyvalia.common.lepRequest.request.lelCommonRequestCallback;
import com.cyvalia.common.tool.upload.UploadUtil;
import com.cyvalia.common.tool.upload.UploadUtilKt;
import com.cyvalia.common.util.AppUtils;
import com.cyvalia.common.util.StringTUtils;
import com.cyvalia.common.util.ToastLepUtils;
import com.cyvalia.common.view.NoScrollViewPage;
import com.cyvalia.lesson.R;
import com.cyvalia.lesson.adapter.FragmentAdapter;
import com.cyvalia.lesson.adapter.SparkPraResultAdapter;
import com.cyvalia.lesson.fragment.BaseFragment;
import com.cyvalia.lesson.utils.FragmentChoseUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class PracticeActivity extends BaseLoadingActivity {
    ImageView ivSparkPraBack;
    TextView tvSparkPraName;
    Chronometer ctSparkPraTime;
    TextView tvSparkPraNumber;
    NoScrollViewPage nsvpSparkPraContain;
    ImageView ivSparkPraResultClose;
    RecyclerView rvSparkPraResultList;
    TextView tvSparkPraResultTure;
    TextView tvSparkPraResultError;
    LinearLayout llPraResultErrorList;
    TextView tvPraResultClose;
    RelativeLayout rlSparkPraResult;
    ImageView ivSparkPraNext;
    ImageView ivSparkPraLast;

    @Override
    public int onBindLayout() {
        return R.layout.activity_practice;
    }


    /**
     * Set in initData from the "moduleCode" extra; onDestroy reads it for the usage report and
     * skips reporting while it is null.
     */
    QueryTemplateOut out;
    String outTitle;


    @Override
    public void initView() {
        // Hides the system bars for a full-screen page; the dialog dismiss listener in
        // sumbitResult re-applies these same settings.
        ImmersionBar.with(this)
                .fullScreen(true)
                .hideBar(BarHide.FLAG_HIDE_BAR)
                .init();
        // initData and the request callbacks use this field for toasts and views, so it must be
        // assigned here before data loading starts.
        context = this;

        ivSparkPraBack = findViewById(R.id.ivSparkPraBack);
        tvSparkPraName = findViewById(R.id.tvSparkPraName);
        ctSparkPraTime = findViewById(R.id.ctSparkPraTime);
        tvSparkPraNumber = findViewById(R.id.tvSparkPraNumber);
        nsvpSparkPraContain = findViewById(R.id.nsvpSparkPraContain);

        ivSparkPraResultClose = findViewById(R.id.ivSparkPraResultClose);
        rvSparkPraResultList = findViewById(R.id.rvSparkPraResultList);
        tvSparkPraResultTure = findViewById(R.id.tvSparkPraResultTure);
        tvSparkPraResultError = findViewById(R.id.tvSparkPraResultError);
        rlSparkPraResult = findViewById(R.id.rlSparkPraResult);
        llPraResultErrorList = findViewById(R.id.llPraResultErrorList);
        tvPraResultClose=findViewById(R.id.tvPraResultClose);
        ivSparkPraNext = findViewById(R.id.ivSparkPraNext);
        ivSparkPraLast = findViewById(R.id.ivSparkPraLast);


        setListener();
    }

    private Context context;
    private FragmentAdapter adapter;
    private List<BaseFragment> fragmentList;
    private List<Question> questionsList;
    private SparkPraResultAdapter resultAdapter;
    private List<TemplateOutList> outList;
    private lelCommonRequest request;
    private Gson gson;

    /**
     * Stops with a data-error toast when the extra or its list is null; an empty list returns
     * quietly further down without sending any request.
     */
    @Override
    public void initData() {

        //获取数据
        out = (QueryTemplateOut) getIntent().getSerializableExtra("moduleCode");
        if (out == null) {
            ToastLepUtils.showShort(context, getString(com.cyvalia.common.R.string.msg_data_error));
            return;
        }
        outList = out.getList();
        if (outList == null) {
            ToastLepUtils.showShort(context, getString(com.cyvalia.common.R.string.msg_data_error));
            return;
        }
        // Swiping is turned off so pages change only through the buttons, which keeps the
        // positions field and the counter in step with the visible page.
        nsvpSparkPraContain.setNoScroll(true);
        //初始化请求引擎
        request = lelCommonRequest.getInstance();
        //json解析辅助工具
        gson = new Gson();
        //题目的集合
        questionsList = new ArrayList<>();
        //题目碎片的集合
        fragmentList = new ArrayList<>();
        //获取题目详情需要的参数（题目编号集合）
        List<String> quesetionCodes = new ArrayList<>();
        if (outList == null || outList.size() == 0) {
            return;
        }
        // Question numbers are sent in the same order as the template list; the response array
        // order then decides page order.
        for (int i = 0; i < outList.size(); i++) {
            quesetionCodes.add(outList.get(i).getQuestionNum());
        }

        getQuestionContents(quesetionCodes);


    }

    /**
     * Both the back arrow and the result-close text end the activity, and onDestroy then sends the
     * usage report.
     */
    private void setListener() {
        //返回
        ivSparkPraBack.setOnClickListener(v -> {
            finish();
        });
        //关闭
        tvPraResultClose.setOnClickListener(v->{
            finish();
        });
        //下一题
        ivSparkPraNext.setOnClickListener(v -> {
            nextQuestion();
        });
        //上一题
        ivSparkPraLast.setOnClickListener(v -> {
            previousQuestion();
        });

        //关闭结果页面 查看解析
        ivSparkPraResultClose.setOnClickListener(v -> {
            // Hiding the overlay leaves the pager underneath usable again, so answers can be
            // reviewed after scoring.
            rlSparkPraResult.setVisibility(View.GONE);
        });
        //拦截点击，避免穿透到下层页面
        rlSparkPraResult.setOnClickListener(v -> {

        });

    }

    /**
     * 获取题目的详情内容
     */
    private void getQuestionContents(List<String> quesetionCodes) {
        try {

            showLoading();
            // The body is the common token parameters with a "data" object holding
            // "questionNumbers", then serialized to a JSON string for upLoadData.
            JSONObject upObj = StringTUtils.OuterParametersTokenFast(context);
            JSONObject datObj = new JSONObject();
            datObj.put("questionNumbers", quesetionCodes);
            upObj.put("data", datObj);
            String contents = new Gson().toJson(upObj);
            request.upLoadData(contents, lelConsts.GETALLBOOKWORKINFOS, "", new lelCommonRequestCallback<String>() {
                @Override
                public void onRequsetResultUI() {
                    // Runs on the UI thread when the request finishes, so the loading view is
                    // cleared whichever outcome callback follows.
                    hideLoading();

                }

                @Override
                public void onSuccess(String s) throws JSONException {
                    if (!TextUtils.isEmpty(s)) {
                        // When AppUtils.isResultSuess returns true for the body, a data-error
                        // toast shows and nothing is parsed.
                        if (AppUtils.isResultSuess(s)) {
                            ToastLepUtils.showShort(context, getString(com.cyvalia.common.R.string.msg_data_error));
                            return;
                        }

                        org.json.JSONObject obj = new org.json.JSONObject(s);
                        JSONArray arr = obj.getJSONArray("QuestionOutList");
                        for (int i = 0; i < arr.length(); i++) {
                            org.json.JSONObject object = arr.getJSONObject(i);
                            Question question = gson.fromJson(object.toString(), Question.class);
                            // Only the response's first item can get the first-audio flag, and
                            // only when it has an audio URL.
                            if (i == 0 && !TextUtils.isEmpty(question.getAudioUrl())) {
                                question.setFirstAudio(true);
                            }
                            // A question whose template and type give no fragment is dropped from
                            // both lists together, so index i in fragmentList always belongs to
                            // index i in questionsList.
                            BaseFragment fragment = FragmentChoseUtils.getPicsFragment(question.getQuestionTemplate(), question.getQuestionType());
                            if (fragment != null) {
                                fragmentList.add(fragment);
                                questionsList.add(question);
                            }
                        }

                        // setViewShow returns early when every question was dropped, which leaves
                        // the timer stopped and the pager empty.
                        setViewShow();

                    }
                }

                @Override
                public void onFailures(Exception e) {
                    ToastLepUtils.showShort(context, "请求超时");
                }

                @Override
                public void onError(String s) {
                    StringTUtils.requestBackLogShow(context, s);
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    /**
     * 设置页面显示相关数据
     */
    private void setViewShow() {
        // Starting the chronometer from the current elapsed time makes it count up from zero when
        // the questions arrive.
        if (questionsList.size() == 0) {
            return;
        }
        //开始计时
        ctSparkPraTime.setBase(SystemClock.elapsedRealtime());
        ctSparkPraTime.start();

        //显示标题相关
        showTitle(0);

        //适配器
        adapter = new FragmentAdapter(getSupportFragmentManager(), fragmentList, questionsList);
        // Keeping every other page offscreen-alive stops the pager from discarding question
        // fragments, so each fragment's detail is still there when sumbitResult reads it. With 5
        // questions the limit is 4.
        nsvpSparkPraContain.setOffscreenPageLimit(questionsList.size()-1);
        nsvpSparkPraContain.setAdapter(adapter);
        nsvpSparkPraContain.setCurrentItem(positions, true);
    }


    /**
     * 上一个
     */
    private void previousQuestion() {
        // With zero or one question there is no earlier page; at index 0 the button does nothing.
        if (questionsList.size() <= 1) {
            return;
        }

        if (positions != 0) {
            positions--;

            nsvpSparkPraContain.setCurrentItem(positions, true);
            showTitle(positions);
        }
    }

    /**
     * 下一个
     */
    private void nextQuestion() {
        if (questionsList.size() == 0) {
            return;
        }

        // Submission is reached only from the last page, which with a single question is the
        // first page.
        if (questionsList.size() >= 1) {
            if (positions != questionsList.size() - 1) {
                positions++;

                nsvpSparkPraContain.setCurrentItem(positions, true);

                showTitle(positions);
            } else {
                //提交逻辑
                sumbitResult();
            }
        }

    }

    /**
     * 提交结果
     */
    private void sumbitResult() {
        // Builds one result row per question, or one per sub-item when the detail has a result
        // list. Each sub-result of -1 or 0 counts as wrong and any other value as right. The first
        // question index holding a -1 is kept for the cancel path.
        List<WorkQuestionDetail> detailList = new ArrayList<>();
        int ture = 0;
        int error = 0;
        int firdifindex = -1;
        for (int i = 0; i < fragmentList.size(); i++) {
            WorkQuestionDetail detail = fragmentList.get(i).detail;
            // Sub-item rows are new objects labelled "question - item": the second sub-item of the
            // third question becomes "3 - 2", with its right answer taken from the same index of
            // the answer list when one exists.
            if (detail.getListResult() != null) {//处理多选题和选词填空在这里

                for (int j = 0; j < detail.getListResult().size(); j++) {

                    int subResult = detail.getListResult().get(j);
                    if (subResult == -1) {
                        ++error;
                        if (firdifindex < 0) {
                            firdifindex = i;
                        }

                    } else if (subResult == 0) {
                        ++error;
                    } else {
                        ++ture;
                    }
                    WorkQuestionDetail detailChug = new WorkQuestionDetail();
                    detailChug.setIndex(i);
                    detailChug.setSubResult(subResult);
                    detailChug.setQuestionNum(detail.getQuestionNum());
                    detailChug.setQuestionType(detail.getOptionKeyType());
                    detailChug.setQuestionNuber((i + 1) + " - " + (j + 1));

                    if (detail.getRightAnswerList() != null) {
                        detailChug.setRightAnswer(detail.getRightAnswerList().get(j));
                    }
                    detailList.add(detailChug);

                }

            } else {
                if (detail.getSubResult() == -1) {
                    ++error;
                    if (firdifindex < 0) {
                        firdifindex = i;
                    }
                } else if (detail.getSubResult() == 0) {
                    ++error;
                } else {
                    ++ture;
                }
                // Single-answer questions reuse the fragment's own detail object and are labelled
                // with the 1-based number alone, such as "3".
                detail.setQuestionNuber((i + 1) + "");
                detailList.add(detail);
            }
        }
        final int finalTure = ture;
        final int finalError = error;
        final int finalFirdifindex = firdifindex;
        // Confirming shows the counts and fills both result views. Cancelling jumps to the first
        // question with a -1 result, if any, and updates positions so later button presses
        // continue from there.
        CommomDialogText dialogText = new CommomDialogText(context, com.cyvalia.common.R.style.dialog, getString(com.cyvalia.common.R.string.msg_dialog_content_commit), (dialog, confirm) -> {
            dialog.dismiss();
            if (confirm) {
                tvSparkPraResultTure.setText(finalTure + "");
                tvSparkPraResultError.setText(finalError + "");
                //设置结果答案页面的显示
                setAnswerListAdapter(detailList);

                //设置错误题目显示
                creatQueAnser(detailList);

            } else if (finalFirdifindex >= 0) {
                nsvpSparkPraContain.setCurrentItem(finalFirdifindex);
                positions = finalFirdifindex;
                showTitle(finalFirdifindex);
            }

        });
        // Restores the full-screen, hidden-bar state from initView after the dialog goes away,
        // whichever button closed it.
        dialogText.setOnDismissListener(dialog -> {
            ImmersionBar.with(this)
                    .fullScreen(true)
                    .hideBar(BarHide.FLAG_HIDE_BAR)
                    .init();
        });
        dialogText.show();


    }

    /*
     * 设置错误题目所在
     * */
    private void creatQueAnser(List<WorkQuestionDetail> detailList) {
        // Clearing first lets repeated submissions rebuild the list without stacking old rows.
        llPraResultErrorList.removeAllViews();
        for (WorkQuestionDetail detail :
                detailList) {
            // Only rows whose sub-result is exactly 1 are skipped; every other value, including -1
            // and 0, gets a row.
            if (detail.getSubResult() == 1) {
                continue;
            }
            TextView textView = new TextView(context);
            textView.setTextColor(Color.parseColor("#333333"));
            textView.setTextSize(12);
            // Each row is HTML: the number between the di/ti strings, the processed question text
            // and a line break when text exists, then the right answer in orange, followed by the
            // answer text when there is any.
            textView.setText(Html.fromHtml(getString(R.string.di)
                    + detail.getQuestionNuber()
                    + getString(R.string.ti)
                    + (TextUtils.isEmpty(detail.getQuestionText())
                    ? ""
                    : FragmentChoseUtils.ReplaceStringes(detail.getQuestionText()) + "<br />&emsp &emsp &emsp")
                    + "<font color='#fe6a41'>"
                    + detail.getRightAnswer()
                    + "</font>"
                    + (TextUtils.isEmpty(detail.getRightAnswerText())
                    ? ""
                    : (" " + detail.getRightAnswerText()))));
            textView.setPadding(0, (int) getResources().getDimension(com.cyvalia.common.R.dimen.dp_8), 0, 0);
            llPraResultErrorList.addView(textView);
        }

    }

    /**
     * The grid adapter is created once with 9 columns; later submissions only swap in the new
     * rows.
     */
    private void setAnswerListAdapter(List<WorkQuestionDetail> detailList) {
        rlSparkPraResult.setVisibility(View.VISIBLE);
        if (resultAdapter == null) {
            resultAdapter = new SparkPraResultAdapter(R.layout.sparkpraresult_item, detailList);
            GridLayoutManager manager = new GridLayoutManager(context, 9);
            rvSparkPraResultList.setLayoutManager(manager);
            rvSparkPraResultList.setAdapter(resultAdapter);

        } else {
            resultAdapter.setNewData(detailList);
        }

    }

    /**
     * Zero-based index of the visible page, changed only by the navigation buttons and the cancel
     * path of the submit dialog.
     */
    private int positions = 0;

    private void showTitle(int position) {
        // The counter is built from the positions field: positions 2 with 5 questions shows "3/5".
        tvSparkPraNumber.setText((positions + 1) + "/" + questionsList.size());
    }

    /**
     * Created during construction with this activity, so its create time marks roughly when the
     * page opened; onDestroy sends it as the start time.
     */
    UploadUtil uploadUtil = UploadUtilKt.createUploadUtil(this);
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (out == null) {
            return;
        }
        // 行为记录上报
        uploadUtil.upLoad(
                1,
                out.getBook() == null ? 0L : out.getBook().getBookId(),
                out.getModuleCode(),
                out.getTemplateCode(),
                null,
                uploadUtil.getCreateTime(),
                System.currentTimeMillis());
    }
}
