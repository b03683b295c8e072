/*
 * Runs an adaptive placement test in four sections, with ptType "9", "10", "11" and "12" each
 * paired with one level field: listeningLevel, grammarLevel, readingLevel and speakingLevel.
 * initData picks the section and level to start from. getEvaluatingQuestion fetches question
 * numbers, and getQuestionContents fetches their contents. commonFragmentCreate then builds one
 * page per question. Next, submit or the timer running out calls upLoadResult, which sets the
 * direction isUp and posts answers through addQuestionForXiaoFan to move the level up or down, or
 * ends the section through addSkillForXiaoFan. changeNextTopicType then starts the next section,
 * or opens the result screen after "12".
 */
package com.cyvalia.lesson.activity.pt;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.Gson;
import com.cyvalia.api.entity.lesson.Question;
import com.cyvalia.api.entity.lesson.QuestionInfo;
import com.cyvalia.api.entity.lesson.question.QTInterface;
import com.cyvalia.api.entity.pt.Comprehensive;
import com.cyvalia.api.entity.pt.EvaluatingQuestionBean;
import com.cyvalia.api.http.RxAdapter;
import com.cyvalia.common.app.ConfigApplication;
import com.cyvalia.common.dialog.CommomDialogText;
import com.cyvalia.common.enumType.LevelTypeEnum;
import com.cyvalia.common.kt.APIktKt;
import com.cyvalia.common.lepBase.BaseUploadActivity;
import com.cyvalia.common.lepRequest.common.lelConsts;
import com.cyvalia.common.lepRequest.request.lelCommonRequestCallback;
import com.cyvalia.common.tool.singleclick.SingleClickUtilsKt;
import com.cyvalia.common.util.AppUtils;
import com.cyvalia.common.util.StringTUtils;
import com.cyvalia.common.util.ToastLepUtils;
import com.cyvalia.common.view.NoScrollViewPage;
import com.cyvalia.common.view.lesson.Anticlockwise;
import com.cyvalia.common.view.textview.FocusTextView;
import com.cyvalia.lesson.R;
import com.cyvalia.lesson.adapter.FragmentPTAdapter;
import com.cyvalia.lesson.fragment.BasisQTFragment;
import com.cyvalia.lesson.utils.FragmentChoseUtils;

import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * PT测评详情
 *  通过 getEvaluatingQuestion 接口获取测评题目列表
 */
public class PTLessonActivity extends BaseUploadActivity implements View.OnClickListener {

  /**
   * View references, bound by id in initView; the click handlers and changePage use them.
   */
  ImageView ivContraLesBack;
  FocusTextView tvContraLesName;
  TextView tvContraLesNumber;
  NoScrollViewPage nvpContraLesContain;
  ImageView ivContraLesNext;
  TextView tvContraLesSubmit;
  Anticlockwise actContraLesTime;

  private Context mContext;
  private Gson gson;
  /**
   * Rebuilt on each upLoadResult call from the first sub-answer of each page up to the current
   * one, then turned into the report by createReportList.
   */
  private ArrayList<QTInterface> answerList;
  /**
   * Parallel to questionsList: index i of both lists is the same question. Both are cleared and
   * refilled for each fetched batch.
   */
  private List<BasisQTFragment<QTInterface>> fragmentList;
  private List<Question> questionsList;

  /**
   * 1代表需要向上调整题目级别，0代表需要向下调整题目级别
   */
  private int isUp=-1;
  /**
   * Created on the first batch only; later batches reuse it through setList.
   */
  private FragmentPTAdapter adapter = null;

  /**
   *  0 从头开始的测评 ，1 继续之前的测评
   */
  private int evaluatState=0;

  /**
   * Taken from the "PT_DATA" intent extra in initData; it seeds dataId and all the level fields.
   */
  private Comprehensive lessonData=null;

  /**
   * Level strings compared against LevelTypeEnum.getNumber() values. Null means the section has no
   * level yet, and that is how the evaluatState 1 branch finds where to resume.
   */
  private String dataId;
  private String comprehensiveLevel;
  private String listeningLevel;
  private String grammarLevel;
  private String readingLevel;
  private String speakingLevel;
  /**
   * Selects the section. topicUpLevel, topicDownLevel and changeNextTopicType each switch on it,
   * and any other value makes those switches do nothing.
   */
  private String ptType;
  /**
   * Holds the type of the last question in the latest batch, overwritten on each fetch, and sent
   * with addSkillForXiaoFan.
   */
  private String questionType;
  /**
   * Ordered Starter, L1 … L10, so 11 entries where the list index is the level rank used for
   * moving up and down.
   */
  private List<LevelTypeEnum> typeEnumList;
  /**
   * Holds the Retrofit/Rx subscriptions so onDestroy can dispose them all at once.
   */
  private final CompositeDisposable disposables = new CompositeDisposable();


  @Override
  public int onBindLayout() {
    return R.layout.activity_pt_lesson;
  }

  @Override
  public float getSizeInDp() {
    // Returns a fixed 550 dp when the application reports the is34_25Rate screen ratio, otherwise
    // keeps the base class value.
    if (ConfigApplication.instance.is34_25Rate()) {
      return 550.0F;
    } else{
      return super.getSizeInDp();
    }
  }

  @Override
  public void initView() {
    mContext = this;
    ivContraLesBack = findViewById(R.id.ivContraLesBack);
    tvContraLesName = findViewById(R.id.tvContraLesName);
    tvContraLesNumber = findViewById(R.id.tvContraLesNumber);
    nvpContraLesContain = findViewById(R.id.nvpContraLesContain);
    ivContraLesNext = findViewById(R.id.ivContraLesNext);
    tvContraLesSubmit = findViewById(R.id.tvContraLesSubmit);
    actContraLesTime = findViewById(R.id.actContraLesTime);

    ivContraLesBack.setOnClickListener(this);
    ivContraLesNext.setOnClickListener(this);
    tvContraLesSubmit.setOnClickListener(this);
    // Sends submit clicks through the single-click helper with a 500 ms interval, back into the
    // same onClick.
    SingleClickUtilsKt.setOnSingleClickListener(
            tvContraLesSubmit, view -> this.onClick(view), 500L);

    getWindowSet();


    clickAudioPermissions(() -> {
    });


    questionsList = new ArrayList<>();
    fragmentList=new ArrayList<>();
    answerList=new ArrayList<>();
    gson = new Gson();

    /*初始化级别枚举列表*/
    typeEnumList=new ArrayList<>();
    // The order matters: getLevelIndexForEnumList returns positions in this list, and topicUpLevel
    // and topicDownLevel step by ±1 through it.
    typeEnumList.add(LevelTypeEnum.Starter);
    typeEnumList.add(LevelTypeEnum.L1);
    typeEnumList.add(LevelTypeEnum.L2);
    typeEnumList.add(LevelTypeEnum.L3);
    typeEnumList.add(LevelTypeEnum.L4);
    typeEnumList.add(LevelTypeEnum.L5);
    typeEnumList.add(LevelTypeEnum.L6);
    typeEnumList.add(LevelTypeEnum.L7);
    typeEnumList.add(LevelTypeEnum.L8);
    typeEnumList.add(LevelTypeEnum.L9);
    typeEnumList.add(LevelTypeEnum.L10);
  }

  @Override
  public void initData() {

    // Every path below reads lessonData fields directly, so the caller must pass this extra.
    lessonData= (Comprehensive) getIntent().getSerializableExtra("PT_DATA");
    evaluatState=getIntent().getIntExtra("evaluatState",0);

    dataId=lessonData.dataId;
    comprehensiveLevel=lessonData.comprehensiveLevel;
    listeningLevel=lessonData.listeningLevel;
    grammarLevel=lessonData.grammarLevel;
    readingLevel=lessonData.readingLevel;
    speakingLevel=lessonData.speakingLevel;

    // State 0 always starts with the first section ("9"). A missing or Starter listening level is
    // raised to L1.
    if(evaluatState == 0){

        /*从头开始*/
      ptType="9";
      if(listeningLevel==null || listeningLevel.equals(LevelTypeEnum.Starter.getNumber())){
        listeningLevel=LevelTypeEnum.L1.getNumber();
      }
      getEvaluatingQuestion(listeningLevel,ptType);
    }else if(evaluatState == 1){

        /*继续测评*/
      if(readingLevel!=null){
        // Resumes after the last section that has a level: a reading level means the final section
        // runs next. That section starts at the previous section's level, which is copied into the
        // new section's field before the fetch.
        ptType="12";
        speakingLevel=readingLevel;
        getEvaluatingQuestion(readingLevel,ptType);
      }else if(grammarLevel!=null){
        ptType="11";
        readingLevel=grammarLevel;
        getEvaluatingQuestion(readingLevel,ptType);
      }else if(listeningLevel!=null){
        ptType="10";
        grammarLevel=listeningLevel;
        getEvaluatingQuestion(listeningLevel,ptType);
      }else{
        ptType="9";
        listeningLevel=LevelTypeEnum.L1.getNumber();
        getEvaluatingQuestion(listeningLevel,ptType);
      }
    }else if(evaluatState == 4){

      // State 4 restarts from the comprehensive level. It clears dataId and the other levels so
      // addSkillForXiaoFan sends no earlier results, and null or Starter becomes L1.
      listeningLevel=comprehensiveLevel;
      /*清空其他的项目级别*/
      dataId=null;
      grammarLevel=null;
      readingLevel=null;
      speakingLevel=null;

      ptType="9";
      if(listeningLevel==null)
        listeningLevel=LevelTypeEnum.Starter.getNumber();
      if(listeningLevel.equals(LevelTypeEnum.Starter.getNumber()) ) {
        listeningLevel=LevelTypeEnum.L1.getNumber();
      }
      getEvaluatingQuestion(listeningLevel,ptType);
    }else{

      // Any other state uses a fixed "4" when only the comprehensive level exists. It then
      // restarts the first section the same way as state 4.
      if(comprehensiveLevel!=null && listeningLevel==null)
        listeningLevel="4";

      /*清空其他的项目级别*/
      dataId=null;
      grammarLevel=null;
      readingLevel=null;
      speakingLevel=null;

      ptType="9";
      if(listeningLevel==null || listeningLevel.equals(LevelTypeEnum.Starter.getNumber()) ) {
        listeningLevel=LevelTypeEnum.L1.getNumber();
      }
      getEvaluatingQuestion(listeningLevel,ptType);
    }


    // Timer expiry takes the same path as pressing next or submit, so the current answers are
    // judged even if unfinished.
    actContraLesTime.setOnTimeCompleteListener(() -> {
      actContraLesTime.stop();
      try {
        upLoadResult();
      } catch (JSONException e) {
        e.printStackTrace();
      }
    });

  }

  @Override
  public void onClick(View v) {

    int id = v.getId();
    if (id == R.id.ivContraLesBack) {
      showDialogExit();
    } else if (id == R.id.ivContraLesNext || id == R.id.tvContraLesSubmit) {
      // Both the next arrow and the submit button go through upLoadResult, which decides whether
      // to page forward or judge the batch.
      try {
        upLoadResult();
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * 获取测评题目列表
   */
  private void getEvaluatingQuestion(String level,String type) {
    try {
      JSONObject obj = new JSONObject();
      // The server is never asked for Starter: null or Starter becomes L1 in the request, while
      // the caller's level field keeps its own value.
      if(level==null || level.equals(LevelTypeEnum.Starter.getNumber()))
        level=LevelTypeEnum.L1.getNumber();
      obj.put("level",level);
      obj.put("type",type);
      mCommonService.getEvaluatingQuestion(APIktKt.GetRequestBody(this, obj))
              .compose(RxAdapter.schedulersTransformer())
              .compose(RxAdapter.exceptionTransformer())
              .subscribe(new Observer<Object>() {
                @Override
                public void onSubscribe(Disposable d) {
                 disposables.add(d);
                 // The loading indicator stays up across this call and the follow-up
                 // getQuestionContents call. It is hidden only on failure here, or in that call's
                 // callbacks.
                 showLoading();
                }
                @Override
                public void onNext(Object obj) {

                  EvaluatingQuestionBean bean =
                          APIktKt.dataDecode(getContext(),obj.toString(),EvaluatingQuestionBean.class);
                  if (bean == null) {
                    hideLoading();
                    ToastLepUtils.showShort(mContext, getString(com.cyvalia.common.R.string.msg_data_error));
                    return;
                  }
                  List<String> questionList=new ArrayList<>();
                  // Collects question numbers in server order. Because of the overwrite,
                  // questionType ends up as the last item's type; for example, types A, B, B leave
                  // B.
                  for (QuestionInfo info:bean.questionList){
                    questionList.add(info.getQuestionNum());
                    questionType=info.getQuestionType();
                  }
                  // Chains the second request. An empty list is still sent, and setViewShow will
                  // then finish the activity.
                  getQuestionContents(questionList);
                }
                @Override
                public void onError(Throwable e) {
                  hideLoading();
                  ToastLepUtils.showShort(mContext,"请求超时");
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
   * * 取所有对应练习本或试卷内容
   */
  private void getQuestionContents(List<String> questionNumList) {

    try {
      // Builds the body from the token parameters plus data.questionNumbers, then serialises the
      // fastjson object with Gson for the upload call.
      com.alibaba.fastjson.JSONObject obj = StringTUtils.OuterParametersTokenFast(this);
      com.alibaba.fastjson.JSONObject temp = new com.alibaba.fastjson.JSONObject();
      temp.put("questionNumbers",questionNumList);
      obj.put("data",temp);
      String objJson = gson.toJson(obj);
      request.upLoadData(objJson, lelConsts.GETALLBOOKWORKINFOS, "", new lelCommonRequestCallback<String>() {

        @Override
        public void onSuccess(String returnString) throws JSONException {
          Log.i("xf_response","onSuccess: "+returnString);
          // Hides loading before building pages, so a parse failure in commonFragmentCreate still
          // leaves the screen usable.
          hideLoading();
          commonFragmentCreate(returnString);
        }

        @Override
        public void onRequsetResultUI() {

        }

        @Override
        public void onFailures(Exception e) {
          hideLoading();
          ToastLepUtils.showShort(mContext,"请求超时");
        }

        @Override
        public void onError(String msg) {
          hideLoading();
          StringTUtils.requestBackLogShow(mContext, msg);
        }
      });
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }


  /**
   * 提交答题结果，再按 isUp 调整题目级别
   */
  private void addQuestionForXiaoFan(List<JSONObject> questionList) {

    try {
      JSONObject obj = new JSONObject();
      // Posts one {questionAnswer, questionNum} entry per answered page, as built by
      // createReportList.
      obj.put("list",new JSONArray(questionList));
      Log.i("Sqd", "addQuestionForXiaoFan: obj="+obj.toString());
      mCommonService.addQuestionForXiaoFan(APIktKt.GetRequestBody(this, obj))
              .compose(RxAdapter.schedulersTransformer())
              .compose(RxAdapter.exceptionTransformer())
              .subscribe(new Observer<Object>() {
                @Override
                public void onSubscribe(Disposable d) {
                  disposables.add(d);
                }
                @Override
                public void onNext(Object obj) {

                  // The direction was set by upLoadResult before this call, so a successful post
                  // moves the level: 1 goes up and any other value goes down.
                  if(isUp==1){/*需要上调等级*/
                    topicUpLevel();
                  }else/*需要下调等级*/{
                    topicDownLevel();
                  }
                }
                @Override
                public void onError(Throwable e) {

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
   * 请求PT接口
   */
  private void addSkillForXiaoFan() {

    try {
      JSONObject obj = new JSONObject();
      // Level fields that are still null drop out of the body, because org.json's put with a null
      // value removes the key.
      obj.put("dataId",dataId);
      obj.put("questionType",questionType);
      obj.put("listeningLevel",listeningLevel);
      obj.put("grammarLevel",grammarLevel);
      obj.put("readingLevel",readingLevel);
      obj.put("speakingLevel",speakingLevel);
      mCommonService.addSkillForXiaoFan(APIktKt.GetRequestBody(this, obj))
              .compose(RxAdapter.schedulersTransformer())
              .compose(RxAdapter.exceptionTransformer())
              .subscribe(new Observer<Comprehensive>() {
                @Override
                public void onSubscribe(Disposable d) {
                  disposables.add(d);
                }
                @Override
                public void onNext(Comprehensive data) {
                  // The server's reply replaces dataId and all four levels before moving to the
                  // next section, so later sections start from the server's values.
                  dataId=data.dataId;
                  listeningLevel=data.listeningLevel;
                  grammarLevel=data.grammarLevel;
                  readingLevel=data.readingLevel;
                  speakingLevel=data.speakingLevel;
                  changeNextTopicType();
                }
                @Override
                public void onError(Throwable e) {
                  ToastLepUtils.showShort(mContext,"请求超时");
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
   * 解析题目数据并创建对应的fragment
   */
  private void commonFragmentCreate(String xml) throws JSONException {

    // An empty response is ignored, and the loading indicator was already hidden by the caller.
    if (TextUtils.isEmpty(xml)) return;
    // When AppUtils.isResultSuess returns true, the response is treated as an error and no pages
    // are built.
    if (AppUtils.isResultSuess(xml)) {
      ToastLepUtils.showShort(mContext, getString(com.cyvalia.common.R.string.msg_data_error));
      return;
    }
    JSONObject json_test = new JSONObject(xml);
    //拿到存有题目的数组
    JSONArray jsonMembers = json_test.getJSONArray("QuestionOutList");
    int size = jsonMembers.length();
    // The previous batch is discarded so the pager only ever shows the newest level's questions.
    if (questionsList.size() != 0) {
      questionsList.clear();

    }
    if (fragmentList.size() != 0)
      fragmentList.clear();

    for (int i = 0; i < size; i++) {
      JSONObject json_question = jsonMembers.getJSONObject(i);
      Question question = gson.fromJson(json_question.toString(), Question.class);
      // Each question is marked with test type 10 before its fragment gets it.
      question.setTypeTest(10);
      // Only the first question, and only when it has an audio URL, is flagged as the first audio.
      if (i == 0) {
        if (!TextUtils.isEmpty(question.getAudioUrl())) {
          question.setFirstAudio(true);
        }
      }
      BasisQTFragment fragment = FragmentChoseUtils.getControlFragment(question.getQuestionTemplate());
      // Questions whose template has no matching fragment are skipped in both lists, which keeps
      // the two lists index-aligned.
      if (fragment != null) {
        fragmentList.add(fragment);
        questionsList.add(question);
      }
    }
    setViewShow();

  }

  /**
   * 数据完成加载后可选的显示部分
   */
  private void setViewShow() {

    // A batch that yields no usable pages ends the activity with a data error toast.
    if (questionsList.size() != 0) {
      setAdapter();
      changePage(0);
    } else {
      ToastLepUtils.showShort(mContext, getString(com.cyvalia.common.R.string.msg_data_error));
      finish();
    }
  }

  /**
   * 设置适配器
   */
  private void setAdapter() {
    if (adapter == null) {
      // On first creation the offscreen limit is size − 1, so every page of the first batch is
      // kept alive. This limit is not recomputed when later batches go through setList.
      adapter = new FragmentPTAdapter(getSupportFragmentManager(),
              fragmentList, questionsList);
      /*设置可以预加载的页面数量*/
      nvpContraLesContain.setOffscreenPageLimit(fragmentList.size()-1);
      nvpContraLesContain.setNoScroll(true);
      nvpContraLesContain.setAdapter(adapter);
    } else {
      adapter.setList(fragmentList,questionsList);
    }
  }

  /**
   * The current pager index; upLoadResult judges pages 0 up to this index.
   */
  public int getPageIndex() {
    return nvpContraLesContain.getCurrentItem();
  }

  /**
   * Moves one page forward; changePage ignores it past the last page.
   */
  public void changeNextPage() {
    changePage(nvpContraLesContain.getCurrentItem() + 1);
  }

  public void changePage(int index) {
    // Out-of-range indexes are ignored. A valid change restarts the countdown at 180 and moves the
    // pager.
    if (index < questionsList.size() && index >= 0) {
      /*换题页面重置计时*/
      actContraLesTime.reStart(180L);

      nvpContraLesContain.setCurrentItem(index);
      // Only the last page shows submit instead of the next arrow; both buttons still call
      // upLoadResult.
      if (index == questionsList.size() - 1) {
        ivContraLesNext.setVisibility(View.GONE);
        tvContraLesSubmit.setVisibility(View.VISIBLE);
      } else {
        ivContraLesNext.setVisibility(View.VISIBLE);
        tvContraLesSubmit.setVisibility(View.GONE);
      }
      // The counter is one-based, for example index 1 of 3 shows "2 / 3".
      tvContraLesNumber.setText((index + 1) + " / " + questionsList.size());
      tvContraLesName.setText(questionsList.get(index).getQuestionTitle());
    }
  }

  /**
   * 获取级别对应的列表位置，找不到时返回-1
   */
  private int getLevelIndexForEnumList(String type){
    // Linear scan by level number. An unknown or null level gives -1; for example, L3's number
    // gives 3.
    for (int i=0;i<typeEnumList.size();i++){
      if(typeEnumList.get(i).getNumber().equals(type))
        return i;
    }
    return -1;
  }

  /**
   * 一、 调整下一个测评级别（上调）
   */
  private void topicUpLevel() {
    /*上调题等级*/
    int levelIndex;
    // Each case moves its own level field up one rank and refetches, or ends the section when no
    // higher rank exists.
    switch (ptType){
      case "9":
        // Example: L3 at index 3 gives 4, so L4 is fetched. L10 at index 10 gives 11, which is
        // past the 11-entry list, so the section is submitted. An unknown level gives 0, which is
        // Starter.
        levelIndex=getLevelIndexForEnumList(listeningLevel)+1;
        if(levelIndex>=typeEnumList.size()){
          /*找不到下一个等级项，完成PT递交信息*/
          addSkillForXiaoFan();
          break;
        }
        // Moving up from Starter (index 0 to 1) skips L1 and lands on L2.
        if(levelIndex==1)
          levelIndex++;
        listeningLevel=typeEnumList.get(levelIndex).getNumber();
        getEvaluatingQuestion(listeningLevel,ptType);
        break;
      case "10":
        levelIndex=getLevelIndexForEnumList(grammarLevel)+1;
        if(levelIndex>=typeEnumList.size()){
          /*找不到下一个等级项，完成PT递交信息*/
          addSkillForXiaoFan();
          break;
        }
        if(levelIndex==1)
          levelIndex++;
        grammarLevel=typeEnumList.get(levelIndex).getNumber();
        getEvaluatingQuestion(grammarLevel,ptType);
        break;
      case "11":
        levelIndex=getLevelIndexForEnumList(readingLevel)+1;
        if(levelIndex>=typeEnumList.size()){
          /*找不到下一个等级项，完成PT递交信息*/
          addSkillForXiaoFan();
          break;
        }
        if(levelIndex==1)
          levelIndex++;
        readingLevel=typeEnumList.get(levelIndex).getNumber();
        getEvaluatingQuestion(readingLevel,ptType);
        break;
      case "12":
        levelIndex=getLevelIndexForEnumList(speakingLevel)+1;
        if(levelIndex>=typeEnumList.size()){
          /*找不到下一个等级项，完成PT递交信息*/
          addSkillForXiaoFan();
          break;
        }
        if(levelIndex==1)
          levelIndex++;
        speakingLevel=typeEnumList.get(levelIndex).getNumber();
        getEvaluatingQuestion(speakingLevel,ptType);
        break;
    }
  }

  /**
   * 二、 调整下一个测评级别（下调）
   */
  private void topicDownLevel() {
    /*下调题等级*/
    int levelIndex;
    switch (ptType){
      case "9":
        // The rank drops by one and is clamped at 0, so an unknown level (-1 − 1 = -2) becomes
        // Starter.
        levelIndex=getLevelIndexForEnumList(listeningLevel)-1;
        levelIndex= Math.max(levelIndex, 0);
        // The field is updated before the check, so reaching the bottom stores Starter and sends
        // it with addSkillForXiaoFan.
        listeningLevel=typeEnumList.get(levelIndex).getNumber();
        // Example: L2 at index 2 drops to index 1, so L1 is fetched. L1 drops to 0, so the section
        // ends with Starter.
        if(levelIndex<=0){
          /*找不到下一个等级项，完成PT递交信息*/
          addSkillForXiaoFan();
          break;
        }
        getEvaluatingQuestion(listeningLevel,ptType);
        break;
      case "10":
        levelIndex=getLevelIndexForEnumList(grammarLevel)-1;
        levelIndex= Math.max(levelIndex, 0);
        grammarLevel=typeEnumList.get(levelIndex).getNumber();
        if(levelIndex<=0){
          /*找不到下一个等级项，完成PT递交信息*/
          addSkillForXiaoFan();
          break;
        }
        getEvaluatingQuestion(grammarLevel,ptType);
        break;
      case "11":
        levelIndex=getLevelIndexForEnumList(readingLevel)-1;
        levelIndex= Math.max(levelIndex, 0);
        readingLevel=typeEnumList.get(levelIndex).getNumber();
        if(levelIndex<=0){
          /*找不到下一个等级项，完成PT递交信息*/
          addSkillForXiaoFan();
          break;
        }
        getEvaluatingQuestion(readingLevel,ptType);
        break;
      case "12":
        levelIndex=getLevelIndexForEnumList(speakingLevel)-1;
        levelIndex= Math.max(levelIndex, 0);
        speakingLevel=typeEnumList.get(levelIndex).getNumber();
        if(levelIndex<=0){
          /*找不到下一个等级项，完成PT递交信息*/
          addSkillForXiaoFan();
          break;
        }
        getEvaluatingQuestion(speakingLevel,ptType);
        break;
    }
  }

  /**
   * 三、根据当前的type改变type，切换至下项等级（变换方向）
   */
  private void changeNextTopicType() {
    // Resets the direction so the next section decides up or down from its own first answers.
    isUp=-1;
    switch (ptType){
      case "9":
        ptType="10";
        // Each section starts at the level the previous section ended on, with null or Starter
        // replaced by L1.
        if(listeningLevel!=null && !listeningLevel.equals(LevelTypeEnum.Starter.getNumber()))
          grammarLevel=listeningLevel;
        else
          grammarLevel=LevelTypeEnum.L1.getNumber();
        getEvaluatingQuestion(grammarLevel,ptType);
        break;
      case "10":
        ptType="11";
        if(grammarLevel!=null && !grammarLevel.equals(LevelTypeEnum.Starter.getNumber()))
          readingLevel=grammarLevel;
        else
          readingLevel=LevelTypeEnum.L1.getNumber();
        getEvaluatingQuestion(readingLevel,ptType);
        break;
      case "11":
        ptType="12";
        if(readingLevel!=null && !readingLevel.equals(LevelTypeEnum.Starter.getNumber()))
          speakingLevel=readingLevel;
        else
          speakingLevel=LevelTypeEnum.L1.getNumber();
        getEvaluatingQuestion(speakingLevel,ptType);
        break;
      case "12":
        // After the final section, the activity opens the result route and closes itself.
        hideLoading();
        ARouter.getInstance().build("/lesson/PtResultActivity").navigation();
        finish();
        break;
    }
  }

  /**
   * 上传答题结果，判断是否正确的做出调整
   *
   * (正确两道向上调整等级、错误两道向下调整等级)
   */
  private void upLoadResult() throws JSONException {

    // The answer list is rebuilt from scratch each time so createReportList reflects only the
    // pages up to the current one.
    if(answerList.size() !=0)
      answerList.clear();

    /*概述题目回答情况*/
    int correctNum=0;
    int incorrectNum=0;
    // Counts use only the first sub-answer of each page. A getSubResult value of 1 counts as
    // correct, and pages with no sub-answers are skipped.
    for(int i=0;i<=getPageIndex();i++){
      BasisQTFragment<QTInterface> fragment = fragmentList.get(i);
      ArrayList<QTInterface> qtList = fragment.detail.getQtList();
      if(qtList.size()==0)
        continue;
      if (qtList.get(0).getSubResult() == 1)
        correctNum++;
      else
        incorrectNum++;
      answerList.add(qtList.get(0));
    }

    /*判断是否推荐测试*/
    if(ptType.equals("12")){
      // In the final section one answer is enough: the first correct answer sets the direction up
      // and the first wrong one sets it down. While going up, another correct answer continues and
      // otherwise the section ends; going down works the mirror way.
      if(this.isUp==-1){
        if(correctNum>0){
          isUp=1;
          addQuestionForXiaoFan(createReportList());
          return;
        }
        if(incorrectNum>0){
          isUp=0;
          addQuestionForXiaoFan(createReportList());
          return;
        }
      }else if(this.isUp==1){
        if(correctNum>0){
          addQuestionForXiaoFan(createReportList());
          return;
        }else {
          addSkillForXiaoFan();
          return;
        }
      }else{
        if(incorrectNum>0){
          addQuestionForXiaoFan(createReportList());
          return;
        }else {
          addSkillForXiaoFan();
          return;
        }
      }
    }else{
      // Other sections judge by pages. Page 0 always just advances.
      switch (getPageIndex()){
        case 0:
          changeNextPage();
          return;
        // On page 1, two correct answers start going up, and two wrong ones start going down. If
        // that is the reverse of the current direction, the section ends instead. A split of one
        // and one advances to the next page.
        case 1:
          if(correctNum>=2){
            if(this.isUp==-1)
              isUp=1;
            if(isUp==0){
              /*跳转下一个科目测评（听力-PT、语法-PT、阅读-PT、口语-PT）*/
              addSkillForXiaoFan();
            }else{
              /*向上调整题目等级*/
              addQuestionForXiaoFan(createReportList());
            }
            return;
          }else if(incorrectNum>=2){
            if(this.isUp==-1)
              isUp=0;
            if(isUp==1){
              /*跳转下一个科目测评（听力-PT、语法-PT、阅读-PT、口语-PT）*/
              addSkillForXiaoFan();
            }else{
              /*提交答题结果进行试题调整（下调）、刷新试题后、继续本科目测评*/
              addQuestionForXiaoFan(createReportList());
            }
            return;
          }
          changeNextPage();
          break;
        // From page 2 on, the direction set earlier holds. Two or more answers agreeing with it
        // continue the climb or descent, anything else ends the section. With no direction set and
        // neither count at two, the method returns without changing anything.
        default:
          if(this.isUp==-1){
            if(correctNum>=2){
              this.isUp=1;
              addQuestionForXiaoFan(createReportList());
              return;
            }
            if(incorrectNum>=2){
              this.isUp=0;
              addQuestionForXiaoFan(createReportList());
              return;
            }
          }else if(this.isUp==1){
            // Example: going up and on page 2 with 1 correct and 2 wrong, correctNum < 2, so
            // addSkillForXiaoFan closes the section.
            if(correctNum>=2){
              addQuestionForXiaoFan(createReportList());
              return;
            }else{
              addSkillForXiaoFan();
              return;
            }
          }else{
            if(incorrectNum>=2){
              addQuestionForXiaoFan(createReportList());
              return;
            }else{
              addSkillForXiaoFan();
              return;
            }
          }
      }
    }
  }

  private List<JSONObject> createReportList() throws JSONException {
    // Maps each stored answer to its result and question number, in page order.
    List<JSONObject> reportList = new ArrayList<>();
    for (QTInterface answerObj : answerList) {
      JSONObject item = new JSONObject();
      item.put("questionAnswer", answerObj.getSubResult());
      item.put("questionNum", answerObj.getQuestionNum());
      reportList.add(item);
    }
    return reportList;
  }


  /**
   * 退出
   */
  private void showDialogExit() {
    // Shows a confirm dialog, and only a confirmed exit leaves through onBackPressed with its
    // result extra.
    String exittext = getString(com.cyvalia.common.R.string.str_exitlesson);
    CommomDialogText commomDialog = new CommomDialogText(this, com.cyvalia.common.R.style.dialog,
            exittext, new CommomDialogText.OnCloseListener() {
      @Override
      public void onClick(Dialog dialog, boolean confirm) {
        dialog.dismiss();
        if (confirm) {
          onBackPressed();
        }
      }
    });
    commomDialog.show();
  }


  /**
   * 设置软键盘模式
   */
  private void getWindowSet() {
/*   输入框顶起activity */
    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE |
            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

    // This second call replaces the mode set just before it, so the window ends up using
    // ADJUST_PAN only.
    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
  }


  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {


    // The back key is consumed and asks for confirmation instead of leaving directly.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      showDialogExit();
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  public void onBackPressed() {
    // The result is set before super.onBackPressed so the caller receives "PTLessonResult" =
    // "finish".
    Intent _data = new Intent();
    _data.putExtra("PTLessonResult", "finish");
    setResult(RESULT_OK, _data);
    super.onBackPressed();
  }

  @Override
  protected void onDestroy() {
    hideLoading();
    // Disposing stops pending Rx callbacks from reaching views after the activity is gone.
    disposables.dispose();
    super.onDestroy();

    /*中断考试计时*/
    if (actContraLesTime!= null) {
      // Stops the countdown so its completion listener cannot call upLoadResult after destruction.
      actContraLesTime.stop();
    }
  }

}
