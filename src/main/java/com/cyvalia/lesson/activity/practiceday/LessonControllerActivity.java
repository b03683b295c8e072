/*
 * Loads a set of questions, turns each into a page fragment, and lets the user step through them
 * in a pager that cannot be swiped, with a title, a timer, a page counter and a strip of progress
 * circles. The source of the questions is chosen by the LessonIntoData in the launching intent:
 * homework by work id, one question by number, a content id, or a list of numbers. Each loader
 * appends to questionsList and fragmentList together, so index i means the same question in both
 * lists and in the pager. The shared field positions holds the current page, and every navigation
 * path updates it and then rebuilds the progress strip. On submit, each fragment's detail is
 * gathered into answeList and an accuracy rate is computed; the results are then sent as homework
 * or as a batch practice result, and the batch path ends in a grade dialog and a share screen.
 */
package com.cyvalia.lesson.activity.practiceday;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.cyvalia.api.entity.lesson.LessonIntoData;
import com.cyvalia.api.entity.lesson.MyLesson;
import com.cyvalia.api.entity.lesson.Question;
import com.cyvalia.api.entity.lesson.WorkErrorDetail;
import com.cyvalia.api.entity.lesson.WorkErrorSaveDetail;
import com.cyvalia.api.entity.lesson.WorkQuestionDetail;
import com.cyvalia.api.entity.lesson.WorkSaveDetail;
import com.cyvalia.api.entity.share.PracticeShareData;
import com.cyvalia.common.app.ConfigApplication;
import com.cyvalia.common.dialog.ComDialogGrade;
import com.cyvalia.common.dialog.CommomDialogText;
import com.cyvalia.common.lepRequest.common.lelConsts;
import com.cyvalia.common.lepRequest.data.RequestCommData;
import com.cyvalia.common.lepRequest.request.lelCommonRequest;
import com.cyvalia.common.lepRequest.request.lelCommonRequestCallback;
import com.cyvalia.common.mvp.BaseActivity;
import com.cyvalia.common.tool.audio.AudioPlayBackground;
import com.cyvalia.common.tool.play.ComDialogPlayGuide;
import com.cyvalia.common.tool.upload.UploadLearn;
import com.cyvalia.common.util.AppUtils;
import com.cyvalia.common.util.StringTUtils;
import com.cyvalia.common.util.ToastLepUtils;
import com.cyvalia.common.util.report.ReportReadInfo;
import com.cyvalia.common.util.sp.SharedPrefStuUtils;
import com.cyvalia.common.view.NoScrollViewPage;
import com.cyvalia.lesson.R;
import com.cyvalia.lesson.adapter.FragmentAdapter;
import com.cyvalia.lesson.fragment.BaseFragment;
import com.cyvalia.lesson.utils.FragmentChoseUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 题目加载页面
 */
public class LessonControllerActivity extends BaseActivity {

    RecyclerView rvProgress;
    ImageView ivLessonBack;
    TextView ctHWTitle;
    LinearLayout showTitle;
    NoScrollViewPage fragmentContainer;
    ImageView ivNext;
    ImageView ivPrevious;
    Chronometer ctHWTime;
    TextView tvPageShow;
    RelativeLayout rlShowGuide;
    RelativeLayout rlContentMid;
    ImageView ivQuestionImageShow;
    TextView tvCantPlay;
    ImageView ivLessonControllerBg;
    private Context context;
    private FragmentAdapter adapter;
    /**
     * Filled by sumbitResult from each fragment's detail in page order. It is cleared at the start
     * of every submit, after a successful homework submit, and when a dialog is cancelled, so it
     * only holds a complete answer set just after sumbitResult has run.
     */
    private List<WorkQuestionDetail> answeList;// 提交结果
    private List<Question> questionsList;
    private MyLesson workS; // 作业对象
    private UploadLearn uploadLearn;
    private LessonIntoData lessonData;
    private ProgressAdapter progressAdapter;
    private lelCommonRequest request;
    private List<BaseFragment> fragmentList;
    /**
     * Zero-based index of the visible page. Every screen that changes it also writes tvPageShow as
     * positions + 1, so index 0 shows "1/N".
     */
    private int positions = 0;
    /**
     * Whole-number percentage from 0 to 100, set only in sumbitResult and read by the grade dialog
     * and the share data.
     */
    private int accuracyRate = 0;
    private Gson gson;
    /**
     * Result code 3, returned to the caller only after a homework submit succeeds.
     */
    private int RESULT_PRAWORK = 3;
    /**
     * Rebuilt from the fragments' detail fields on each initProgressAdapter call. It is an
     * ArrayList because the adapter constructor cast needs one.
     */
    private List<WorkQuestionDetail> detailList;
    /**
     * Taken from lessonData for homework and sent back unchanged as "indexMark" so the caller can
     * find the item that was submitted.
     */
    private int index = 1;
    private AudioPlayBackground bgPlay;
    /**
     * Start and end times of the session as millisecond strings. The start is set in initView and
     * the end in onDestroy, and both go into the learning upload.
     */
    private String learnStar;
    private String learnEnd;

    private ComDialogPlayGuide comDialogPlayGuide;


    /**
     * Uses a 500 dp design width on screens where ConfigApplication reports the 34:25 ratio, and
     * the base activity's value on all other screens.
     */
    @Override
    public float getSizeInDp() {
        if (ConfigApplication.instance.is34_25Rate()) {
            return 500f;
        }
        return super.getSizeInDp();
    }

    @Override
    public int onBindLayout() {
        return R.layout.activity_lesson_controller;
    }

    /**
     * Runs before initData. Every branch below dereferences lessonData, so the
     * "LESSONCONTROLLERDATA" extra must be present.
     */
    @Override
    public void initView() {
        context = this;
        rvProgress = (RecyclerView) findViewById(R.id.rvProgress);
        ivLessonBack = (ImageView) findViewById(R.id.ivLessonBack);
        ctHWTitle = (TextView) findViewById(R.id.ctHWTitle);
        showTitle = (LinearLayout) findViewById(R.id.showTitle);
        fragmentContainer = (NoScrollViewPage) findViewById(R.id.fragment_container);
        ivNext = (ImageView) findViewById(R.id.ivNext);
        ivPrevious = (ImageView) findViewById(R.id.ivPrevious);
        ctHWTime = (Chronometer) findViewById(R.id.ctHWTime);
        tvPageShow = (TextView) findViewById(R.id.tvPageShow);
        rlShowGuide = (RelativeLayout) findViewById(R.id.rlShowGuide);
        rlContentMid = (RelativeLayout) findViewById(R.id.rlContentMid);
        ivQuestionImageShow = (ImageView) findViewById(R.id.ivQuestionImageShow);
        tvCantPlay = (TextView) findViewById(R.id.tvCantPlay);
        ivLessonControllerBg = (ImageView) findViewById(R.id.ivLessonControllerBg);
        lessonData = (LessonIntoData) getIntent().getSerializableExtra("LESSONCONTROLLERDATA");
        // Asks for audio permission with an empty callback, so loading goes on whether or not
        // permission is granted.
        clickAudioPermissions(() -> {
        });
        request = lelCommonRequest.getInstance();
        questionsList = new ArrayList<>();
        fragmentList = new ArrayList<>();
        answeList = new ArrayList<>();
        detailList = new ArrayList<>();
        // Only this one book id swaps in a different background image.
        if(String.valueOf(lessonData.getBookId()).equals("4585115981251667")){
            ivLessonControllerBg.setImageResource(R.mipmap.lesson_bg_centerrace);
        }

        // Both the start time and the uploader are created only for a real book id.
        // UplaodLearnLesson checks the same -1 condition, so uploadLearn is never used while it is
        // still null.
        if (lessonData.getBookId() != -1) {
            learnStar = String.valueOf(System.currentTimeMillis());
            uploadLearn = new UploadLearn(request, context);
        }

        bgPlay = new AudioPlayBackground(context);

        gson = new Gson();
        // Paging by swipe is turned off, so the page changes only through the buttons, the
        // progress strip and the dialogs, which all keep positions in step.
        fragmentContainer.setNoScroll(true);

        // Error mode shows the single question carried in lessonData. The previous and next
        // buttons get other images, and the timer, counter and strip are hidden.
        if (lessonData.isError()) {
            ivPrevious.setImageResource(R.mipmap.wodehuida);
            ivNext.setImageResource(R.mipmap.zhengquedaan);
            tvCantPlay.setVisibility(View.VISIBLE);
            ctHWTime.setVisibility(View.GONE);
            tvPageShow.setVisibility(View.GONE);
            rvProgress.setVisibility(View.GONE);
            Question question = lessonData.getQuestion();
            // A missing question returns before setViewShow, so the screen stays empty and is not
            // finished.
            if (question == null) {
                return;
            }
            String templateCode = question.getQuestionTemplate();
            if (!TextUtils.isEmpty(question.getAudioUrl())) {
                question.setFirstAudio(true);
            }

            // A question whose template is empty or maps to no fragment is not added. setViewShow
            // then finds an empty list, shows a toast and finishes.
            if (!TextUtils.isEmpty(templateCode)) {
                BaseFragment fragment = FragmentChoseUtils.getFragment(question.getQuestionTemplate());
                if (fragment != null) {
                    fragmentList.add(fragment);
                    questionsList.add(question);
                }
            }
            setViewShow();
            // Error mode skips the network loaders and the read report below.
            return;
        }

        // intoTyple picks the loader: 0 homework, 1 one question number, 2 content id, 3 a list of
        // numbers. Any other value loads nothing.
        if (lessonData.getIntoTyple() == 0) {
            workS = lessonData.getWorkS();
            if (workS == null) {
                return;
            }
            index = lessonData.getIndex();
            getHomeworkInfomation();
        } else if (lessonData.getIntoTyple() == 1) {
            String questionNum = lessonData.getQuestionNum();
            if (TextUtils.isEmpty(questionNum)) {
                return;
            }
            getQuestionContent(questionNum);
        } else if (lessonData.getIntoTyple() == 2) {
            getBookworkInfomation(lessonData.getContentId());
        } else if (lessonData.getIntoTyple() == 3) {
            List<String> questionNums = lessonData.getQuestionNums();
            if (questionNums == null) {
                return;
            }
            getQuestionContents(questionNums);
        }
        // 阅读都告诉后台
        if (lessonData.getStuas() == 2) {
            // Reached only if no branch above returned early. For example, homework with a null
            // workS returns first and never reports the read.
            ReportReadInformation();
        }
    }

    @Override
    public void initData() {
        // Button listeners are attached here, after initView has bound all the views.
        setListener();

    }

    /**
     * 操作快速答题
     */
    private void initProgressAdapter() {
        // Reads each fragment's current detail, so the circles show the latest results. A null
        // detail is added as-is and skipped by convert.
        detailList.clear();
        for (int i = 0; i < fragmentList.size(); i++) {
            WorkQuestionDetail detail = fragmentList.get(i).detail;
            detailList.add(detail);
        }
        if (progressAdapter != null) {
            progressAdapter = null;
        }
        rvProgress.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        // A new adapter is built on every call, even when one already exists; rebuilding is how
        // the strip refreshes both the results and the highlighted circle.
        progressAdapter = new ProgressAdapter(R.layout.progress_item, (ArrayList<WorkQuestionDetail>) detailList);
        rvProgress.setAdapter(progressAdapter);
        progressAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Tapping a circle jumps straight to that page. The next button shows submit only
                // on the last page, and the strip is then rebuilt to move the highlight.
                if (view.getId() == R.id.rlBg) {
                    positions = position;
                    tvPageShow.setText(positions + 1 + "/" + questionsList.size());
                    fragmentContainer.setCurrentItem(positions, true);
                    showTitle(positions);

                    if (positions != questionsList.size() - 1) {
                        ivNext.setImageResource(R.mipmap.next);
                    } else {
                        ivNext.setImageResource(R.mipmap.submit);
                    }
                    initProgressAdapter();
                }
            }
        });

        // After the fifth page the strip scrolls ahead of the current index. For example,
        // positions 6 scrolls toward item 10 so the upcoming circles stay visible.
        if (positions > 4) {
            rvProgress.smoothScrollToPosition(positions + 4);
        }
    }

    /**
     * 一个或多个练习题
     */
    private void getQuestionContents(List<String> questionNumList) {
        try {
            showLoading();
            // Uses the token-carrying parameter object. Unlike the other loaders, this body is
            // serialized with Gson rather than toString.
            JSONObject objec = StringTUtils.OuterParametersTokenFast(context);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("questionNumbers", questionNumList);
            objec.put("data", jsonObject);
            String jsObjectString = gson.toJson(objec);
            request.upLoadData(jsObjectString, lelConsts.GETALLBOOKWORKINFOS, "", new lelCommonRequestCallback<String>() {
                @Override
                public void onRequsetResultUI() {
                    hideLoading();
                }

                @Override
                public void onSuccess(String string) throws JSONException {
                    if (TextUtils.isEmpty(string)) {
                        return;
                    }

                    // When AppUtils.isResultSuess returns true, the data-error toast is shown and
                    // no questions are added.
                    if (AppUtils.isResultSuess(string)) {
                        ToastLepUtils.showShort(context, getString(com.cyvalia.common.R.string.msg_data_error));
                        return;
                    }
                    org.json.JSONObject jsonObj = new org.json.JSONObject(string);
                    // If the "QuestionOutList" key is missing, getJSONArray throws a JSONException
                    // out of onSuccess before setViewShow runs.
                    JSONArray questionOutLists = jsonObj.getJSONArray("QuestionOutList");
                    int len = questionOutLists.length();
                    for (int i = 0; i < len; i++) {
                        org.json.JSONObject jsonObj1 = questionOutLists.getJSONObject(i);
                        Question question = gson.fromJson(jsonObj1.toString(), Question.class);
                        // Only the first question is marked as first audio, and only when it has
                        // an audio URL.
                        if (i == 0 && !TextUtils.isEmpty(question.getAudioUrl())) {
                            question.setFirstAudio(true);
                        }

                        // Questions with no usable template are dropped from both lists together,
                        // which keeps the page indices aligned. For example, 5 items where item 2
                        // has no template give 4 pages.
                        if (!TextUtils.isEmpty(question.getQuestionTemplate())) {
                            BaseFragment fragment = FragmentChoseUtils.getFragment(question.getQuestionTemplate());
                            if (fragment != null) {
                                fragmentList.add(fragment);
                                questionsList.add(question);
                            }
                        }
                    }
                    // Called even when nothing was added, so an empty result ends in the
                    // data-error toast and finish.
                    setViewShow();
                }

                @Override
                public void onFailures(Exception e) {
                    ToastLepUtils.showShort(context, "\u8bf7\u6c42\u8d85\u65f6");
                }

                @Override
                public void onError(String msg) {
                    StringTUtils.requestBackLogShow(context, msg);
                }
            });
        } catch (JSONException e) {
            // This catch covers only building the request body; errors in parsing the response
            // happen later, inside the callback.
            e.printStackTrace();
        }
    }

    /**
     * 获取课后练习题
     */
    private void getBookworkInfomation(int bookId) {
        try {
            showLoading();
            JSONObject objec = StringTUtils.OuterParametersToken(context);
            JSONObject jsonObject = new JSONObject();
            // The content id from lessonData is sent under the "workSeriesId" key. The response is
            // parsed the same way as in getQuestionContents.
            jsonObject.put("workSeriesId", bookId);
            objec.put("data", jsonObject);
            request.upLoadData(objec.toString(), lelConsts.GETALLBOOKWORKINFO, "", new lelCommonRequestCallback<String>() {
                @Override
                public void onRequsetResultUI() {
                    hideLoading();
                }

                @Override
                public void onSuccess(String string) throws JSONException {
                    if (TextUtils.isEmpty(string)) {
                        return;
                    }
                    if (AppUtils.isResultSuess(string)) {
                        ToastLepUtils.showShort(context, getString(com.cyvalia.common.R.string.msg_data_error));
                        return;
                    }
                    org.json.JSONObject jsonObj = new org.json.JSONObject(string);
                    JSONArray questionOutLists = jsonObj.getJSONArray("QuestionOutList");
                    int len = questionOutLists.length();
                    for (int i = 0; i < len; i++) {
                        org.json.JSONObject jsonObj1 = questionOutLists.getJSONObject(i);
                        Question question = gson.fromJson(jsonObj1.toString(), Question.class);
                        if (i == 0 && !TextUtils.isEmpty(question.getAudioUrl())) {
                            question.setFirstAudio(true);
                        }

                        if (!TextUtils.isEmpty(question.getQuestionTemplate())) {
                            BaseFragment fragment = FragmentChoseUtils.getFragment(question.getQuestionTemplate());
                            if (fragment != null) {
                                fragmentList.add(fragment);
                                questionsList.add(question);
                            }
                        }
                    }
                    setViewShow();
                }

                @Override
                public void onFailures(Exception e) {
                    ToastLepUtils.showShort(context, "\u8bf7\u6c42\u8d85\u65f6");
                }

                @Override
                public void onError(String msg) {
                    StringTUtils.requestBackLogShow(context, msg);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取老师布置的作业
     */

    private void getHomeworkInfomation() {
        try {
            showLoading();
            JSONObject objec = StringTUtils.OuterParametersToken(context);
            JSONObject jsonObject = new JSONObject();
            // workS was checked for null in initView before this call.
            jsonObject.put("workId", workS.getWorkId());
            objec.put("data", jsonObject);
            request.upLoadData(objec.toString(), lelConsts.GETALLHOMEWORKINFO, "", new lelCommonRequestCallback<String>() {
                        @Override
                        public void onRequsetResultUI() {
                            hideLoading();
                        }

                        @Override
                        public void onSuccess(String string) throws JSONException {
                            if (TextUtils.isEmpty(string)) {
                                return;
                            }
                            // In the homework flow the same check shows the no-practice message
                            // instead of the data-error message.
                            if (AppUtils.isResultSuess(string)) {
                                ToastLepUtils.showShort(context, getString(R.string.msg_no_pratice));
                                return;
                            }
                            org.json.JSONObject jsonObj = new org.json.JSONObject(string);
                            JSONArray questionOutLists = jsonObj.getJSONArray("QuestionOutList");
                            int len = questionOutLists.length();
                            for (int i = 0; i < len; i++) {
                                org.json.JSONObject jsonObj1 = questionOutLists.getJSONObject(i);
                                Question question = gson.fromJson(jsonObj1.toString(), Question.class);

                                if (i == 0 && !TextUtils.isEmpty(question.getAudioUrl())) {
                                    question.setFirstAudio(true);
                                }

                                if (!TextUtils.isEmpty(question.getQuestionTemplate())) {
                                    BaseFragment fragment = FragmentChoseUtils.getFragment(question.getQuestionTemplate());
                                    if (fragment != null) {
                                        fragmentList.add(fragment);
                                        questionsList.add(question);
                                    }
                                }
                            }
                            setViewShow();
                        }

                        @Override
                        public void onFailures(Exception e) {
                            ToastLepUtils.showShort(context, "\u8bf7\u6c42\u8d85\u65f6");
                        }

                        @Override
                        public void onError(String msg) {
                            StringTUtils.requestBackLogShow(context, msg);
                        }
                    }
            );
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 从课程标签进入逻辑
     */

    private void getQuestionContent(String questionNums) {
        try {
            // The only loader that uses the tokenless parameter object and the overload with the
            // extra "Common" argument. It gets its callback result as a fastjson JSONObject.
            JSONObject objec = StringTUtils.OuterParameters(context);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("questionNum", questionNums);
            objec.put("data", jsonObject);
            showLoading();
            request.upLoadData(objec.toString(), lelConsts.GET_GLY_QUESTION, new lelCommonRequestCallback<JSONObject>() {
                @Override
                public void onRequsetResultUI() {
                    hideLoading();
                }

                @Override
                public void onSuccess(JSONObject object) throws JSONException {
                    if (null != object) {
                        // Reads a single question from result.QuestionOut. It does not set the
                        // first-audio flag the list loaders set.
                        String item = object.getJSONObject("result").getJSONObject("QuestionOut").toJSONString();
                        Question question = new Gson().fromJson(item, Question.class);

                        if (!TextUtils.isEmpty(question.getQuestionTemplate())) {
                            BaseFragment fragment = FragmentChoseUtils.getFragment(question.getQuestionTemplate());
                            if (fragment != null) {
                                fragmentList.add(fragment);
                                questionsList.add(question);
                            }
                        }
                        setViewShow();
                    }
                }

                @Override
                public void onFailures(Exception e) {
                    // A failure here goes through requestBackLogShow instead of a plain toast.
                    StringTUtils.requestBackLogShow(context, "\u8bf7\u6c42\u8d85\u65f6");
                }

                @Override
                public void onError(String msg) {
                    StringTUtils.requestBackLogShow(context, msg);
                }
            }, "Common");

        } catch (Exception e) {
            // The broad catch also covers any exception thrown while the request is set up.
            e.printStackTrace();
        }
    }

    /**
     * 操作视图
     */
    private void setViewShow() {
        // Needs questionsList and fragmentList to have the same length, because the adapter pairs
        // them by index.
        if (questionsList.size() != 0) {
            // The timer starts when the questions are ready, not when the screen opens.
            // skipPracticeShare reads the elapsed time from it.
            ctHWTime.setBase(SystemClock.elapsedRealtime());
            ctHWTime.start();
            showTitle(0);

            // With one question the next button means submit, except in error mode, where it keeps
            // its error-mode image.
            if (questionsList.size() == 1) {
                if (!lessonData.isError()) {
                    ivNext.setImageResource(R.mipmap.submit);
                }
            } else {
                ivNext.setImageResource(R.mipmap.next);
            }

            tvPageShow.setText(positions + 1 + "/" + questionsList.size());
            adapter = new FragmentAdapter<>(getSupportFragmentManager(), fragmentList, questionsList);
            // The offscreen limit is N - 1, so every fragment stays alive and keeps its detail
            // while the user moves around. sumbitResult depends on this when it reads each
            // fragment's detail.
            fragmentContainer.setOffscreenPageLimit(questionsList.size() - 1);
            fragmentContainer.setAdapter(adapter);
            fragmentContainer.setCurrentItem(positions, true);

            // The guide video shows only when a URL exists and stuas is still 2. The read-report
            // callback sets stuas to 1, so if that callback has already run, the dialog is
            // skipped.
            if (!TextUtils.isEmpty(lessonData.getGuideVideoUrl()) && lessonData.getStuas() == 2) {
                comDialogPlayGuide = new ComDialogPlayGuide(this, com.cyvalia.common.R.style.Dialog_Fullscreen, lessonData.getGuideVideoUrl(),
                        (dialog, confirm) -> {
                        });
                comDialogPlayGuide.show();
            }

            initProgressAdapter();
        } else {
            // An empty list here means nothing usable was loaded, so the screen closes.
            ToastLepUtils.showShort(context, getString(com.cyvalia.common.R.string.msg_data_error));
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Finishing still runs onDestroy, which uploads the learning record.
        finish();
    }

    /**
     * 添加监听
     */
    private void setListener() {
        rlShowGuide.setOnClickListener(v -> {

        });
        ivLessonBack.setOnClickListener(v -> finish());
        // In error mode the single fragment handles both buttons: false here and true for the
        // previous button.
        ivNext.setOnClickListener(v -> {
            if (lessonData.isError()) {
                fragmentList.get(0).getNewAnser(false);
            } else {
                nextQuestion();
            }

        });
        ivPrevious.setOnClickListener(v -> {
            if (lessonData.isError()) {
                fragmentList.get(0).getNewAnser(true);
            } else {
                previousQuestion();
            }
        });
        // Tapping the enlarged image hides it again after showQuestionImg has shown it.
        ivQuestionImageShow.setOnClickListener(v -> {
            ivQuestionImageShow.setVisibility(View.GONE);
        });
    }

    /**
     * 提交作业
     */

    private void SubmitLessonResult() {
        // Reached only from the confirm button of alertDialog, which sumbitResult uses only when
        // intoTyple is 0, so workS is set.
        showLoading();
        RequestCommData commData = StringTUtils.requestCommData(context);
        WorkSaveDetail workSaveDetail = new WorkSaveDetail();
        workSaveDetail.setAccuracyRate(accuracyRate);
        workSaveDetail.setClassGuid(workS.getClassGuid());
        workSaveDetail.setClassName(workS.getClassName());
        workSaveDetail.setCorporationGuid(workS.getCorporationGuid());
        workSaveDetail.setStudentName(workS.getStudentName());
        workSaveDetail.setSubCount(workS.getSubmitCount());
        workSaveDetail.setWorkId(workS.getWorkId());
        workSaveDetail.setWorkName(workS.getWorkName());
        // Sends the answer list that sumbitResult just filled.
        workSaveDetail.setWorkQuestionDetailInputList(answeList);
        commData.setData(workSaveDetail);
        String json = gson.toJson(commData);
        request.upLoadData(json, lelConsts.SUBMIT_WORKDETAL, new lelCommonRequestCallback<String>() {
            @Override
            public void onRequsetResultUI() {
                hideLoading();
            }

            @Override
            public void onSuccess(String string) throws JSONException {
                // The response body is not checked here; any success callback marks the homework
                // as done and closes the screen.
                answeList.clear();
                Intent reslutintent = new Intent();
                workS.setWorkStatus(1);
                reslutintent.putExtra("indexMark", index);
                setResult(RESULT_PRAWORK, reslutintent);
                // This extra goes onto the same Intent object already passed to setResult.
                reslutintent.putExtra("LessonWorkId", workS);
                finish();
            }

            @Override
            public void onFailures(Exception e) {
                ToastLepUtils.showShort(context, "\u8bf7\u6c42\u8d85\u65f6");
            }

            @Override
            public void onError(String msg) {
                StringTUtils.requestBackLogShow(context, msg);
            }
        });
    }

    /**
     * 批量提交课后练习的结果
     */
    private void SubmitErrorLessonResult(boolean isBookWork) {
        // Each answer is reduced to its question number, result and wrong answer, then sent with
        // the lesson's book id, mode code and template code.
        showLoading();
        List<WorkErrorDetail> details = new ArrayList<>();
        for (int i = 0; i < answeList.size(); i++) {
            WorkQuestionDetail mDetail = answeList.get(i);
            WorkErrorDetail detail = new WorkErrorDetail();
            detail.setQuestionNum(mDetail.getQuestionNum());
            detail.setSubResult(mDetail.getSubResult());
            detail.setWrongAnswer(mDetail.getWrongAnswer());
            details.add(detail);
        }

        WorkErrorSaveDetail detail = new WorkErrorSaveDetail();
        detail.setQuestionBankSelectVoList(details);
        detail.setBookId(lessonData.getBookId());
        detail.setModuleCode(lessonData.getModeCode());
        detail.setTemplateCode(lessonData.getTemplateCode());
        RequestCommData commData = StringTUtils.requestCommData(context);
        commData.setData(detail);
        String json = gson.toJson(commData);
        request.upLoadData(json, lelConsts.SUBMIT_ERRORWORKDETAL, new lelCommonRequestCallback<String>() {
            @Override
            public void onRequsetResultUI() {
                hideLoading();
            }

            @Override
            public void onSuccess(String string) throws JSONException {
                // In this file it is always called with true, so a successful submit opens the
                // grade dialog and rebuilds the strip.
                if (isBookWork) {
                    alertGDialog(answeList);
                    initProgressAdapter();
                }
            }

            @Override
            public void onFailures(Exception e) {
                ToastLepUtils.showShort(context, "\u8bf7\u6c42\u8d85\u65f6");
            }

            @Override
            public void onError(String msg) {
                StringTUtils.requestBackLogShow(context, msg);
            }
        });
    }

    /**
     * 上一题功能
     */
    private void previousQuestion() {
        // With zero or one question there is no page to go back to.
        if (questionsList.size() == 0) {
            return;
        }
        if (questionsList.size() == 1) {
            return;
        }
        // On the first page nothing moves, but the counter and strip below are still refreshed.
        if (positions != 0) {
            positions--;
            fragmentContainer.setCurrentItem(positions, true);
            showTitle(positions);

            // After the decrement positions is always before the last page, so the next button
            // changes from submit back to next.
            if (positions != questionsList.size() - 1) {
                ivNext.setImageResource(R.mipmap.next);
            }
        }

        tvPageShow.setText(positions + 1 + "/" + questionsList.size());
        initProgressAdapter();
        hideLoading();
    }

    /**
     * 下一题功能
     */
    private void nextQuestion() {
        if (questionsList.size() == 0) {
            return;
        }
        if (questionsList.size() == 1) {
            sumbitResult();
            return;
        }
        // Before the last page the current fragment's detail goes to showSingleDialog, which
        // normally just moves forward. On the last page the whole set is submitted.
        if (positions != questionsList.size() - 1) {
            WorkQuestionDetail detail = fragmentList.get(positions).detail;
            List<WorkQuestionDetail> details = new ArrayList<>();
            details.add(detail);
            showSingleDialog(detail);
            tvPageShow.setText(positions + 1 + "/" + questionsList.size());
        } else {
            sumbitResult();
        }
    }

    /**
     * 提交单道题目
     */

    private void showSingleDialog(WorkQuestionDetail detail) {
        // True only after sumbitResult has filled answeList with every question while on the last
        // page. For example, with 5 questions: positions 4, answeList size 5 gives 4 == 4 and 5 ==
        // 5, so it submits. Coming from nextQuestion at positions 2 with an empty answeList gives
        // -1 != 2, so it moves forward.
        if (positions == answeList.size() - 1 && (answeList.size() == questionsList.size())) {
            // The batch is sent only if the last answer has a result other than -1.
            if (detail.getSubResult() != -1) {
                SubmitErrorLessonResult(true);
            }
        } else {
            nextQue();
        }
    }

    /**
     * Moves to the next page and refreshes the counter, title and strip. It expects positions to
     * be before the last page, which nextQuestion checks.
     */
    private void nextQue() {
        // When moving onto the last page (for example positions 3 to 4 of 5), the next button
        // becomes submit.
        if (positions == questionsList.size() - 2) {
            ivNext.setImageResource(R.mipmap.submit);
        }
        positions++;
        fragmentContainer.setCurrentItem(positions, true);
        tvPageShow.setText(positions + 1 + "/" + questionsList.size());
        showTitle(positions);
        initProgressAdapter();
        hideLoading();
    }

    /**
     * 提交所有的结果
     */
    private void sumbitResult() {
        // Starts from an empty list so a repeated submit never counts an answer twice.
        if (answeList.size() != 0) {
            answeList.clear();
        }
        float result = 0.0f;
        WorkQuestionDetail workQuestionDetail;
        // Walks the pages in order. At the first unanswered detail (-1) it records that page in
        // positions, asks the user to finish, and stops; null details are skipped.
        for (int i = 0; i < fragmentList.size(); i++) {
            workQuestionDetail = fragmentList.get(i).detail;
            if (workQuestionDetail != null) {
                if (workQuestionDetail.getSubResult() == -1) {
                    positions = i;
                    alertDialog1(getResources().getString(R.string.please_complete_all_questions));
                    return;
                }
                if (workQuestionDetail.getSubResult() == 1) {
                    result += 1.0;
                }
                answeList.add(workQuestionDetail);
            }
        }

        // Correct answers divided by collected answers, truncated to an int. For example, 3
        // correct of 4 gives 0.75 * 100 = 75.
        accuracyRate = (int) ((result / answeList.size()) * 100);
        // Practice sources go through showSingleDialog, which sends the batch when on the last
        // page. Homework asks for confirmation before SubmitLessonResult.
        if (lessonData.getIntoTyple() != 0) {
            showSingleDialog(answeList.get(answeList.size() - 1));
        } else {
            if (answeList.get(answeList.size() - 1).getSubResult() == -1) {
                showSingleDialog(answeList.get(answeList.size() - 1));
            } else {
                alertDialog(getResources().getString(R.string.submitteacher));
            }
        }

    }

    /**
     * 作业结果弹窗
     */
    private void alertGDialog(List<WorkQuestionDetail> mAnsweList) {
        // Numbers the answers from 1 for the dialog's list.
        for (int i = 0; i < mAnsweList.size(); i++) {
            WorkQuestionDetail detail = mAnsweList.get(i);
            detail.setIndex(i + 1);
        }
        ComDialogGrade myDialog = new ComDialogGrade(context, com.cyvalia.common.R.style.Dialog_Fullscreen, mAnsweList, (dialog, confirm) -> {
            dialog.dismiss();
            if (confirm) {
                // A perfect score plays a sound and waits 1500 ms before opening the share screen,
                // since that call finishes this activity.
                if (accuracyRate == 100) {
                    bgPlay.PlayAudio("all_pass.mp3", true);
                    new Handler().postDelayed(() -> {
                        skipPracticeShare(mAnsweList);
                    }, 1500);
                } else {
                    skipPracticeShare(mAnsweList);
                }
            }
        });
        myDialog.show();
        // The width is set after show so the dialog fills the display width.
        Display d = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = myDialog.getWindow().getAttributes();
        p.width = d.getWidth();
        myDialog.getWindow().setAttributes(p);
    }

    /**
     * 分享练习结果
     */

    private void skipPracticeShare(List<WorkQuestionDetail> mAnsweList) {
        // Turns the elapsed time on the timer into the text shown on the share screen.
        String time = StringTUtils.setGameResultByMS(ctHWTime);
        PracticeShareData practiceShareData = new PracticeShareData();
        practiceShareData.setBookName(lessonData.getBookName());
        practiceShareData.setBookLogo(lessonData.getBookLogo());
        practiceShareData.setBookLogos(lessonData.getBookLogos());
        practiceShareData.setBookId(lessonData.getBookId());
        practiceShareData.setQuestions(mAnsweList.size() + "");
        practiceShareData.setScore(accuracyRate + "");
        practiceShareData.setTime(time);
        practiceShareData.setBookType(lessonData.getBookType());
        practiceShareData.setEndModule(lessonData.isEndModule());
        ARouter.getInstance().build("/lesson/PracticeShareActivity").withSerializable("PracticeShareData", practiceShareData).navigation();
        // Finishing here triggers onDestroy and its learning upload.
        finish();
    }

    /**
     * 提交批量作业的dialog
     */
    private void alertDialog(String contents) {
        CommomDialogText commomDialog = new CommomDialogText(context, com.cyvalia.common.R.style.dialog, contents, (dialog, confirm) -> {
            dialog.dismiss();
            if (confirm) {
                SubmitLessonResult();
            } else {
                // Cancelling drops the collected answers, so the next submit rebuilds them.
                answeList.clear();
            }
        });
        commomDialog.setPositiveButton(getString(R.string.lesson_controller_dialog_pos_btn));
        commomDialog.setNegativeButton(getString(R.string.lesson_controller_dialog_nag_btn));
        commomDialog.show();
    }

    /**
     * Shown when a question is unanswered. Confirming jumps to the page sumbitResult stored in
     * positions and sets the next button to match that page.
     */
    private void alertDialog1(String contents) {
        CommomDialogText commomDialog = new CommomDialogText(context, com.cyvalia.common.R.style.dialog, "", contents, false, (dialog, confirm) -> {
            dialog.dismiss();
            if (confirm) {
                tvPageShow.setText(positions + 1 + "/" + questionsList.size());
                fragmentContainer.setCurrentItem(positions, true);
                showTitle(positions);

                if (positions != questionsList.size() - 1) {
                    ivNext.setImageResource(R.mipmap.next);
                } else {
                    ivNext.setImageResource(R.mipmap.submit);
                }
                initProgressAdapter();
            } else {
                answeList.clear();
            }
        });
        commomDialog.setPositiveButton(getString(com.cyvalia.common.R.string.alright));
        commomDialog.show();
    }

    /**
     * 播放音频
     */
    public void setIsPlayTrueAnser(boolean isPlayTrue) {
        // Plays the correct or wrong sound through the shared bgPlay player.
        if (isPlayTrue) {
            bgPlay.PlayAudio("answer_yes_en.mp3", true);
        } else {
            bgPlay.PlayAudio("answer_error_en.mp3", true);
        }
    }

    /**
     * Shows the full-screen image overlay; the click listener on the same view hides it again.
     */
    public void showQuestionImg(String url) {
        ivQuestionImageShow.setVisibility(View.VISIBLE);
        Glide.with(context).load(url).into(ivQuestionImageShow);
    }

    /**
     * 修改阅读标签
     */

    private void ReportReadInformation() {
        try {
            ReportReadInfo reportReadInfo = new ReportReadInfo();
            JSONObject jsonObject = StringTUtils.OuterParametersToken(context);
            // A unit id of -1 uses the overload without book and unit ids. Either success callback
            // sets stuas to 1 and stores the "REPORT_READ_UPDAPA" flag.
            if (lessonData.getUnitId() == -1) {
                reportReadInfo.ReportReadInfoUpLoad(jsonObject, lessonData.getModeCode(), () -> {
                    lessonData.setStuas(1);
                    SharedPrefStuUtils.getInstance(context).putBoolean("REPORT_READ_UPDAPA", true);

                });
            } else {
                reportReadInfo.ReportReadInfoUpLoad(jsonObject, lessonData.getModeCode(), lessonData.getBookId(), lessonData.getUnitId(), () -> {
                    lessonData.setStuas(1);
                    SharedPrefStuUtils.getInstance(context).putBoolean("REPORT_READ_UPDAPA", true);
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示题目
     */

    private void showTitle(int indext) {
        // indext must be a valid index into questionsList. An empty title is replaced by two
        // spaces, so the title view never gets empty text.
        String title = questionsList.get(indext).getQuestionTitle();
        if (!TextUtils.isEmpty(title)) {
            ctHWTitle.setText(title);
        } else {
            ctHWTitle.setText("  ");
        }
    }

    /**
     * 上传学习信息
     */
    private void UplaodLearnLesson(int learnState) {
        // The same guards as in initView ensure uploadLearn was created before it is used here.
        if (lessonData == null) {
            return;
        }
        if (lessonData.getBookId() == -1) {
            return;
        }
        // The start and end times are passed in end-then-start order, with the given state, the
        // template code and a fixed 0.
        uploadLearn.UplaodInfo(lessonData.getBookId(), lessonData.getModeCode(), learnEnd,
                learnStar, learnState, lessonData.getTemplateCode(), 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the timer before the end stamp leaves no running chronometer after destroy.
        ctHWTime.stop();
        // learnEnd is stamped only here, when the screen is destroyed, and the record is uploaded.
        learnEnd = String.valueOf(System.currentTimeMillis());
        // State 1 is uploaded on every destroy, whatever way the user left the screen.
        UplaodLearnLesson(1);
        // The audio player is released last, after the upload call.
        bgPlay.DeleteMediaPlayer();
    }

    /**
     * One circle per question detail. It reads the activity's positions field to highlight the
     * current page.
     */
    private class ProgressAdapter extends BaseQuickAdapter<WorkQuestionDetail, BaseViewHolder> {

        public ProgressAdapter(int layoutResId, ArrayList<WorkQuestionDetail> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, final WorkQuestionDetail item) {
            // Null details, from fragments with no result yet, get no styling and no click
            // listener.
            if (item == null) {
                return;
            }
            RelativeLayout rlBg = helper.getView(R.id.rlBg);
            ImageView ivStatu = helper.getView(R.id.ivStatu);
            // Sends taps on the circle to the onItemChildClick handler set in initProgressAdapter.
            helper.addOnClickListener(R.id.rlBg);
            // A subResult of 1 shows the correct style with a check, 0 shows the wrong style with
            // a cross, and any other value, such as -1 for unanswered, shows the plain unread
            // circle.
            if (item.getSubResult() == 1) {
                ivStatu.setImageResource(R.mipmap.gou_white);
                ivStatu.setVisibility(View.VISIBLE);
                rlBg.setBackgroundResource(com.cyvalia.common.R.drawable.circle_hasread);
            } else if (item.getSubResult() == 0) {
                ivStatu.setImageResource(R.mipmap.cha_white);
                ivStatu.setVisibility(View.VISIBLE);
                rlBg.setBackgroundResource(com.cyvalia.common.R.drawable.circle_wrongread);
            } else {
                ivStatu.setVisibility(View.INVISIBLE);
                rlBg.setBackgroundResource(com.cyvalia.common.R.drawable.circle_unread);
            }

            // The current page always overrides the result style and hides the icon. This works
            // because the adapter positions match the page indices.
            if (positions == helper.getAdapterPosition()) {
                rlBg.setBackgroundResource(com.cyvalia.common.R.drawable.circle_read);
                ivStatu.setVisibility(View.INVISIBLE);
            }
        }
    }
}
