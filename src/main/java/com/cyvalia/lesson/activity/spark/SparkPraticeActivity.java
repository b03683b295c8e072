/*
 * Runs a timed practice session. The launching intent supplies question stubs, and their numbers
 * are sent in one request that returns the full questions. Each returned question whose template
 * maps to a fragment becomes a page that cannot be swiped. The previous and next buttons move a
 * shared page index, which also drives the title and the "n/total" counter, and moving past the
 * last page starts scoring. Scoring reads each fragment's answer detail and counts right items
 * against wrong or unanswered ones. After the user confirms, a result overlay shows a per-item
 * grid and the correct answers and the learning record is uploaded; declining jumps back to the
 * first wrong page.
 */
package com.cyvalia.lesson.activity.spark;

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
import com.cyvalia.api.entity.sInterface.QuestionInterface;
import com.cyvalia.common.dialog.CommomDialogText;
import com.cyvalia.common.lepBase.BaseLoadingActivity;
import com.cyvalia.common.lepRequest.common.lelConsts;
import com.cyvalia.common.lepRequest.request.lelCommonRequest;
import com.cyvalia.common.lepRequest.request.lelCommonRequestCallback;
import com.cyvalia.common.util.AppUtils;
import com.cyvalia.common.util.StringTUtils;
import com.cyvalia.common.util.ToastLepUtils;
import com.cyvalia.common.util.spark.UploadUtilKt;
import com.cyvalia.common.view.NoScrollViewPage;
import com.cyvalia.lesson.R;
import com.cyvalia.lesson.adapter.spark.SparkPraResultAdapter;
import com.cyvalia.lesson.fragment.BaseFragment;
import com.cyvalia.lesson.fragment.fragmentAdapter;
import com.cyvalia.lesson.utils.FragmentChoseUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class SparkPraticeActivity extends BaseLoadingActivity {
    ImageView ivSparkPraBack, ivSparkPraLast, ivSparkPraNext, ivSparkPraResultClose;
    TextView tvSparkPraName, tvSparkPraNumber, tvSparkPraResultTure, tvSparkPraResultError, tvPraResultClose;
    Chronometer ctSparkPraTime;
    NoScrollViewPage nsvpSparkPraContain;
    RelativeLayout rlSparkPraResult;
    RecyclerView rvSparkPraResultList;
    LinearLayout llPraResultErrorList;
    private Context context;
    private fragmentAdapter adapter;
    private List<Question> questionsList = new ArrayList<>(); //问题列表
    /**
     * Filled in step with questionsList, so index i of each list refers to the same question;
     * sumbitResult walks this list and reads each fragment's detail.
     */
    private List<BaseFragment> fragmentList;
    private lelCommonRequest request;
    private Gson gson;
    /**
     * Index of the page being shown; navigation, the counter in showTitle and the jump back after
     * a declined submit all read or write it.
     */
    private int positions = 0;
    private SparkPraResultAdapter resultAdapter;
    /**
     * Launch extras kept for the title and for the learning-record upload after a confirmed
     * submit; bookId falls back to 0 when the extra is absent.
     */
    String outTitle;
    long bookId;
    String moduleCode;
    @Override
    public int onBindLayout() {
        return R.layout.activity_spark_pratice;
    }

    @Override
    public void initView() {
        context = this;
        ivSparkPraBack = findViewById(R.id.ivSparkPraBack);
        tvSparkPraName = findViewById(R.id.tvSparkPraName);
        ctSparkPraTime = findViewById(R.id.ctSparkPraTime);
        tvSparkPraNumber = findViewById(R.id.tvSparkPraNumber);
        nsvpSparkPraContain = findViewById(R.id.nsvpSparkPraContain);
        ivSparkPraLast = findViewById(R.id.ivSparkPraLast);
        ivSparkPraNext = findViewById(R.id.ivSparkPraNext);
        ivSparkPraResultClose = findViewById(R.id.ivSparkPraResultClose);
        rvSparkPraResultList = findViewById(R.id.rvSparkPraResultList);
        rlSparkPraResult = findViewById(R.id.rlSparkPraResult);
        tvSparkPraResultTure = findViewById(R.id.tvSparkPraResultTure);
        tvSparkPraResultError = findViewById(R.id.tvSparkPraResultError);
        llPraResultErrorList = findViewById(R.id.llPraResultErrorList);
        tvPraResultClose = findViewById(R.id.tvPraResultClose);
        setListener();
        //设置全屏显示
        ImmersionBar.with(this).fullScreen(true).hideBar(BarHide.FLAG_HIDE_BAR).init();
    }

    @Override
    public void initData() {
        // This local list hides the questionsList field and holds only the stubs whose question
        // numbers are used to fetch full questions; the unchecked cast assumes the extra was
        // stored as a list of QuestionInterface.
        List<QuestionInterface> questionsList = (List<QuestionInterface>) getIntent().getSerializableExtra("TemplateOutData");
        if (questionsList != null && !questionsList.isEmpty()) {
            outTitle = getIntent().getStringExtra("title");
            bookId = getIntent().getLongExtra("bookId", 0);
            moduleCode = getIntent().getStringExtra("moduleCode");
        } else {
            // On this early return the field questionsList keeps its empty initial list, so the
            // size guards in nextQuestion and previousQuestion make both buttons do nothing.
            ToastLepUtils.showShort(context, getString(com.cyvalia.common.R.string.msg_data_error));
            return;
        }
        tvSparkPraName.setText(outTitle);
        request = lelCommonRequest.getInstance();
        gson = new Gson();
        this.questionsList = new ArrayList<>();
        fragmentList = new ArrayList<>();
        List<String> questionNumberList = new ArrayList<>();
        if (questionsList.size() != 0) {
            for(int i = 0; i < questionsList.size(); i++){
                questionNumberList.add(questionsList.get(i).getQuestionNum());
            }
            // With swiping off, the page changes only through the buttons, which keeps positions
            // in step with the visible page.
            nsvpSparkPraContain.setNoScroll(true);
            getQuestionContents(questionNumberList);
        }
    }

    private void setListener() {
        //关闭页面
        ivSparkPraBack.setOnClickListener(v -> {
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
        //关闭结果弹框
        ivSparkPraResultClose.setOnClickListener(v -> {
            rlSparkPraResult.setVisibility(View.GONE);
        });
        //结果弹框屏蔽点击穿透
        rlSparkPraResult.setOnClickListener(v -> {

        });
        //关闭当前页面
        tvPraResultClose.setOnClickListener(v -> {
            finish();
        });
    }

    /**
     * 获取问题数据
     *
     * @param questionNumberList
     */
    private void getQuestionContents(List<String> questionNumberList) {
        try {
            showLoading();
            // The body is the shared token parameters plus a data object holding the number list,
            // e.g. {"data": {"questionNumbers": ["a", "b"]}}, serialized with Gson.
            JSONObject outJsonObject = StringTUtils.OuterParametersTokenFast(context);
            JSONObject object = new JSONObject();
            object.put("questionNumbers", questionNumberList);
            outJsonObject.put("data", object);
            String requestOutData = new Gson().toJson(outJsonObject);
            request.upLoadData(requestOutData, lelConsts.GETALLBOOKWORKINFOS, "", new lelCommonRequestCallback<String>() {
                @Override
                public void onRequsetResultUI() {
                    // Hides the loading view that showLoading put up before the request.
                    dismissLoading();
                }

                @Override
                public void onSuccess(String s) throws JSONException {
                    // An empty body is ignored without a message; when AppUtils.isResultSuess
                    // returns true, only the data-error toast appears and no pages are built.
                    if (!TextUtils.isEmpty(s)) {
                        if (AppUtils.isResultSuess(s)) {
                            ToastLepUtils.showShort(context, getString(com.cyvalia.common.R.string.msg_data_error));
                        } else {
                            org.json.JSONObject jsonObject = new org.json.JSONObject(s);
                            JSONArray questionArray = jsonObject.getJSONArray("QuestionOutList");
                            int length = questionArray.length();
                            for (int i = 0; i < length; i++) {
                                org.json.JSONObject object = questionArray.getJSONObject(i);
                                Question question = gson.fromJson(object.toString(), Question.class);
                                // Only the item at array index 0 can be flagged, and only when it
                                // has an audio URL; if that item is dropped below, no page carries
                                // the flag.
                                if (i == 0 && !TextUtils.isEmpty(question.getAudioUrl())) {
                                    question.setFirstAudio(true);
                                }
                                // A question is kept only when its template is non-empty and
                                // FragmentChoseUtils returns a fragment for it; fragment and
                                // question are appended together, which keeps both lists
                                // index-aligned.
                                if (!TextUtils.isEmpty(question.getQuestionTemplate())) {
                                    BaseFragment fragment = FragmentChoseUtils.getFragment(question.getQuestionTemplate());
                                    if (fragment != null) {
                                        fragmentList.add(fragment);
                                        SparkPraticeActivity.this.questionsList.add(question);
                                    }
                                }
                            }
                            // Runs once, after the whole array is processed; if no item was kept,
                            // setViewShow does nothing and the screen has no pages.
                            setViewShow();
                        }
                    }
                }

                @Override
                public void onFailures(Exception e) {
                    // A failed request only shows a toast, so the lists stay empty and the
                    // navigation buttons stay inert.
                    ToastLepUtils.showShort(context, "请求超时");
                }

                @Override
                public void onError(String errorMessage) {
                    StringTUtils.requestBackLogShow(context, errorMessage);
                }
            });
        } catch (JSONException exception) {
            exception.printStackTrace();
        }
    }

    /**
     * 设置问题关联(问题、时间、标题)
     */
    private void setViewShow() {
        if (questionsList.size() != 0) {
            // Basing the chronometer on the current elapsed-realtime clock makes it count up from
            // 00:00 once the pages are set.
            ctSparkPraTime.setBase(SystemClock.elapsedRealtime());
            ctSparkPraTime.start();//开始计时
            showTitle(0);
            adapter = new fragmentAdapter(getSupportFragmentManager(), fragmentList, questionsList);
            // With N pages, a limit of N - 1 keeps every other page attached while moving between
            // them; e.g. 5 questions give a limit of 4.
            nsvpSparkPraContain.setOffscreenPageLimit(questionsList.size() - 1);
            nsvpSparkPraContain.setAdapter(adapter);
            nsvpSparkPraContain.setCurrentItem(positions,true);
        }
    }

    /**
     * 上一题
     */
    private void previousQuestion() {
        // With one page there is nowhere to go back to, and on page 0 nothing happens, so
        // positions never drops below 0.
        if (questionsList.size() <= 1) return;
        if (positions != 0) {
            positions -= 1;
            nsvpSparkPraContain.setCurrentItem(positions,true);
            showTitle(positions);
        }
    }

    /**
     * 下一题
     */
    private void nextQuestion() {
        if (questionsList.size() == 0) return;
        // A lone page, like the last of several, submits instead of advancing; e.g. with 3 pages,
        // positions 0 or 1 advances and positions 2 calls sumbitResult.
        if (questionsList.size() == 1) {
            sumbitResult();
        } else {
            if(positions != questionsList.size() - 1){
                positions += 1;
                nsvpSparkPraContain.setCurrentItem(positions,true);
                showTitle(positions);
            }else{
                sumbitResult();
            }
        }
    }

    /**
     * 页面结果提交
     */
    private void sumbitResult() {
        // Each fragment adds either one item per entry of its detail's listResult or one item from
        // its subResult. A result of -1 is wrong, 0 is unanswered and anything else is right, and
        // unanswered items also add to errorCount.
        int rightCount = 0;
        int errorCount = 0;
        // Holds a fragment index, not an item index; unanswered items never set it, so a session
        // with only blanks has no page to jump back to.
        int firstErrorPosition = -1;
        List<WorkQuestionDetail> newDetails = new ArrayList<>();
        for (int i = 0; i < fragmentList.size(); i++) {
            WorkQuestionDetail detail = fragmentList.get(i).detail;
            List<Integer> listResult = detail.getListResult();

            if (listResult != null) {
                for (int j = 0; j < listResult.size(); j++) {
                    WorkQuestionDetail newDetail = new WorkQuestionDetail();
                    Integer result = listResult.get(j);
                    // The comparison unboxes the entry, so each listResult entry must be non-null.
                    if (result == -1) {
                        //答错
                        if (firstErrorPosition < 0) {
                            firstErrorPosition = i;
                        }
                        errorCount += 1;
                    } else if (result == 0) {
                        //未答
                        errorCount += 1;
                    } else {
                        //答对
                        rightCount += 1;
                    }
                    newDetail.setIndex(i);
                    newDetail.setSubResult(result);
                    newDetail.setQuestionNum(detail.getQuestionNum());
                    newDetail.setQuestionType(detail.getOptionKeyType());
                    // The label joins a 1-based page number and item number; the second item of
                    // the third page (i = 2, j = 1) becomes "3 - 2".
                    newDetail.setQuestionNuber((i + 1) + " - " + (j + 1));
                    // The right-answer list is read at the same j, so it needs at least as many
                    // entries as listResult.
                    if (detail.getRightAnswerList() != null) {
                        List<String> rightAnserList = detail.getRightAnswerList();
                        newDetail.setRightAnswer(rightAnserList.get(j));
                    }
                    newDetails.add(newDetail);
                }
            } else {
                // Unboxed like the list entries above, so this detail needs a non-null subResult;
                // the detail object itself, not a copy, is then labelled and added.
                Integer subResult = detail.getSubResult();
                if (subResult == -1) {
                    //答错
                    if (firstErrorPosition < 0) {
                        firstErrorPosition = i;
                    }
                    errorCount += 1;
                } else if (subResult == 0) {
                    //未答
                    errorCount += 1;
                } else {
                    //答对
                    rightCount += 1;
                }
                detail.setQuestionNuber("" + (i + 1));
                newDetails.add(detail);
            }

        }
        // Copied into effectively final locals so the dialog lambda can capture them.
        int finalFirstErrorPosition = firstErrorPosition;
        int finalRightCount = rightCount;
        int finalErrorCount = errorCount;
        CommomDialogText commomDialogText = new CommomDialogText(context, com.cyvalia.common.R.style.dialog, getString(com.cyvalia.common.R.string.msg_dialog_content_commit), (dialog, confirm) -> {
            dialog.dismiss();
            // Confirming shows the totals, fills the grid and the answer list from the same items
            // and uploads the learning record for bookId and moduleCode; cancelling moves to the
            // first wrong page, or stays put when none was wrong.
            if (confirm) {
                tvSparkPraResultTure.setText(finalRightCount + "");
                tvSparkPraResultError.setText(finalErrorCount + "");
                setAnswerListAdapter(newDetails);
                creatQueAnser(newDetails);
                UploadUtilKt.upLoadLearn(context, bookId, moduleCode, null );
            } else if (finalFirstErrorPosition >= 0) {
                //定位到第一个错误的地方
                nsvpSparkPraContain.setCurrentItem(finalFirstErrorPosition);
                positions = finalFirstErrorPosition;
                showTitle(finalFirstErrorPosition);
            }
        });
        //设置dialog消失置后的回调，沉浸式
        commomDialogText.setOnDismissListener(dialog -> {
            ImmersionBar.with(this).fullScreen(true).hideBar(BarHide.FLAG_HIDE_BAR).init();
        });
        commomDialogText.show();
    }

    /**
     * 搭建问题答案显示
     *
     * @param newDetails
     */
    private void creatQueAnser(List<WorkQuestionDetail> newDetails) {
        // Old rows are removed first so that a repeated submit does not stack a second answer
        // list.
        llPraResultErrorList.removeAllViews();
        for (WorkQuestionDetail detail :
                newDetails) {
            TextView textView = new TextView(context);
            textView.setTextColor(Color.parseColor("#333333"));
            textView.setTextSize(12);
            // Each row reads like "第3 - 2题：" followed by the right answer in orange.
            textView.setText(Html.fromHtml("第" + detail.getQuestionNuber() + "题：" + "<font color='#fe6a41'>" + detail.getRightAnswer() + "</font>"));
            // The dp resource is converted to pixels and truncated to an int for the top padding
            // that spaces the rows.
            int top = (int) getResources().getDimension(com.cyvalia.common.R.dimen.dp_8);
            textView.setPadding(0, top, 0, 0);
            llPraResultErrorList.addView(textView);
        }
    }

    /**
     * 结果弹框适配器添加
     *
     * @param list
     */
    private void setAnswerListAdapter(List<WorkQuestionDetail> list) {
        rlSparkPraResult.setVisibility(View.VISIBLE);
        // The adapter and its 9-column grid are created on the first confirmed submit only; later
        // submits pass the new list to the existing adapter.
        if (resultAdapter == null) {
            resultAdapter = new SparkPraResultAdapter(R.layout.sparkpraresult_item, list);
            GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 9);
            rvSparkPraResultList.setLayoutManager(gridLayoutManager);
            rvSparkPraResultList.setAdapter(resultAdapter);
        } else {
            resultAdapter.setNewData(list);
        }
    }

    /**
     * 标题更新显示
     *
     * @param position
     */
    private void showTitle(int position) {
        // position must be a valid index into questionsList.
        Question question = questionsList.get(position);
        String questionTitle = question.getQuestionTitle();
        if (!TextUtils.isEmpty(questionTitle)) {
            tvSparkPraName.setText(questionTitle);
        } else {
            tvSparkPraName.setText("");
        }
        // The counter reads the positions field, not the argument, so callers set positions first;
        // e.g. positions 2 with 5 questions shows "3/5".
        tvSparkPraNumber.setText((positions + 1) + "/" + questionsList.size());
    }

    /**
     * 添加公用loadingView
     */
    @Override
    public boolean addLottieLoading() {
        return true;
    }
}
