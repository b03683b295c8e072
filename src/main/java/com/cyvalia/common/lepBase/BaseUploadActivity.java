/*
 * Base activity for lesson screens: it works out which book, module and template it is showing,
 * records how long the user stays, and reports that time when the screen closes. In onCreate it
 * reads the context from intent extras, preferring QueryTemplateOut over ModuleInfo. It also sets
 * up the shared request client and a background audio player. When a book is present, it stores
 * the start time and creates an UploadLearn. onDestroy stores the end time and sends a type 1
 * upload through UpLoadLearnByTyple. Subclasses get helpers for a download progress panel, report
 * uploads, answer feedback sounds and the loading animation.
 */
package com.cyvalia.common.lepBase;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.facebook.stetho.common.LogUtil;
import com.cyvalia.api.RetrofitManager;
import com.cyvalia.api.entity.book.ModuleInfo;
import com.cyvalia.api.entity.book.MyBook;
import com.cyvalia.api.entity.lesson.LessonIntoData;
import com.cyvalia.api.entity.lesson.ODFQuestionList;
import com.cyvalia.api.entity.online.QueryTemplateOut;
import com.cyvalia.api.http.RxAdapter;
import com.cyvalia.common.event.ODDayChangeEvent;
import com.cyvalia.common.kt.APIktKt;
import com.cyvalia.common.lepRequest.common.lelConsts;
import com.cyvalia.common.lepRequest.request.lelCommonRequest;
import com.cyvalia.common.lepRequest.request.lelCommonRequestCallback;
import com.cyvalia.common.tool.audio.AudioPlayBackground;
import com.cyvalia.common.tool.upload.UploadLearn;
import com.cyvalia.common.util.StringTUtils;

import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;

public abstract class BaseUploadActivity extends BaseLoadingActivity {

    public MyBook book;
    protected String learnEnd;
    protected String learnStar;
    protected UploadLearn uploadLearn;
    public String modeCode;
    public String templateCode;
    public QueryTemplateOut queryTemplateOut;
    protected lelCommonRequest request;
    public AudioPlayBackground playBackground;
    protected ModuleInfo queryDataOut;
    public LessonIntoData lessonData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //从排课中获取值
        queryTemplateOut = (QueryTemplateOut) getIntent().getSerializableExtra("moduleCode");
        queryDataOut = (ModuleInfo) getIntent().getSerializableExtra("moduleInfo");
        // QueryTemplateOut wins when both extras are present. If neither is present, book,
        // modeCode and templateCode stay null, and the learning upload is skipped from then on.
        if (null!=queryTemplateOut){
            book = queryTemplateOut.getBook();
            modeCode = queryTemplateOut.getModuleCode();
            templateCode=queryTemplateOut.getTemplateCode();
        }else if (null!=queryDataOut){
            book=queryDataOut.getBook();
            modeCode=queryDataOut.getPageOut().getModuleCode();
            templateCode=queryDataOut.getPageOut().getTemplateCode();
        }
        // These are assigned before super.onCreate, so they are already set for anything the
        // superclass's onCreate runs.
        request = lelCommonRequest.getInstance();
        playBackground = new AudioPlayBackground(this);
        super.onCreate(savedInstanceState);
        //没有书籍时 不进行操作
        if (book == null){
            return;
        }
        learnStar = String.valueOf(System.currentTimeMillis());
        uploadLearn = new UploadLearn(request, this);
    }

    /**
     * Type 1 sends the learnStar to learnEnd time window with a score of 0, and ignores the score
     * argument. Any other type sends empty times with the given score. For example, onDestroy
     * calls it with (1, 0), so only the duration is reported.
     */
    protected void UpLoadLearnByTyple(int uploadTyple, int score) {
        if (book == null){
            return;
        }
        if (uploadTyple == 1) {
            uploadLearn.UplaodInfo(book.getBookId(), modeCode, learnEnd, learnStar, uploadTyple, templateCode, 0);
        } else {
            uploadLearn.UplaodInfo(book.getBookId(), modeCode, "", "", uploadTyple, templateCode, score);
        }
    }

    /**
     * EditTyple 0 shows the panel and hides the close icon. 1 shows progress, so 45 sets the text
     * to "45%" and the bar to 45. 2 hides the panel and resets both to 0. Other values do nothing.
     * Only rlProgressAll is null-checked, so the other views must be non-null for the mode used.
     */
    public void DownLoadShowTyple(RelativeLayout rlProgressAll, ImageView ivCloseDown, TextView tvProgress, ProgressBar downProgressBar, int progree, int EditTyple) {
        if (rlProgressAll == null)
            return;
        if (EditTyple == 0) {
            rlProgressAll.setVisibility(View.VISIBLE);
            ivCloseDown.setVisibility(View.GONE);
        } else if (EditTyple == 1) {
            tvProgress.setText(progree + "%");
            downProgressBar.setProgress(progree);
        } else if (EditTyple == 2) {
            try {
                rlProgressAll.setVisibility(View.GONE);
                tvProgress.setText("0%");
                downProgressBar.setProgress(0);
            } catch (Exception e) {
                Log.i(TAG, "DownLoadShowTyple: " + e.getMessage());
            }
        }
    }

    /**
     * Needs queryTemplateOut from the intent extra, because its fields are read without a null
     * check. The fastjson body from OuterParametersToken gets the module, lesson and book id under
     * "data".
     */
    public void ReportReadInfoUpLoad() throws JSONException {
        JSONObject dataObject = StringTUtils.OuterParametersToken(this);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("moduleCode", queryTemplateOut.getModuleCode());
        jsonObject.put("lessonCode", queryTemplateOut.getLessonCode());
        jsonObject.put("bookId", Long.valueOf(queryTemplateOut.getBoolI()));
        dataObject.put("data", jsonObject);
        request.upLoadData(dataObject.toString(), lelConsts.GET_REPORTREAD, new lelCommonRequestCallback<String>() {
            @Override
            public void onRequsetResultUI() {
            }

            @Override
            public void onSuccess(String rs) {
                // Success posts ODDayChangeEvent so subscribers can refresh. Failures and errors
                // are only logged.
                EventBus.getDefault().post(new ODDayChangeEvent());
            }

            @Override
            public void onFailures(Exception e) {
                LogUtil.i("ReportReadInfoUpLoad", "onFailures");
            }

            @Override
            public void onError(String e) {
                LogUtil.i("ReportReadInfoUpLoad", "onError");
            }
        });
    }


    /***
     * 单词闯关，唱歌跟唱
     */
    public void addODFReport(String word, String score, String type, List<ODFQuestionList> questionList){
        try {
            org.json.JSONObject jsonObject = new org.json.JSONObject();
            // Type "3" builds the body from the question list and lessonData, which must be set,
            // and ignores word and score. Any other type reads queryTemplateOut and sends word and
            // score instead, leaving questionList unread.
            if (type.equals("3")){
                JSONArray jsonArray = new JSONArray();
                for (ODFQuestionList listDatum : questionList) {
                    org.json.JSONObject obj = new org.json.JSONObject();
                    obj.put("questionNum",listDatum.getQuestionNum());
                    obj.put("questionResult",listDatum.getQuestionResult());
                    jsonArray.put(obj);
                }
                jsonObject.put("questionList",jsonArray);
                jsonObject.put("bookId",lessonData.getBookId());
                jsonObject.put("moduleCode",lessonData.getModeCode());
                jsonObject.put("unitCode",lessonData.getUnitCode());
                jsonObject.put("dayCode",lessonData.getDayCode());
            }else {
                jsonObject.put("bookId",queryTemplateOut.getBoolI());
                jsonObject.put("moduleCode",queryTemplateOut.getModuleCode());
                jsonObject.put("unitCode",queryTemplateOut.getUnitCode());
                jsonObject.put("dayCode",queryTemplateOut.getDayCode());
                jsonObject.put("word",word);
                jsonObject.put("score",score);
            }
            // The type goes into the body on both branches.
            jsonObject.put("type", type);
            // The response is subscribed to with empty callbacks, so the result and any error are
            // dropped.
            RetrofitManager.getInstance().getCommonService().addODFReport(APIktKt.GetRequestBody(this, jsonObject))
                    .compose(RxAdapter.exceptionTransformer())
                    .compose(RxAdapter.<Object>schedulersTransformer()).subscribe(new Observer<Object>() {
                @Override
                public void onSubscribe(Disposable d) {

                }
                @Override
                public void onNext(Object obj) {

                }

                @Override
                public void onError(Throwable e) {
                }

                @Override
                public void onComplete() {

                }
            });
        }catch (JSONException e){
            e.printStackTrace();
        }
    }



    //是否播放动画
    public void isPlayAnimation(boolean isPlay, String t) {
        // Only isPlay matters here: true shows the loading view, false hides it.
        if (isPlay) {
            showLoading();
        } else {
            hideLoading();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The end time is taken after super.onDestroy. It closes the window that learnStar opened
        // in onCreate.
        learnEnd = String.valueOf(System.currentTimeMillis());
        UpLoadLearnByTyple(1, 0);
        // The player is released after the upload call. It is null-checked even though onCreate
        // always creates it.
        if (playBackground != null)
            playBackground.DeleteMediaPlayer();

    }

    /**
     * 是否播放 答案正确与失败的音频
     */
    public void setIsPlayTrueAnswer(boolean trueAnswer){
        // The sound plays only when lessonData has been assigned and its flag asks for question
        // audio.
        if (lessonData != null && lessonData.getIsPlayQAAudio()){
            if (trueAnswer){
                playBackground.PlayAudio("answer_yes_en.mp3", true);
            }else {
                playBackground.PlayAudio("answer_error_en.mp3",true);
            }
        }
    }

    //没有音频时提示播放
    public void playToastNoData(){
        // Uses the player from onCreate, so this must not run before onCreate.
        playBackground.PlayAudio("exci_toast_nodata1.mp3",true);
    }
}
