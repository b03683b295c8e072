/*
 * Runs one question session: it loads question content, shows each question as a page in a pager,
 * times the pages, gathers the answers and submits them in the way the session mode asks for.
 * initView reads the launch extras through getIntentIndata and picks a branch by typeTest. Each
 * branch either requests content by question number, asks QUESTION_GUID for a graded set, or uses
 * a list passed in the intent. Those results fill the parallel lists questionsList and
 * fragmentList, which setViewShow binds to the pager before opening page 0. Submitting copies one
 * QTInterface per page into answerList and then routes by mode to an evaluation upload, a result
 * dialog, a share screen or a fresh instance of this activity.
 */
package com.cyvalia.lesson.activity.opw;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.facebook.stetho.common.LogUtil;
import com.google.gson.Gson;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.cyvalia.api.RetrofitManager;
import com.cyvalia.api.entity.learn.AiTestOuts;
import com.cyvalia.api.entity.learn.CheckPoint;
import com.cyvalia.api.entity.lesson.LessonIntoData;
import com.cyvalia.api.entity.lesson.ODFQuestionList;
import com.cyvalia.api.entity.lesson.PartChild;
import com.cyvalia.api.entity.lesson.Question;
import com.cyvalia.api.entity.lesson.WorkQuestionDetail;
import com.cyvalia.api.entity.lesson.question.QTInterface;
import com.cyvalia.api.entity.pra.PraTestChild;
import com.cyvalia.api.entity.pra.PraTestResult;
import com.cyvalia.api.entity.share.PracticeShareData;
import com.cyvalia.api.entity.spark.LepSpeakingChallengePojo;
import com.cyvalia.common.app.ConfigApplication;
import com.cyvalia.common.dialog.ComDialogGrade;
import com.cyvalia.common.dialog.CommomDialogText;
import com.cyvalia.common.event.F2300Event;
import com.cyvalia.common.event.F2301Event;
import com.cyvalia.common.event.ODDayChangeEvent;
import com.cyvalia.common.event.ODToNextEvent;
import com.cyvalia.common.event.QTFragmentBtnEvent;
import com.cyvalia.common.event.SpeakingChallengeEndEvent;
import com.cyvalia.common.lepBase.BaseUploadActivity;
import com.cyvalia.common.lepRequest.common.lelConsts;
import com.cyvalia.common.lepRequest.request.RequestUtilsKt;
import com.cyvalia.common.lepRequest.request.lelCommonRequest;
import com.cyvalia.common.lepRequest.request.lelCommonRequestCallback;
import com.cyvalia.common.tool.singleclick.SingleClickUtilsKt;
import com.cyvalia.common.util.AppUtils;
import com.cyvalia.common.util.StringTUtils;
import com.cyvalia.common.util.ToastLepUtils;
import com.cyvalia.common.util.report.ReportReadInfo;
import com.cyvalia.common.util.sp.SharedPrefStuUtils;
import com.cyvalia.common.view.NoScrollViewPage;
import com.cyvalia.common.view.lesson.Anticlockwise;
import com.cyvalia.common.view.textview.FocusTextView;
import com.cyvalia.lesson.R;
import com.cyvalia.lesson.adapter.FragmentAdapter;
import com.cyvalia.lesson.fragment.BasisQTFragment;
import com.cyvalia.lesson.utils.FragmentChoseUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * 控制器：用于请求每一条题的具体内容
 */
public class ContrallLessonActivity extends BaseUploadActivity implements View.OnClickListener {
    ImageView ivContraLesBack; //退出
    FocusTextView tvContraLesName; //题目名称
    TextView tvContraLesNumber; //题目数量
    NoScrollViewPage nvpContraLesContain; //题目内容
    ImageView ivContraLesLast; //上一题
    ImageView ivContraLesNext; //下一题
    TextView tvContraLesSubmit; //提交
    /**
     * Counts down and raises a completion callback (see initListener). changePage shows either
     * this view or ctContraLesTime for each page, never both at once.
     */
    Anticlockwise actContraLesTime; //计时器
    ImageView ivImageShowPageImg; //样例图片
    ImageView ivImageShowPageClose; //收回样例页面
    RelativeLayout rlImageShowPage; //样例容器
    ImageView ivImageShowPageOpen; //展开实力界面
    TextView tvImageShowPageBg;
    ImageView ivContraLesXiaLa;
    /**
     * Counts up. skipPracticeShare formats its elapsed time as the session duration.
     */
    Chronometer ctContraLesTime;
    ImageView ivExamine;

    private Context context; //上下文
    private Gson gson; //解析
    private lelCommonRequest request; //网络请求工具

    /**
     * Filled from the "ContrallLessonData" extra in the type 3 branch and in the pageType 0
     * branch. The final branch of upLoadAnswerData reads its evaluatingId, type and version.
     */
    private PartChild partChild; //题目数据（Activity接收）

    /**
     * upLoadResult clears and rebuilds this list on every submit. It takes the first QTInterface
     * of each page's detail and skips pages whose list is empty, so it can hold fewer entries than
     * there are pages. upLoadAnswerData sends the whole list as "answers".
     */
    private ArrayList<QTInterface> answerList; //答案集合
    /**
     * Kept parallel to questionsList. A question is added only together with its fragment, so
     * position i in both lists, and in the pager, refers to the same question.
     */
    private List<BasisQTFragment<QTInterface>> fragmentList; //Fragment集合
    private List<Question> questionsList; //题目内容集合

    /**
     * Read from "parttest_type", with 0 when the extra is absent. In the pageType 0 branch it is
     * overwritten with partChild.getType(). It decides the branch taken in initView, submit,
     * timers and navigation.
     */
    private int typeTest; //题目类型

    /**
     * Read from the "type" extra. It is used only where typeTest matches none of the named types:
     * 0 fetches questions by the numbers in partChild, and 1 takes ready Question objects from
     * "questionData".
     */
    private int pageType = 0; //判断题型

    /**
     * Parcelable list for types 4 and 6. index selects the current child, and the whole list is
     * forwarded to the next instance.
     */
    private ArrayList<PraTestChild> praTestList;
    private TranslateAnimation showAnimation, hideAnimation;

    /**
     * Null on the first type 3 launch, which starts the session and fetches questions. A
     * relaunched instance receives it through "LEP_levelList" and builds its pages from it
     * directly.
     */
    private List<Question> questions; // 用于保存LEP的题目
    /**
     * Sent as "level" to both guide endpoints. -1 means the extra was absent, and initView then
     * replaces it with mLevel. uploadQuestionGuidContent raises or lowers it by one.
     */
    private int levelCount;  // 级别难度系数
    /**
     * The user's level, or 1 when there is no user info or no level. setUpDimensionReset restores
     * levelCount to this value.
     */
    private int mLevel;      // 程度等级
    /**
     * For type 3 this is the task sent as "type" to QUESTION_GUID, starting at 3 and ending the
     * session at 8. For types 4, 6, 8 and 9 it indexes the group list, with 0 as the default
     * there.
     */
    private int index = 3;   // LEP第几个任务
    /**
     * The rules in uploadQuestionGuidContent never reverse direction within one task. A result
     * that would move the level the other way after a change moves on to the next task instead.
     */
    private int isUp = -1;   // 递进规则 0 - 降级 1 - 升级

    /**
     * An integer percentage truncated toward zero. For example, 2 correct out of 3 gives
     * (int)(0.666… * 100) = 66.
     */
    private int accuracyRate = 0; // 正确率

    /**
     * Read for type 8 from "checkPoints_data". index picks the group whose question numbers are
     * fetched.
     */
    private ArrayList<CheckPoint> checkPoints;
    private CheckPoint checkPoint;
    /**
     * Read for type 7 from the "BE_AI_PRA_DATA" extra and sent as the single "questionNumber" of
     * getQuestionContentsByStr.
     */
    private String questionStye;

    /**
     * Read for type 9 from "AITests_data". index picks the group, and intoAiTestNextActivity
     * forwards the list unchanged.
     */
    private ArrayList<AiTestOuts> aiTests;
    private AiTestOuts aiTest;

    @Override
    public int onBindLayout() {
        return R.layout.activity_contrall_lesson;
    }

    @Override
    public void initData() {

    }

    @Override
    public float getSizeInDp() {
        // Returns a fixed 550 instead of the base value when ConfigApplication reports the 34:25
        // screen ratio.
        if (ConfigApplication.instance.is34_25Rate()) {
            return 550;
        }
        return super.getSizeInDp();
    }

    @Override
    public void initView() {
        // Views are bound first because every branch below can reach changePage or the button
        // labels.
        context = this;
        ivContraLesBack = findViewById(R.id.ivContraLesBack);
        tvContraLesName = findViewById(R.id.tvContraLesName);
        tvContraLesNumber = findViewById(R.id.tvContraLesNumber);
        nvpContraLesContain = findViewById(R.id.nvpContraLesContain);
        ivContraLesLast = findViewById(R.id.ivContraLesLast);
        ivContraLesNext = findViewById(R.id.ivContraLesNext);
        tvContraLesSubmit = findViewById(R.id.tvContraLesSubmit);
        actContraLesTime = findViewById(R.id.actContraLesTime);
        ivImageShowPageImg = findViewById(R.id.ivImageShowPageImg);
        ivImageShowPageClose = findViewById(R.id.ivImageShowPageClose);
        rlImageShowPage = findViewById(R.id.rlImageShowPage);
        ivImageShowPageOpen = findViewById(R.id.ivImageShowPageOpen);
        tvImageShowPageBg = findViewById(R.id.tvImageShowPageBg);
        ivContraLesXiaLa = findViewById(R.id.ivContraLesXiaLa);
        ctContraLesTime = findViewById(R.id.ctContraLesTime);
        ivExamine = findViewById(R.id.iv_examine);

        getWindowSet();
        // Must run before the branch below, since typeTest, pageType, index, levelCount, questions
        // and the group lists all come from the intent here.
        getIntentIndata(); // 获取接收数据

        // 请求录音权限，因为他有录音题的降级
        clickAudioPermissions(() -> {
        });

        // Created before any request starts, because commonFragmentCreate and setFragmentList
        // clear and fill these lists in their callbacks, and the pageType 1 branch adds to them
        // directly.
        questionsList = new ArrayList<>();
        fragmentList = new ArrayList<>();
        answerList = new ArrayList<>();

        gson = new Gson();
        request = lelCommonRequest.getInstance();

        if (typeTest == 3) { // LEP

            // The level defaults to 1 when there is no user info or the stored level is null.
            if (ConfigApplication.instance.getPUserInfo() == null) {
                mLevel = 1;
            } else {
                mLevel = ConfigApplication.instance.getPUserInfo()
                        .getLevel() != null ? ConfigApplication.instance.getPUserInfo().getLevel() : 1;
            }

            tvContraLesSubmit.setText(com.cyvalia.common.R.string.next);

            // Without user info nothing is fetched for type 3 and the pager stays empty.
            if (ConfigApplication.instance.getPUserInfo() != null) {
                // -1 marks a first launch. With mLevel 2 the first request then asks for level 2,
                // while a relaunch keeps the adjusted value it was given.
                if (levelCount == -1) {
                    levelCount = mLevel;
                }
                // Only the first task records the session start and stores the start time that
                // uploadQuestionGuidContent(10) later turns into ptTime. Later tasks come back
                // through intoNextLevelAndIndex with questions already set.
                if (questions == null) {
                    upLoadTestRecord(1); // 上传LEP开始
                    ConfigApplication.instance.setPPetStartTime(System.currentTimeMillis());
                    setQuestionGuidContent();
                } else {
                    // 这里不能这么粗鲁，要做去重
                    setFragmentList(questions);
                }
            }
        } else if (typeTest == 4 || typeTest == 6) {

            tvContraLesSubmit.setText(com.cyvalia.common.R.string.submitlesson);

            // Types 4 and 6 need the parcelable list. Without it the user gets an error toast and
            // the screen closes with the "finish" result.
            if (praTestList == null) {
                ToastLepUtils.showShort(context, getString(com.cyvalia.common.R.string.msg_data_error));
                onBackPressed();
                return;
            }

            // get(index) uses the "LEP_LevelIndex" extra, which defaults to 0 for these types.
            PraTestChild praTestChild = praTestList.get(index);

            // A missing child or an empty question number list is treated like missing data.
            if (praTestChild == null ||
                    praTestChild.getQuestionNumList() == null ||
                    praTestChild.getQuestionNumList().size() == 0) {
                ToastLepUtils.showShort(context, getString(com.cyvalia.common.R.string.msg_data_error));
                onBackPressed();
                return;
            }

            getQuestionContents(praTestChild.getQuestionNumList());

        } else if (typeTest == 5) { // 新课程

            // Type 5 with no lesson data loads nothing and leaves the pager empty.
            if (lessonData == null) {
                return;
            }

            getQuestionContents(lessonData.getQuestionNums());

            // A lesson whose status is 2 reports its read information as soon as it opens.
            if (lessonData.getStuas() == 2) {
                ReportReadInformation();
            }

        } else if (typeTest == 7) {
            tvContraLesSubmit.setText(com.cyvalia.common.R.string.submitlesson);
            if (questionStye == null) {
                ToastLepUtils.showShort(context, getString(com.cyvalia.common.R.string.msg_data_error));
                finish();
            }
            getQuestionContentsByStr(questionStye);
        } else if(typeTest == 8){
            tvContraLesSubmit.setText(com.cyvalia.common.R.string.submitlesson);
            // When checkPoints is null, nothing is fetched and no message is shown. A group
            // without question numbers shows an error and closes.
            if (checkPoints != null) {
                checkPoint = checkPoints.get(index);

                if (checkPoint.getQuestionNumList() != null) {
                    getQuestionContents(checkPoints.get(index).getQuestionNumList());
                } else {
                    ToastLepUtils.showShort(context, getString(com.cyvalia.common.R.string.msg_data_error));
                    finish();
                }
            }
        } else if(typeTest == 9){
            tvContraLesSubmit.setText(com.cyvalia.common.R.string.submitlesson);
            // A type 9 group without question numbers asks for confirmation. On confirm, every
            // group except the last opens the next group in a new instance, and this screen closes
            // in both cases.
            if (aiTests != null) {
                aiTest = aiTests.get(index);

                if (aiTest.getQuestionNumList() != null) {
                    getQuestionContents(aiTests.get(index).getQuestionNumList());
                } else {
                    new XPopup.Builder(RetrofitManager.mContext)
                            .maxWidth(AppUtils.dpToPx(RetrofitManager.mContext, 350))
                            .asConfirm("", "\u6ca1\u6709\u53d1\u73b0\u9898\u76ee\uff0c\u662f\u5426\u8fdb\u5165\u4e0b\u4e00\u7ec4\u9898\u76ee\uff01", new OnConfirmListener() {
                                @Override
                                public void onConfirm() {
                                    if (index != aiTests.size() - 1) {
                                        index++;
                                        intoAiTestNextActivity();
                                    }
                                    finish();
                                }
                            })
                            .show();
                }
            }
        } else {
            // The default branch: pageType 0 fetches by question number, and pageType 1 builds
            // pages from Question objects carried in the intent.
            if (pageType == 0) {
                partChild = (PartChild) getIntent().getSerializableExtra("ContrallLessonData");
                if (partChild == null) {
                    return;
                }
                // From here on typeTest takes the part's own type, so later code, such as the
                // result in upLoadAnswerData for types 1 and 2, follows it.
                typeTest = partChild.getType();
                // Gathers the question numbers of the part in order and requests their full
                // content in one call.
                if (partChild.getQuestionList() != null) {
                    List<String> idList = new ArrayList<>();
                    for (int i = 0; i < partChild.getQuestionList().size(); i++) {
                        idList.add(partChild.getQuestionList().get(i).getQuestionNum());
                    }
                    getQuestionContents(idList);
                } else {
                    ToastLepUtils.showShort(context, getString(com.cyvalia.common.R.string.msg_data_error));
                }
                // The button that opens the sample panel is shown only in this branch.
                ivImageShowPageOpen.setVisibility(View.VISIBLE);
            } else if (pageType == 1) {
                // No network call here: the Question list arrives ready in the intent.
                ArrayList<Question> mQuestion = (ArrayList<Question>) getIntent().getSerializableExtra("questionData");
                for (int i = 0; i < mQuestion.size(); i++) {
                    Question question = mQuestion.get(i);
                    // Only the first question in the list can be flagged as the first audio
                    // question, and only when its audio URL is non-empty.
                    if (i == 0) {
                        if (!TextUtils.isEmpty(question.getAudioUrl())) {
                            question.setFirstAudio(true);
                        }
                    }
                    // A template that FragmentChoseUtils does not map to a fragment drops the
                    // question, so both lists stay aligned.
                    BasisQTFragment fragment = FragmentChoseUtils.getControlFragment(question.getQuestionTemplate());
                    if (fragment != null) {
                        fragmentList.add(fragment);
                        questionsList.add(question);
                    }

                }
                setViewShow();
            }
        }

    }

    /**
     * 获取传递过来的数据
     */

    private void getIntentIndata() {
        // Only types 5 and 7 bring lesson data; commonFragmentCreate reads it for every type, so the others get an
        // empty one (book -1: unset).
        lessonData = new LessonIntoData();
        // Without extras, typeTest 0 and pageType 0 lead initView to the default branch, which
        // expects "ContrallLessonData".
        typeTest = getIntent().getIntExtra("parttest_type", 0);
        pageType = getIntent().getIntExtra("type", 0);
        if (typeTest == 3) {
            // Type 3 defaults: index starts at task 3, while levelCount -1 and isUp -1 mean no
            // level is set yet and no direction has been taken.
            index = getIntent().getIntExtra("LEP_LevelIndex", 3);
            levelCount = getIntent().getIntExtra("LEP_levelCount", -1);
            questions = (List<Question>) getIntent().getSerializableExtra("LEP_levelList");
            isUp = getIntent().getIntExtra("LEP_levelIsUp", -1);
            partChild = (PartChild) getIntent().getSerializableExtra("ContrallLessonData");
        } else if (typeTest == 4 || typeTest == 6) { // 模考器
            // Types 4 and 6 receive the list as parcelables and start at group 0 unless an index
            // is passed.
            praTestList = getIntent().getParcelableArrayListExtra("PraTestOpwChildData");
            index = getIntent().getIntExtra("LEP_LevelIndex", 0);
        } else if (typeTest == 5) { // 新课程数据
            lessonData = (LessonIntoData) getIntent().getSerializableExtra("LESSONCONTROLLERDATA");
        } else if (typeTest == 7) { // 新课程数据
            lessonData = (LessonIntoData) getIntent().getSerializableExtra("LESSONCONTROLLERDATA");
            questionStye = getIntent().getExtras().getString("BE_AI_PRA_DATA");
        } else if (typeTest == 8) {
            index = getIntent().getIntExtra("LEP_LevelIndex", 0);
            checkPoints = (ArrayList<CheckPoint>) getIntent().getSerializableExtra("checkPoints_data");
        } else if (typeTest == 9) {
            index = getIntent().getIntExtra("LEP_LevelIndex", 0);
            aiTests = (ArrayList<AiTestOuts>) getIntent().getSerializableExtra("AITests_data");
        }
    }

    private void upLoadTestRecord(int type) {
        // Records the start (1) or end (2) of a type 3 session. Every callback is empty, so
        // neither the outcome nor errors reach the user.
        RequestUtilsKt.createRequest(this)
                .addParameter("type", type)
                .startRequest(lelConsts.UPLOAD_RECORD, "", new lelCommonRequestCallback<String>() {
                    @Override
                    public void onSuccess(String s) throws Exception {

                    }

                    @Override
                    public void onError(String error) {

                    }

                    @Override
                    public void onRequsetResultUI() {

                    }

                    @Override
                    public void onFailures(Exception ex) {

                    }
                });
    }

    @Override
    public void initListener() {
        super.initListener();
        ivContraLesBack.setOnClickListener(this);
        ivContraLesLast.setOnClickListener(this);
        ivContraLesNext.setOnClickListener(this);
        tvContraLesSubmit.setOnClickListener(this);
        ivImageShowPageClose.setOnClickListener(this);
        ivImageShowPageOpen.setOnClickListener(this);
        rlImageShowPage.setOnClickListener(this);
        ivExamine.setOnClickListener(this);

        // The animations must exist before the listener is attached to hideAnimation below.
        // onDestroy also cancels both.
        ShowChlidAnimation();
        HideChlidAnimation();

        // Wraps the submit button's click in a 500 ms single-click guard around onClick.
        SingleClickUtilsKt.setOnSingleClickListener(tvContraLesSubmit, this::onClick, 500L);

        hideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The open button returns only when the slide-out finishes, so the panel cannot be
                // reopened mid-animation.
                ivImageShowPageOpen.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // When the countdown ends, type 7 just closes. Other types submit from the last page and
        // otherwise advance. With 3 questions, item 2 satisfies 2 >= 3 - 1 and submits.
        actContraLesTime.setOnTimeCompleteListener(() -> {
            actContraLesTime.stop();
            if (typeTest == 7) {
                finish();
            } else {
                if (nvpContraLesContain.getCurrentItem() >= questionsList.size() - 1) {
                    upLoadResult(false);
                } else {
                    changeNextPage();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {

        int i = v.getId();
        if (i == R.id.ivContraLesBack) {
            showDialogExit();
        } else if (i == R.id.ivContraLesLast) {
            changeLastPage();
        } else if (i == R.id.ivContraLesNext) {
            // Types 4, 5 and 6 keep the countdown running. For the rest it stops here, and
            // changePage restarts a timer for the new page.
            if (typeTest != 5 && typeTest != 4 && typeTest != 6)
                actContraLesTime.stop();
            changeNextPage();
        } else if (i == R.id.tvContraLesSubmit) {

            upLoadResult(false);

        } else if (i == R.id.ivImageShowPageClose) {
            // The panel is hidden at once and then animated out. hideAnimation's listener brings
            // the open button back.
            rlImageShowPage.setVisibility(View.GONE);
            tvImageShowPageBg.setVisibility(View.GONE);
            rlImageShowPage.startAnimation(hideAnimation);
        } else if (i == R.id.ivImageShowPageOpen) {
            rlImageShowPage.setVisibility(View.VISIBLE);
            tvImageShowPageBg.setVisibility(View.VISIBLE);
            rlImageShowPage.startAnimation(showAnimation);
            ivImageShowPageOpen.setVisibility(View.GONE);
        } else if (i == R.id.iv_examine) {
            // Reads the first answer item of the visible page. An empty list does nothing, and
            // subResult 1 turns on playback of the true answer.
            BasisQTFragment currentQTFragment = fragmentList.get(getPageIndex());
            ArrayList<QTInterface> qtList = currentQTFragment.detail.getQtList();
            if (qtList.size() == 0) {
                return;
            }
            QTInterface qtInterface = qtList.get(0);
            int subResult = qtInterface.getSubResult();
            setIsPlayTrueAnswer(subResult == 1 ? true : false);
            // Only these two templates get a follow-up event. Other templates just get the
            // answer-playback flag.
            if (currentQTFragment.detail.getQuestionTemplate().equals("QT2300")) {
                EventBus.getDefault().post(new F2300Event());
            } else if (currentQTFragment.detail.getQuestionTemplate().equals("QT2301")) {
                EventBus.getDefault().post(new F2301Event());
            }
        }
    }

    /**
     * 退出弹窗
     */
    private void showDialogExit() {
        String content;
        // Each mode shows its own exit message resource.
        if (typeTest == 4) {
            content = getString(com.cyvalia.common.R.string.mokaoqijian);
        } else if (typeTest == 7) {
            content = getString(com.cyvalia.common.R.string.str_exitpra);
        } else {
            content = getString(com.cyvalia.common.R.string.str_exitlesson);
        }
        CommomDialogText commomDialogText = new CommomDialogText(this, com.cyvalia.common.R.style.dialog, content
                , new CommomDialogText.OnCloseListener() {
            @Override
            public void onClick(Dialog dialog, boolean confirm) {
                dialog.dismiss();
                // On confirm, type 4 submits the pages up to the current one via
                // upLoadResult(true). Every other type leaves through onBackPressed with the
                // "finish" result.
                if (confirm) {
                    if (typeTest == 4) {
                        upLoadResult(true);
                    } else {
                        onBackPressed();
                    }
                } else {
                    // Cancelling resumes the countdown that was paused when the dialog opened,
                    // using the same type exclusion as the pause below.
                    if (typeTest != 5 && typeTest != 4 && typeTest != 6)
                        actContraLesTime.onResume();
                }
            }
        });

        commomDialogText.show();
        // Types 4, 5 and 6 keep their countdown running while the dialog is open.
        if (typeTest != 5 && typeTest != 4 && typeTest != 6)
            actContraLesTime.onPause();

    }

    /**
     * 请求获取每个题目信息
     *
     * @param idStr
     */
    private void getQuestionContents(List<String> idStr) {

        try {
            showLoading();
            // Builds the body as the common token parameters with the question numbers under
            // data.questionNumbers. Gson serializes the fastjson object. The response goes to
            // commonFragmentCreate, and the loading view is hidden in onRequsetResultUI.
            JSONObject jsonObject = StringTUtils.OuterParametersTokenFast(context);
            JSONObject jsonObjectData = new JSONObject();
            jsonObjectData.put("questionNumbers", idStr);
            jsonObject.put("data", jsonObjectData);
            String result = gson.toJson(jsonObject);

            request.upLoadData(result, lelConsts.GETALLBOOKWORKINFOS, "", new lelCommonRequestCallback<String>() {
                @Override
                public void onRequsetResultUI() {
                    hideLoading();
                }

                @Override
                public void onSuccess(String s) throws JSONException {
                    LogUtil.i("sqd", s);
                    commonFragmentCreate(s);
                }

                @Override
                public void onFailures(Exception ex) {
                    // Request failures show a fixed toast, while server-side errors go through
                    // requestBackLogShow below.
                    ToastLepUtils.showShort(context, "\u8bf7\u6c42\u8d85\u65f6");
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

    /**
     * 请求获取每个题目信息
     *
     * @param idStr
     */
    private void getQuestionContentsByStr(String idStr) {
        try {
            showLoading();
            // Unlike the list request, this uses the non-fast token helper, a single
            // "questionNumber", a different endpoint and fastjson's own toString.
            JSONObject jsonObject = StringTUtils.OuterParametersToken(context);
            JSONObject jsonObjectData = new JSONObject();
            jsonObjectData.put("questionNumber", idStr);
            jsonObject.put("data", jsonObjectData);
            String result = jsonObject.toString();
            request.upLoadData(result, lelConsts.GETALLBOOKWORKINFOSGRUP, "", new lelCommonRequestCallback<String>() {
                @Override
                public void onRequsetResultUI() {
                    dismissLoading();
                }

                @Override
                public void onSuccess(String s) throws JSONException {
                    commonFragmentCreate(s);
                }

                @Override
                public void onFailures(Exception ex) {
                    ToastLepUtils.showShort(context, "\u8bf7\u6c42\u8d85\u65f6");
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


    private void commonFragmentCreate(String questionList) throws JSONException {

        // An empty response body leaves the pages unchanged.
        if (!TextUtils.isEmpty(questionList)) {

            // A true result from AppUtils.isResultSuess is treated as an error response: a toast
            // and no pages.
            if (AppUtils.isResultSuess(questionList)) {
                ToastLepUtils.showShort(context, getString(com.cyvalia.common.R.string.msg_data_error));
                return;
            }

            org.json.JSONObject json = new org.json.JSONObject(questionList);// 转JSONObject
            // getJSONArray throws when the "QuestionOutList" key is missing. The exception leaves
            // onSuccess, and no pages are built.
            JSONArray jsonArray = json.getJSONArray("QuestionOutList");// 获取题目列表
            int length = jsonArray.length();

            // Both lists are emptied so that a new response replaces the pages instead of
            // appending to them.
            if (questionsList.size() != 0)
                questionsList.clear();
            if (fragmentList.size() != 0)
                fragmentList.clear();

            for (int i = 0; i < length; i++) {
                org.json.JSONObject object = jsonArray.getJSONObject(i);// 获取具体题目
                Question question = gson.fromJson(object.toString(), Question.class);// 转bean对象
                // Copies the lesson context onto every question. For modes without lesson data
                // these values come from the empty LessonIntoData created in getIntentIndata.
                question.setBookId(lessonData.getBookId());
                question.setModuleId(lessonData.getModuleId());
                question.setUnitId(lessonData.getUnitId());
                question.setTypeTest(typeTest);
                question.setBookType(lessonData.getBookType());
                question.setDayCode(lessonData.getDayCode());
                question.setUnitCode(lessonData.getUnitCode());
                question.setModeCode(lessonData.getModeCode());

                // Types 4 and 6 limit playback to one play. Type 6 also shows the answer for
                // QT2221, type 7 shows answers on every question, and the other types only flag
                // first-question audio.
                if (typeTest == 4 || typeTest == 6) {
                    question.setPlayLimit(1);
                    if(typeTest == 6 && question.getQuestionTemplate().equals("QT2221")){
                        question.setShowAnswer(1);
                    }
                } else if (typeTest == 7) {
                    question.setShowAnswer(1); // 特殊处理
                } else {
                    // i counts response items, not kept pages. If the first item's template has no
                    // fragment, the flag goes on a dropped question and the first visible page
                    // stays unflagged.
                    if (i == 0) {
                        if (!TextUtils.isEmpty(question.getAudioUrl())) {
                            question.setFirstAudio(true);
                        }
                    }
                }

                BasisQTFragment fragment = FragmentChoseUtils
                        .getControlFragment(question.getQuestionTemplate());
                if (fragment != null) {
                    fragmentList.add(fragment);
                    questionsList.add(question);
                }
            }
            setViewShow();
        }


    }

    /**
     * 用给定的题目创建Fragment
     *
     * @param mQuestions
     */
    private void setFragmentList(List<Question> mQuestions) {
        // Same page building as commonFragmentCreate, without the lesson context or per-type
        // flags. Type 3 uses it for guide questions.
        if (questionsList.size() != 0)
            questionsList.clear();
        if (fragmentList.size() != 0)
            fragmentList.clear();
        for (int i = 0; i < mQuestions.size(); i++) {
            Question question = mQuestions.get(i);// 获取具体题目
            if (i == 0) {
                if (!TextUtils.isEmpty(question.getAudioUrl())) {
                    question.setFirstAudio(true);
                }
            }
            BasisQTFragment fragment = FragmentChoseUtils
                    .getControlFragment(question.getQuestionTemplate());
            if (fragment != null) {
                fragmentList.add(fragment);
                questionsList.add(question);
            }
        }
        setViewShow();
    }


    /**
     * 设置显示界面的一些设置
     */
    private void setViewShow() {
        // A question set with no usable templates shows an error and closes the screen.
        if (questionsList.size() != 0) {
            setAdapter();// 加载Frag
            changePage(0);// 重新初始化第一页
        } else {
            ToastLepUtils.showShort(context, getString(com.cyvalia.common.R.string.msg_data_error));
            finish();
        }
    }

    /**
     * 提交 提交数据 显示答案和弹出答案框
     *
     * @param isFinishUpload
     */
    private void upLoadResult(boolean isFinishUpload) {

        // Rebuilt on every call, so pressing submit twice does not duplicate answers.
        if (answerList.size() != 0)
            answerList.clear();
        int size;
        // An early finish counts only the pages reached so far; on the third page that gives size
        // 3. A normal submit counts every page.
        if (isFinishUpload)
            size = nvpContraLesContain.getCurrentItem() + 1;
        else
            size = fragmentList.size();

        boolean isAlert = false;
        int position = 0;
        for (int i = 0; i < size; i++) {
            BasisQTFragment fragment = fragmentList.get(i);
            ArrayList<QTInterface> qtArrayList = fragment.detail.getQtList();
            if (qtArrayList.size() != 0) {
                // Keeps the position of the first page whose answer is still -1 (not answered), so
                // the dialog can jump back to it.
                if (!isAlert && qtArrayList.get(0)
                        .getSubResult() == -1) {
                    isAlert = true;
                    position = i;
                }

                answerList.add(qtArrayList.get(0));
            }
        }
        // 判断是否进入LEP
        if (typeTest == 3) { // LEP

            // Types 3, 8 and 9 skip the unanswered check and go straight to scoring.
            LiquidationResult();

        } else if (typeTest == 4 || typeTest == 6) { // 模考器 提示提交哪一题的答案

            // Types 4 and 6: an early finish uploads at once, while a normal submit first asks
            // whether to review.
            if (isFinishUpload) { // 是否是手动提前提交 结束是直接提交
                upLoadAnswerData(true);
            } else {
                showDialogCheck(getString(com.cyvalia.common.R.string.ninshifouxuyaojiancha));
            }
        } else if (typeTest == 8 || typeTest == 9) {
            LiquidationResult();
        } else if (typeTest == 7) {
            // Type 7 never uploads: it warns when something is unanswered and otherwise just
            // closes.
            if(isAlert){
                playToastNoData();
            }else {
                finish();
            }

        } else {
            // Remaining types upload directly when everything is answered. Otherwise the user can
            // submit anyway or jump to the first unanswered page.
            if (isAlert) {
                alertDialog(false, getString(com.cyvalia.common.R.string.submittip), position);
            } else {
                SubmitLessonResult();
            }
        }

    }

    /**
     * 返回是否继续弹框
     */
    private void alertDialog(boolean isMia, String msg, final int position) {
        CommomDialogText commomDialog = new CommomDialogText(context, com.cyvalia.common.R.style.dialog, msg
                , (dialog, confirm) -> {
            dialog.dismiss();
            if (confirm) {
                if (!isMia) {
                    SubmitLessonResult();
                }
            } else {
                changePage(position);
            }
        });
        commomDialog.setPositiveButton(getString(com.cyvalia.common.R.string.lesson_controller_dialog_pos_btns));
        commomDialog.setNegativeButton(getString(com.cyvalia.common.R.string.lesson_controller_dialog_nag_btns));
        commomDialog.show();
    }

    /**
     * 返回是否继续弹框
     */
    private void showDialogCheck(String msg) {
        CommomDialogText commomDialog = new CommomDialogText(context, com.cyvalia.common.R.style.dialog, msg
                , (dialog, confirm) -> {
            dialog.dismiss();
            if (confirm) { // 确定
                SubmitLessonResult();
            } else {
                // Reviewing returns to the first page and posts QTFragmentBtnEvent for the
                // question fragments.
                changePage(0);
                EventBus.getDefault().post(new QTFragmentBtnEvent());
            }
        });
        commomDialog.setPositiveButton(getString(com.cyvalia.common.R.string.lesson_controller_dialog_pos_btns));
        commomDialog.setNegativeButton(getString(com.cyvalia.common.R.string.jiancha));
        commomDialog.show();
    }

    /**
     * 提交到后台
     */
    private void SubmitLessonResult() {
        int countCurrent = 0;
        // Types 4 and 6 upload straight away. Type 5 scores locally and shows the grade dialog,
        // and the remaining types follow pageType.
        if (typeTest == 4 || typeTest == 6) { // 模考器
            upLoadAnswerData(false);
        } else if (typeTest == 5) { // 新课程 在这请求弹框

            List<WorkQuestionDetail> mAnsweList = new ArrayList<>();
            // With no answers type 5 shows a toast and stops, which also avoids dividing by zero
            // below.
            if (answerList.size() == 0) {
                ToastLepUtils.showShort(context, getString(com.cyvalia.common.R.string.huidaliebiaoweikong));
                return;
            }

            for (int i = 0; i < answerList.size(); i++) {
                QTInterface answer = answerList.get(i);
                if (answer.getSubResult() == 1) {
                    countCurrent++;
                }
                WorkQuestionDetail workQuestionDetail = new WorkQuestionDetail();
                workQuestionDetail.setSubResult(answer.getSubResult());
                mAnsweList.add(workQuestionDetail);

            }

            // For example, 3 correct out of 4 gives 75, which alertGDialog later passes to the
            // share screen as the score.
            accuracyRate = (int) (((double) countCurrent / (double) answerList.size()) * 100);

            alertGDialog(mAnsweList);

        } else {
            // pageType 0 uploads the evaluation. Values other than 0 and 1 do nothing on submit.
            if (pageType == 0) {
                upLoadAnswerData(false);
            } else if (pageType == 1) { // 口语挑战结束
                int countCorrect = 0;
                for (int i = 0; i < answerList.size(); i++) {
                    QTInterface qti = answerList.get(i);
                    if (qti.getSubResult() == 1) {
                        countCorrect++;
                    }
                }
                // With an empty answer list this is 0.0/0.0 = NaN, and the cast makes it 0.
                accuracyRate = (int) (((double) countCorrect / (double) answerList.size()) * 100);

                LepSpeakingChallengePojo speakingChallengePojo =
                        getIntent().getParcelableExtra("speakingChallengePojo");
                boolean isLastSubmit = false;

                // This is the last submission when the final topic of the passed challenge still
                // has status 0.
                if (speakingChallengePojo != null && speakingChallengePojo.getTopicList() != null
                        && speakingChallengePojo.getTopicList()
                        .get(speakingChallengePojo.getTopicList().size() - 1).getStatus() == 0) {
                    isLastSubmit = true;
                }

                // countCurrent is still 0 in this branch, so the pass flag is true exactly when
                // accuracyRate is at least 60.
                EventBus.getDefault().post(new SpeakingChallengeEndEvent((LepSpeakingChallengePojo)
                        getIntent().getParcelableExtra("speakingChallengePojo"), accuracyRate >= 60 ? true : countCurrent != 0, isLastSubmit));

                finish();
            }

        }
    }

    private void upLoadAnswerData(boolean isFinishUpload) {

        try {
            JSONObject workJsonObject = new JSONObject();
            // 3 is kept when the group list has a single entry. Otherwise a normal submit sends 1
            // for the first group, 2 for the last and 4 for any middle one, and an early finish
            // always sends 4. With 3 groups at index 2 it sends 2.
            int startType = 3;
            String questUrl = "";
            if (typeTest == 4 || typeTest == 6) { // 这里是模考器
                if (praTestList.size() != 1) {
                    if (!isFinishUpload) {
                        if (index == 0) {
                            startType = 1;
                        } else if (index == praTestList.size() - 1) {
                            startType = 2;
                        } else {
                            startType = 4;
                        }
                    } else {
                        startType = 4;
                    }
                }

                workJsonObject.put("startType", startType);

                // dataSource is 1 for type 4 and 2 for type 6. Both send type 4 and the current
                // group's parentId and evaluatingId.
                if (typeTest == 4) {
                    workJsonObject.put("dataSource", 1);
                } else {
                    workJsonObject.put("dataSource", 2);
                }
                workJsonObject.put("type", 4);
                workJsonObject.put("parentId", praTestList.get(index).getParentId());
                workJsonObject.put("evaluatingId", praTestList.get(index).getEvaluatingId());
                questUrl = lelConsts.UPLOADPART_PRATEST;
            } else if (typeTest == 3 || typeTest == 8 || typeTest == 9) { // LEP、关卡、AI测试上传评估数据
                // Types 3, 8 and 9 send only their own type with the answers.
                workJsonObject.put("type", typeTest);
                questUrl = lelConsts.UPLOADPART_EVALUAT;
            } else { // 上传题目
                // Every other mode needs partChild, which only the type 3 and pageType 0 paths
                // read from the intent.
                workJsonObject.put("evaluatingId", partChild.getEvaluatingId());
                workJsonObject.put("type", partChild.getType());
                workJsonObject.put("version", partChild.getVersion());
                questUrl = lelConsts.UPLOADPART_EVALUAT;
            }

            workJsonObject.put("answers", answerList);
            /*万能参数*/
            JSONObject jsonObject = StringTUtils.OuterParametersTokenFast(context);
            jsonObject.put("data", workJsonObject);// workJsonObject

            String upJsonString = gson.toJson(jsonObject);

            showLoading();
            request.upLoadData(upJsonString, questUrl, "", new lelCommonRequestCallback<String>() {
                @Override
                public void onRequsetResultUI() {
                    hideLoading();
                }

                @Override
                public void onSuccess(String body) {

                    // Type 3 returns without finishing here, because uploadQuestionGuidContent,
                    // started just before, decides whether to fetch the next task or close.
                    if (typeTest == 3) {
                        return;
                    } else if (typeTest == 4) {
                        // An early type 4 finish just closes. Otherwise the index advances: past
                        // the last group the body is parsed into the result page, and before it
                        // the same list opens again at the new index.
                        if (isFinishUpload) {
                            finish();
                            return;
                        } else {
                            index++;
                            if (index >= praTestList.size()) {
                                if (!TextUtils.isEmpty(body)) {
                                    Gson gson = new Gson();
                                    PraTestResult praTestResult = gson.fromJson(body, PraTestResult.class);

                                    ARouter.getInstance()
                                            .build("/lesson/PraTestResultActivity")
                                            .withParcelable("PraTestResultData", praTestResult)
                                            .navigation();
                                }

                            } else {
                                ARouter.getInstance()
                                        .build("/lesson/ContrallLessonActivity")
                                        .withInt("parttest_type", typeTest)
                                        .withInt("LEP_LevelIndex", index)
                                        .withParcelableArrayList("PraTestOpwChildData", praTestList)
                                        .navigation();
                            }
                        }
                    } else if (typeTest == 6) {
                        // Types 6, 1 and 2 return the response body to the caller with the result
                        // "pass". Back navigation returns "finish" instead.
                        Intent intent = new Intent();
                        intent.putExtra("ControlLessonResult", "pass");
                        intent.putExtra("ControlLessonResultData", body);
                        setResult(RESULT_OK, intent);
                    } else if (typeTest == 1 || typeTest == 2) { // 课堂互动题目
                        Intent intent = new Intent();
                        intent.putExtra("ControlLessonResult", "pass");
                        intent.putExtra("ControlLessonResultData", body);
                        setResult(RESULT_OK, intent);
                    }

                    // Reached by types 4 (normal submit), 6, 1, 2 and every other non-3 type. Only
                    // 6, 1 and 2 set a result first.
                    finish();
                }

                @Override
                public void onFailures(Exception ex) {
                    // Type 3 keeps upload errors quiet, since its flow continues through the guide
                    // request.
                    if (typeTest != 3) {
                        StringTUtils.requestBackLogShow(context, "\u8bf7\u6c42\u8d85\u65f6");
                    }
                }

                @Override
                public void onError(String error) {
                    if (typeTest != 3) {
                        StringTUtils.requestBackLogShow(context, error);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both animations are created in initListener, which runs before this can be called.
        hideAnimation.cancel();
        showAnimation.cancel();
        // Stops both timers so no countdown callback fires after the screen is gone.
        if (actContraLesTime != null)
            actContraLesTime.stop();
        if (ctContraLesTime != null)
            ctContraLesTime.stop();
    }

    /**
     * 设置软键盘模式
     */
    private void getWindowSet() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE); //解决软件盘和布局冲突
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);//软键盘弹出时平移布局
    }

    /**
     * 设置适配器
     */
    private void setAdapter() {
        // The adapter gets both parallel lists, so page i shows question i with fragment i.
        FragmentAdapter fragmentAdapter = new FragmentAdapter(getSupportFragmentManager(),
                fragmentList, questionsList);
        // Keeping every other page alive means each page's fragment, and its detail, is still in
        // memory when upLoadResult reads all of them.
        nvpContraLesContain.setOffscreenPageLimit(fragmentList.size() - 1);
        // Swiping is disabled, so pages change only through changePage.
        nvpContraLesContain.setNoScroll(true);
        nvpContraLesContain.setAdapter(fragmentAdapter);
    }

    /**
     * 获取当前页面的下标
     *
     * @return
     */
    public int getPageIndex() {
        return nvpContraLesContain.getCurrentItem();
    }

    /**
     * 向下一页
     */
    public void changeNextPage() {
        // On the last page this asks for an index past the end, and changePage ignores it.
        // changeLastPage behaves the same way on page 0.
        changePage(nvpContraLesContain.getCurrentItem() + 1);
    }

    /**
     * 向上一页
     */
    public void changeLastPage() {
        changePage(nvpContraLesContain.getCurrentItem() - 1);
    }

    /**
     * 切换到指定页
     *
     * @param index
     */
    public void changePage(int index) {
        // Indexes outside the page list are ignored, which also covers an empty list.
        if (index >= questionsList.size() || index < 0)
            return;

        // The seven listed templates get a 180 s countdown. Other pages use the count-up
        // chronometer when there is more than one question, and a 60 s countdown when there is
        // only one.
        if (!questionsList.get(index).getQuestionTemplate().equals("QT2216")
                && !questionsList.get(index).getQuestionTemplate().equals("QT2244")
                && !questionsList.get(index).getQuestionTemplate().equals("QT2223")
                && !questionsList.get(index).getQuestionTemplate().equals("QT2222")
                && !questionsList.get(index).getQuestionTemplate().equals("QT2300")
                && !questionsList.get(index).getQuestionTemplate().equals("QT2301")
                && !questionsList.get(index).getQuestionTemplate().equals("QT2243")) {
            if(questionsList.size() >1){
                ctContraLesTime.setVisibility(View.VISIBLE);
                actContraLesTime.setVisibility(View.GONE);
                // start() does not reset the chronometer's base, so its count keeps running across
                // pages instead of restarting per question.
                ctContraLesTime.start();
            }else {
                actContraLesTime.setVisibility(View.VISIBLE);
                ctContraLesTime.setVisibility(View.GONE);
                actContraLesTime.reStart(60L);
            }
        } else {
            actContraLesTime.setVisibility(View.VISIBLE);
            ctContraLesTime.setVisibility(View.GONE);
            actContraLesTime.reStart(180L);
        }

        nvpContraLesContain.setCurrentItem(index);
        // The previous button never shows on page 0, and on no page for types 3, 4, 6, 8 and 9, so
        // those modes only move forward.
        if (index == 0) {
            ivContraLesLast.setVisibility(View.GONE);
        } else {
            if (typeTest != 3 && typeTest != 4 && typeTest != 6 && typeTest != 8 && typeTest != 9)
                ivContraLesLast.setVisibility(View.VISIBLE);
            else
                ivContraLesLast.setVisibility(View.GONE);
        }

        // The last page swaps the next button for submit.
        if (index == questionsList.size() - 1) {
            ivContraLesNext.setVisibility(View.GONE);
            tvContraLesSubmit.setVisibility(View.VISIBLE);
        } else {
            ivContraLesNext.setVisibility(View.VISIBLE);
            tvContraLesSubmit.setVisibility(View.GONE);
        }
        // The position is shown 1-based, so index 0 of 5 questions reads "1 / 5".
        tvContraLesNumber.setText((index + 1) + " / " + questionsList.size());
        tvContraLesName.setText(questionsList.get(index).getQuestionTitle());

        if (typeTest == 1) { // 课堂互动：加载样例动图
            Question qdgkf = questionsList.get(index);
            // Returning here also skips the dropdown and examine visibility updates below.
            if (qdgkf == null) {
                return;
            }
            // Type 1 pages load the question's sample image as a GIF into the sample panel,
            // caching it on disk.
            Glide.with(context)
                    .asGif()
                    .load(qdgkf.getExampleImage())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(ivImageShowPageImg);
        }

        // The dropdown icon shows only for these two templates.
        if (questionsList.get(index).getQuestionTemplate().equals("QT2237")
                || questionsList.get(index).getQuestionTemplate().equals("QT2238")) {
            ivContraLesXiaLa.setVisibility(View.VISIBLE);
        } else {
            ivContraLesXiaLa.setVisibility(View.GONE);
        }

        // The examine button appears only for these templates. It triggers the true-answer check
        // in onClick.
        if (questionsList.get(index).getQuestionTemplate().equals("QT2243")
                || questionsList.get(index).getQuestionTemplate().equals("QT2206")
                || questionsList.get(index).getQuestionTemplate().equals("QT2211")
                || questionsList.get(index).getQuestionTemplate().equals("QT2215")
                || questionsList.get(index).getQuestionTemplate().equals("QT2218")
                || questionsList.get(index).getQuestionTemplate().equals("QT2216")
                || questionsList.get(index).getQuestionTemplate().equals("QT2247")
                || questionsList.get(index).getQuestionTemplate().equals("QT2248")
                || questionsList.get(index).getQuestionTemplate().equals("QT2223")
                || questionsList.get(index).getQuestionTemplate().equals("QT2222")
                || questionsList.get(index).getQuestionTemplate().equals("QT2224")
                || questionsList.get(index).getQuestionTemplate().equals("QT2300")
                || questionsList.get(index).getQuestionTemplate().equals("QT2301")) {
            ivExamine.setVisibility(View.VISIBLE);
            Glide.with(this).asGif().load(R.drawable.ic_lesson_cleck).into(ivExamine);

        } else {
            ivExamine.setVisibility(View.GONE);
        }

    }

    /**
     * 结算
     */
    private void LiquidationResult() {

        // No answers means a toast and no upload of any kind.
        if (answerList.size() == 0) {
            ToastLepUtils.showShort(context, getString(com.cyvalia.common.R.string.huidaliebiaoweikong));
            return;
        }

        int countCurrent = 0;
        for (int i = 0; i < answerList.size(); i++) {
            QTInterface answer = answerList.get(i);
            if (answer.getSubResult() == 1) {
                countCurrent++;

                // A correct answer with score 0 is given a score of 100 before upload.
                if (answer.getScore() == 0) {
                    answer.setScore(100);
                }
            }
        }

        // For example, 4 correct out of 5 gives 80, which uploadQuestionGuidContent counts as a
        // raise.
        accuracyRate = (int) (((double) countCurrent / (double) answerList.size()) * 100);
        // Runs for types 3, 8 and 9 alike. The guide result and the answer upload are started one
        // after the other and complete independently.
        uploadQuestionGuidContent(changeDimensionCompare());
        upLoadAnswerData(false);
    }

    /**
     * 获取题目内容
     */
    private void setQuestionGuidContent() {
        showLoading();
        // Asks for questions at the current level for the current task.
        RequestUtilsKt.createRequest(this).addParameters("level", levelCount, "type", index)
                .startRequest(lelConsts.QUESTION_GUID, "", new lelCommonRequestCallback<ArrayList<Question>>() {
                    @Override
                    public void onSuccess(ArrayList<Question> mQuestions) throws Exception {

                        // An empty set skips the task: before task 8 the index advances and the
                        // request repeats, and from 8 on the session ends. At index 7, an empty
                        // reply moves to 8, and a second empty reply closes.
                        if (mQuestions.size() == 0) {
                            if (index >= 8) {
                                upLoadTestRecord(2); // 上传LEP结束
                                finish();
                            } else {
                                setUpDimensionReset();
                                setQuestionGuidContent();
                            }

                        } else {
                            // The first set builds pages in this instance. Each later set opens a
                            // new instance that carries the adjusted state.
                            if (questions == null) {
                                setFragmentList(mQuestions);
                                questions = mQuestions;
                            } else {
                                questions = mQuestions;
                                intoNextLevelAndIndex(mQuestions);
                            }
                        }
                    }

                    @Override
                    public void onError(String error) {
                        StringTUtils.requestBackLogShow(context, error);
                    }

                    @Override
                    public void onRequsetResultUI() {
                        hideLoading();
                    }

                    @Override
                    public void onFailures(Exception ex) {
                        ToastLepUtils.showShort(context, "\u8bf7\u6c42\u8d85\u65f6");

                    }
                });

    }

    /**
     * 提交题目结果
     *
     * @param type
     */
    private void uploadQuestionGuidContent(int type) {
        showLoading();

        // ptTime is non-zero only for the final summary (type 10), as whole seconds since the
        // session start. A start 90,500 ms earlier gives 90.
        int ptTime = 0;
        if (type == 10) {
            long endTime = System.currentTimeMillis();
            ptTime = (int) ((endTime - ConfigApplication.instance.getPPetStartTime()) / 1000);
        }

        RequestUtilsKt.createRequest(this)
                .addParameters("accuracy", accuracyRate, "level", levelCount, "type", type, "ptTime", ptTime)
                .startRequest(lelConsts.UPLOAD_QUESTION_GUID, "", new lelCommonRequestCallback<String>() {
                    @Override
                    public void onSuccess(String s) {
                        LogUtil.e("ContrallLesson", "\u63d0\u4ea4\uff1alevelCount--" + levelCount + "--type--" + type);

                        // The summary call only reports, so none of the rules below apply to it.
                        if (type == 10) {
                            return;
                        }

                        // Below 60 the level drops unless it is already 0 or was just raised, in
                        // which case the task ends. From 60 to 79 the task ends. At 80 and above
                        // the level rises unless it was just lowered. For example, level 2 at 50
                        // becomes 1 with isUp 0, and a following 90 then ends the task.
                        if (accuracyRate < 60) {
                            if (levelCount == 0) {
                                setUpDimensionReset();
                            } else {
                                if (isUp == 1) {
                                    setUpDimensionReset();
                                } else {
                                    levelCount--;
                                    isUp = 0; // 记录降级
                                }
                            }
                        } else if (accuracyRate < 80 && accuracyRate >= 60) {
                            setUpDimensionReset();
                        } else {
                            if (isUp == 0) {
                                setUpDimensionReset();
                            } else {
                                levelCount++;
                                isUp = 1; // 记录升级
                            }
                        }

                        // After task 8 the end record and the summary are sent and the screen
                        // closes without waiting for either reply. Otherwise the next question set
                        // is fetched.
                        if (index == 8) {
                            upLoadTestRecord(2); // 上传LEP结束
                            uploadQuestionGuidContent(10); // 提交LEP评估结果

                            finish();
                        } else {
                            setQuestionGuidContent();
                        }
                    }

                    @Override
                    public void onError(String error) {
                        StringTUtils.requestBackLogShow(context, error);
                    }

                    @Override
                    public void onRequsetResultUI() {
                        hideLoading();
                    }

                    @Override
                    public void onFailures(Exception ex) {
                        ToastLepUtils.showShort(context, "\u8bf7\u6c42\u8d85\u65f6");
                    }
                });
    }

    private void alertGDialog(List<WorkQuestionDetail> mAnswelist) {
        for (int i = 0; i < mAnswelist.size(); i++) {
            WorkQuestionDetail answer = mAnswelist.get(i);
            // Numbers each answer from 1 for the grade dialog.
            answer.setIndex(i + 1);
        }
        ComDialogGrade commomDialog = new ComDialogGrade(context, com.cyvalia.common.R.style.Dialog_Fullscreen, mAnswelist,
                (dialog, confirm) -> {
            dialog.dismiss();
            if (confirm) {
                // Book type 1 reports progress and sends an extra report for every answered
                // question (subResult not -1), skipping it when none were answered. Book type 3
                // only reports progress. The share screen then opens for every book type.
                if (lessonData.getBookType() == 1) {
                    ReportReadInformation(); //上传给服务器
                    List<ODFQuestionList> oDFQuestionLists = new ArrayList<>();
                    for (QTInterface qtInterface : answerList) {
                        if (qtInterface.getSubResult() != -1) {
                            ODFQuestionList odfQuestionList = new ODFQuestionList();
                            odfQuestionList.setQuestionNum(qtInterface.getQuestionNum());
                            odfQuestionList.setQuestionResult(String.valueOf(qtInterface.getSubResult()));
                            oDFQuestionLists.add(odfQuestionList);
                        }
                    }
                    if (!oDFQuestionLists.isEmpty()) {
                        addODFReport("", "", "3", oDFQuestionLists);
                    }
                } else if (lessonData.getBookType() == 3) {
                    ReportReadInformation();
                }
                skipPracticeShare(mAnswelist);
            }
        });
        commomDialog.show();

        // Set after show() so the dialog spans the full display width.
        Display defaultDisplay = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams attributes = commomDialog.getWindow().getAttributes();
        attributes.width = defaultDisplay.getWidth();

        commomDialog.getWindow().setAttributes(attributes);
    }

    /**
     * 结算评估界面
     *
     * @param mAnsweList
     */
    private void skipPracticeShare(List<WorkQuestionDetail> mAnsweList) {

        // The session time comes from the count-up chronometer. The question count and score are
        // sent as strings.
        String time = StringTUtils.setGameResultByMS(ctContraLesTime);
        PracticeShareData practiceShareData = new PracticeShareData();
        practiceShareData.setBookName(lessonData.getBookName());
        practiceShareData.setBookLogo(lessonData.getBookLogo());
        practiceShareData.setBookLogos(lessonData.getBookLogos());
        practiceShareData.setBookId(lessonData.getBookId());
        practiceShareData.setBookType(lessonData.getBookType());
        practiceShareData.setEndModule(lessonData.isEndModule());

        practiceShareData.setQuestions(mAnsweList.size() + "");
        practiceShareData.setScore(accuracyRate + "");
        practiceShareData.setTime(time);
        ARouter.getInstance()
                .build("/lesson/PracticeShareActivity")
                .withSerializable("PracticeShareData", practiceShareData)
                .navigation();
        // The share screen replaces this one.
        finish();
    }

    /**
     * 降级重置数据
     */
    private void setUpDimensionReset() {
        // Moves to the next task, clears the direction and restores the user's own level.
        isUp = -1;
        index++;
        levelCount = mLevel;
    }

    /**
     * LEP等级
     */
    private int changeDimensionCompare() {

        // Converts the task index into the type sent to UPLOAD_QUESTION_GUID. Index 8, or any
        // index not listed, gives 1.
        switch (index) {
            case 3:
                return 1;
            case 4:
                return 4;
            case 5:
                return 5;
            case 6:
                return 2;
            case 7:
                return 3;
        }
        return 1;
    }


    /**
     * 将值传递到活动
     */
    private void intoNextLevelAndIndex(List<Question> mQuestions) {

        // Starts a fresh instance that carries the task state. Because questions is non-null
        // there, it builds its pages at once without recording a new start. The transition is
        // turned off, and this instance finishes.
        Intent intent = new Intent(context, ContrallLessonActivity.class);
        intent.putExtra("parttest_type", typeTest);
        intent.putExtra("LEP_LevelIndex", index);
        intent.putExtra("LEP_levelCount", levelCount);
        intent.putExtra("LEP_levelList", (Serializable) mQuestions);
        intent.putExtra("LEP_levelIsUp", isUp);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    private void intoAiTestNextActivity() {

        // The caller in initView finishes this instance after starting the next one.
        Intent intent = new Intent(context, ContrallLessonActivity.class);
        intent.putExtra("parttest_type", typeTest);
        intent.putExtra("LEP_LevelIndex", index);
        intent.putExtra("AITests_data", aiTests);
        startActivity(intent);
        overridePendingTransition(0, 0);
    }

    /**
     * 动画
     */

    private void ShowChlidAnimation() {
        // Slides in from one own width to the right to its resting place over 700 ms.
        // HideChlidAnimation runs the reverse.
        showAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        showAnimation.setDuration(700);
    }

    private void HideChlidAnimation() {
        hideAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        hideAnimation.setDuration(700);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key opens the exit dialog instead of closing the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showDialogExit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // The "finish" result is set before super so the caller receives it when the activity
        // closes.
        Intent intent = new Intent();
        intent.putExtra("ControlLessonResult", "finish");
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }

    /**
     * 上传到服务器
     */
    private void ReportReadInformation() {
        try {
            ReportReadInfo reportReadInfo = new ReportReadInfo();
            JSONObject jsonObject = StringTUtils.OuterParametersToken(context);
            // Book types 1 and 3 report the lesson code and post events when the report completes.
            // Other books report by module alone when unitId is -1, or by book and unit otherwise,
            // and then mark the lesson status 1 and set a stored flag.
            if (lessonData.getBookType() == 1) {
                reportReadInfo.ReportReadInfoUpLoad(jsonObject, lessonData.getModeCode(), lessonData.getBookId(), lessonData.getLessonCode(), () -> {
                    EventBus.getDefault().post(new ODDayChangeEvent());
                });
            } else if (lessonData.getBookType() == 3) {
                reportReadInfo.ReportReadInfoUpLoad(jsonObject, lessonData.getModeCode(), lessonData.getBookId(), lessonData.getLessonCode(), () -> {
                    EventBus.getDefault().post(new ODToNextEvent());
                    EventBus.getDefault().post(new ODDayChangeEvent());
                });
            } else {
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
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
