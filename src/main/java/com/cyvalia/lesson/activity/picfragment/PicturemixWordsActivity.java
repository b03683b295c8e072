/*
 * Runs a picture spelling game for one module. The module comes from the launching intent and
 * holds a list of items, each with an image and a word. For the current item, setGameInfo loads
 * the image and builds one empty letter box per character of the word. Tapping a letter button
 * fills every box that matches the letter. When all boxes are filled, the game moves to the next
 * item behind an answer overlay; after the last item it shows a summary grid and the total time.
 * The chronometer starts only when the intro Lottie animation ends. "Play again" fetches the
 * module again and restarts from the first item, reusing the shared state out, index, trueCount
 * and textViewList.
 */
package com.cyvalia.lesson.activity.picfragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lxj.xpopup.XPopup;
import com.cyvalia.api.entity.online.LSWordOut;
import com.cyvalia.api.entity.online.QueryTemplateOut;
import com.cyvalia.api.entity.online.TemplateOutList;
import com.cyvalia.common.app.ConfigApplication;
import com.cyvalia.common.dialog.ToNextUnitDialog;
import com.cyvalia.common.lepBase.BaseUploadActivity;
import com.cyvalia.common.lepRequest.common.lelConsts;
import com.cyvalia.common.lepRequest.request.lelCommonRequest;
import com.cyvalia.common.lepRequest.request.lelCommonRequestCallback;
import com.cyvalia.common.tool.audio.AudioPlayBackground;
import com.cyvalia.common.tool.audio.AudioPlayCommon;
import com.cyvalia.common.tool.play.ComDialogPlayGuide;
import com.cyvalia.common.util.StringTUtils;
import com.cyvalia.common.util.ToastLepUtils;
import com.cyvalia.lesson.R;
import com.cyvalia.lesson.adapter.HyWordsAnserAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;

public class PicturemixWordsActivity extends BaseUploadActivity implements View.OnClickListener{

    ImageView ivPMWordBack;
    TextView tvPMWordTitle;
    TextView tvPMWordNumber;
    Chronometer cmtPMWordTime;
    ImageView ivPMWordImg;
    TextView tvPMWordA;
    TextView tvPMWordB;
    TextView tvPMWordC;
    TextView tvPMWordD;
    TextView tvPMWordE;

    TextView tvPMWordF;
    TextView tvPMWordG;
    TextView tvPMWordH;
    TextView tvPMWordI;
    TextView tvPMWordJ;

    TextView tvPMWordK;
    TextView tvPMWordL;
    TextView tvPMWordM;
    TextView tvPMWordN;
    TextView tvPMWordO;

    TextView tvPMWordP;
    TextView tvPMWordQ;
    TextView tvPMWordR;
    TextView tvPMWordS;
    TextView tvPMWordT;

    TextView tvPMWordU;
    TextView tvPMWordV;
    TextView tvPMWordW;
    TextView tvPMWordX;
    TextView tvPMWordY;

    TextView tvPMWordZ;
    LinearLayout llPMWordTextAnswer;
    TextView tvHWordsOsShowAnswerbg;
    ImageView ivHWordsOsShowAnImg;
    TextView  tvHWordsOsShowAnser;
    RelativeLayout rlHWordsOsShowAnswer;
    TextView tvHWLSShowAnswerAllBg;
    RecyclerView rvHWLSShowAnswerAll;
    TextView tvHWLSShowAnswerTotalTime;
    ImageView ivHWLSShowAnswerAllNotId;
    TextView tvHWLSShowPlayAgain;
    TextView tvHWLSQuit;
    RelativeLayout rlHWLSShowAnswerAll;
    LottieAnimationView lottieGameStarCommon;
    LinearLayout llGameStarCommon;
    /**
     * Assigned only when initData finds a non-empty item list; the play-again request relies on
     * it.
     */
    private lelCommonRequest commonRequest;
    private AudioPlayCommon playCommon;
    private Context context;
    /**
     * The module read from the intent extra "moduleCode". After a replay only outList is replaced,
     * so the title, book type, status and module code still come from this object.
     */
    private QueryTemplateOut queryTemplateOut;
    private List<TemplateOutList> outList;
    /**
     * The item being played, always outList.get(index) as set by setGameInfo. clickBtnCompareData
     * reads its word for every tap.
     */
    private TemplateOutList out;
    /**
     * Zero-based position in outList. It is advanced in clickBtnCompareData before setGameInfo
     * reads it, so it must stay below outList.size() whenever setGameInfo runs.
     */
    private int index;
    /**
     * The answer boxes for the current word, one per character and in word order, so box i shows
     * character i of the word.
     */
    private List<TextView> textViewList;
    /**
     * Number of boxes filled for the current word. It is reset to 0 by setGameInfo, and the word
     * counts as solved when it equals the word length.
     */
    private int trueCount;
    /**
     * Created on the first completion and reused on later replays through setNewData, so the grid
     * layout manager is set only once.
     */
    private HyWordsAnserAdapter anserAdapter;
    private AudioPlayBackground playCommonBg;
    @Override
    protected void onResume() {
        super.onResume();
        // Starts the background track each time the screen returns to the foreground; onPause
        // stops it, so it does not play while hidden.
        playCommonBg.PlayAudio("picturemixwordsbg.mp3");
    }

    @Override
    protected void onPause() {
        super.onPause();
        playCommonBg.setMediaPlayStop();
    }

    @Override
    public float getSizeInDp() {
        // Returns a fixed 420 dp design width when the application reports is34_25Rate; otherwise
        // it keeps the base class value.
        if (ConfigApplication.instance.is34_25Rate()){
            return 420;
        }
        return super.getSizeInDp();
    }

    @Override
    public int onBindLayout() {
        return R.layout.activity_picturemix_words;
    }

    @Override
    public void initView() {
        // initData reads the views bound here (title, Lottie view, chronometer), so this binding
        // has to happen before initData runs.
        context=this;
        ivPMWordBack=findViewById(R.id.ivPMWordBack);
        tvPMWordTitle=findViewById(R.id.tvPMWordTitle);
        tvPMWordNumber=findViewById(R.id.tvPMWordNumber);
        cmtPMWordTime=findViewById(R.id.cmtPMWordTime);
        ivPMWordImg=findViewById(R.id.ivPMWordImg);
        tvPMWordA=findViewById(R.id.tvPMWord_A);
        tvPMWordB=findViewById(R.id.tvPMWord_B);
        tvPMWordC=findViewById(R.id.tvPMWord_C);
        tvPMWordD=findViewById(R.id.tvPMWord_D);
        tvPMWordE=findViewById(R.id.tvPMWord_E);

        tvPMWordF=findViewById(R.id.tvPMWord_F);
        tvPMWordG=findViewById(R.id.tvPMWord_G);
        tvPMWordH=findViewById(R.id.tvPMWord_H);
        tvPMWordI=findViewById(R.id.tvPMWord_I);
        tvPMWordJ=findViewById(R.id.tvPMWord_J);

        tvPMWordK=findViewById(R.id.tvPMWord_K);
        tvPMWordL=findViewById(R.id.tvPMWord_L);
        tvPMWordM=findViewById(R.id.tvPMWord_M);
        tvPMWordN=findViewById(R.id.tvPMWord_N);
        tvPMWordO=findViewById(R.id.tvPMWord_O);

        tvPMWordP=findViewById(R.id.tvPMWord_P);
        tvPMWordQ=findViewById(R.id.tvPMWord_Q);
        tvPMWordR=findViewById(R.id.tvPMWord_R);
        tvPMWordS=findViewById(R.id.tvPMWord_S);
        tvPMWordT=findViewById(R.id.tvPMWord_T);

        tvPMWordU=findViewById(R.id.tvPMWord_U);
        tvPMWordV=findViewById(R.id.tvPMWord_V);
        tvPMWordW=findViewById(R.id.tvPMWord_W);
        tvPMWordX=findViewById(R.id.tvPMWord_X);
        tvPMWordY=findViewById(R.id.tvPMWord_Y);

        tvPMWordZ=findViewById(R.id.tvPMWord_Z);
        llPMWordTextAnswer=findViewById(R.id.llPMWordTextAnswer);

        tvHWordsOsShowAnswerbg=findViewById(R.id.tvHWordsOsShowAnswerbg);
        ivHWordsOsShowAnImg=findViewById(R.id.ivHWordsOsShowAnImg);
        tvHWordsOsShowAnser=findViewById(R.id.tvHWordsOsShowAnser);
        rlHWordsOsShowAnswer=findViewById(R.id.rlHWordsOsShowAnswer);
        tvHWLSShowAnswerAllBg=findViewById(R.id.tvHWLSShowAnswerAllBg);

        rvHWLSShowAnswerAll=findViewById(R.id.rvHWLSShowAnswerAll);
        tvHWLSShowAnswerTotalTime=findViewById(R.id.tvHWLSShowAnswerTotalTime);
        ivHWLSShowAnswerAllNotId=findViewById(R.id.ivHWLSShowAnswerAllNotId);
        tvHWLSShowPlayAgain=findViewById(R.id.tvHWLSShowPlayAgain);
        tvHWLSQuit=findViewById(R.id.tvHWLSQuit);

        rlHWLSShowAnswerAll=findViewById(R.id.rlHWLSShowAnswerAll);
        lottieGameStarCommon=findViewById(R.id.lottieGameStarCommon);
        llGameStarCommon=findViewById(R.id.llGameStarCommon);
        // All 26 letter buttons share this activity as their click listener; onClick tells them
        // apart by view id.
        tvPMWordA.setOnClickListener(this);
        tvPMWordB.setOnClickListener(this);
        tvPMWordC.setOnClickListener(this);
        tvPMWordD.setOnClickListener(this);
        tvPMWordE.setOnClickListener(this);

        tvPMWordF.setOnClickListener(this);
        tvPMWordG.setOnClickListener(this);
        tvPMWordH.setOnClickListener(this);
        tvPMWordI.setOnClickListener(this);
        tvPMWordJ.setOnClickListener(this);

        tvPMWordK.setOnClickListener(this);
        tvPMWordL.setOnClickListener(this);
        tvPMWordM.setOnClickListener(this);
        tvPMWordN.setOnClickListener(this);
        tvPMWordO.setOnClickListener(this);

        tvPMWordP.setOnClickListener(this);
        tvPMWordQ.setOnClickListener(this);
        tvPMWordR.setOnClickListener(this);
        tvPMWordS.setOnClickListener(this);
        tvPMWordT.setOnClickListener(this);

        tvPMWordU.setOnClickListener(this);
        tvPMWordV.setOnClickListener(this);
        tvPMWordW.setOnClickListener(this);
        tvPMWordX.setOnClickListener(this);
        tvPMWordY.setOnClickListener(this);

        tvPMWordZ.setOnClickListener(this);
        // The other listeners (animation end, back, overlays, replay, quit) are wired separately
        // in setListener.
        setListener();

    }

    @Override
    public void initData() {
        textViewList=new ArrayList<>();
        playCommon=new AudioPlayCommon(context);
        playCommonBg = new AudioPlayBackground(context);
        queryTemplateOut = (QueryTemplateOut) getIntent().getSerializableExtra("moduleCode");
        // With no module, or with an empty item list below, the method returns before setGameInfo
        // and before any animation. The game never starts, and the chronometer never runs.
        if (queryTemplateOut==null)return;
        outList = queryTemplateOut.getList();
        if (!TextUtils.isEmpty(queryTemplateOut.getQueryTempTitle())) {
            tvPMWordTitle.setText(queryTemplateOut.getQueryTempTitle());
        }
        if (outList==null||outList.size()==0)return;
        commonRequest = lelCommonRequest.getInstance();
        index = 0;
        setGameInfo();
        //播放老师引导
        if(!TextUtils.isEmpty(queryTemplateOut.getGuideVideoUrl()) && queryTemplateOut.getStaus() == 2) {
            // When a guide video URL is present and the status is 2, a full-screen guide dialog is
            // shown first. The intro animation starts only from the dialog's callback, and the
            // timer only after that.
            ComDialogPlayGuide playGuide = new ComDialogPlayGuide(context, com.cyvalia.common.R.style.Dialog_Fullscreen,
                    queryTemplateOut.getGuideVideoUrl(), (dialog, comfirm) ->
                    lottieGameStarCommon.playAnimation());
            playGuide.show();
        }else {
            //播放动画
            lottieGameStarCommon.playAnimation();
        }
    }
    private void setListener(){
        lottieGameStarCommon.addAnimatorUpdateListener(animation -> {
            // Fires once the animation reaches its last frame. The timer base is set to now, so
            // the time the intro and any guide took is not counted.
            if (animation.getAnimatedFraction() == 1.0f){
                lottieGameStarCommon.cancelAnimation();
                llGameStarCommon.setVisibility(View.GONE);
                cmtPMWordTime.setBase(SystemClock.elapsedRealtime());
                cmtPMWordTime.start();
            }
        });
        ivPMWordBack.setOnClickListener(v-> {
            // Stops the timer and releases both audio players before finishing, so no sound keeps
            // playing after the screen closes.
            onDestroyUI();
            finish();
        });
        // Tapping the dim background dismisses both the answer card and the background itself. The
        // next item is already loaded behind them.
        tvHWordsOsShowAnswerbg.setOnClickListener(v->{
            rlHWordsOsShowAnswer.setVisibility(View.GONE);
            tvHWordsOsShowAnswerbg.setVisibility(View.GONE);
        });
        tvHWLSShowPlayAgain.setOnClickListener(v->{
            GetModuleTypeChildNewInfo();
        });
        tvHWLSQuit.setOnClickListener(v->{
            onDestroyUI();
            // For book types 1 and 3, a next-unit dialog is shown with the module's end flag. Its
            // confirm callback finishes the activity 200 ms later. Any other book type finishes at
            // once.
            if(queryTemplateOut!=null && Arrays.asList(1,3).contains(queryTemplateOut.getBookType())) {
                new XPopup.Builder(PicturemixWordsActivity.this)
                        .asCustom(new ToNextUnitDialog(PicturemixWordsActivity.this,
                                queryTemplateOut.isEndModule(), comfirm -> new Handler().postDelayed(PicturemixWordsActivity.this::finish,200)))
                        .show();
            }else {
                finish();
            }
        });
    }

    /**
     * 赋值操作
     */
    private void setGameInfo(){
        // Precondition: index < outList.size(). The caller in clickBtnCompareData checks this with
        // ++index before calling.
        out=outList.get(index);
        Glide.with(context.getApplicationContext())
                .load(out.getImageUrl())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(ivPMWordImg);
        String word=out.getWord();
        // Reset before the new boxes exist, so the next word starts counting from zero filled
        // positions.
        trueCount=0;
        // An empty word creates no new boxes. clickBtnCompareData then rejects every tap with the
        // data-error toast, because it checks the word first.
        if(!TextUtils.isEmpty(word)){
            int length=word.length();
            CreatTextView(length);
        }
        // Re-enables the buttons that the previous word disabled, so every letter can be tapped
        // again.
        resetBtn();
        // Integer addition happens before string concatenation here, so index 0 with 5 items shows
        // "1/5".
        tvPMWordNumber.setText(index+1+"/"+outList.size());
    }

    /**
     * 根据单词长度创建textView数量
     */
    private void CreatTextView(int length){
        // Removes the previous word's boxes from both the list and the layout, so the list index
        // and the visible position stay aligned.
        if(textViewList.size()!=0){
            textViewList.clear();
            llPMWordTextAnswer.removeAllViews();
        }
        for (int i = 0; i <length; i++) {
            TextView textView=new TextView(context);

            // Every box is a fixed 40 dp square. Only the right margin changes with word length.
            LinearLayout.LayoutParams tvLayout=new LinearLayout.LayoutParams((int)getResources().getDimension(com.cyvalia.common.R.dimen.dp_40),
                    (int)getResources().getDimension(com.cyvalia.common.R.dimen.dp_40));
            textView.setGravity(Gravity.CENTER);
            textView.setBackgroundResource(com.cyvalia.common.R.drawable.oval_sost_fff_ffd_3);
            textView.setTextColor(Color.parseColor("#374344"));
            textView.setTextSize(22);
            textView.setTypeface(Typeface.DEFAULT,Typeface.BOLD);
            int space=(int)getResources().getDimension(com.cyvalia.common.R.dimen.dp_20);
            // The gap shrinks for long words so they fit in one row. A 6-letter word such as
            // "banana" gets dp_28, an 8-letter word gets dp_20, and a 12-letter word gets dp_15.
            // The margin is also added after the last box.
            if(length<=6){
                space=(int)getResources().getDimension(com.cyvalia.common.R.dimen.dp_28);
            }else if(length>=12){
                space=(int)getResources().getDimension(com.cyvalia.common.R.dimen.dp_15);
            }
            tvLayout.setMargins(0,0,space,0);
            textView.setLayoutParams(tvLayout);
            llPMWordTextAnswer.addView(textView);
            textViewList.add(textView);
        }
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        // Each id maps to its own button and a lowercase letter. The word is lowercased before
        // comparing, so the letters match uppercase words too.
        if (i == R.id.tvPMWord_A) {
            clickBtnCompareData(tvPMWordA, 'a');
        } else if (i == R.id.tvPMWord_B) {
            clickBtnCompareData(tvPMWordB, 'b');
        } else if (i == R.id.tvPMWord_C) {
            clickBtnCompareData(tvPMWordC, 'c');
        } else if (i == R.id.tvPMWord_D) {
            clickBtnCompareData(tvPMWordD, 'd');
        } else if (i == R.id.tvPMWord_E) {
            clickBtnCompareData(tvPMWordE, 'e');

        } else if (i == R.id.tvPMWord_F) {
            clickBtnCompareData(tvPMWordF, 'f');
        } else if (i == R.id.tvPMWord_G) {
            clickBtnCompareData(tvPMWordG, 'g');
        } else if (i == R.id.tvPMWord_H) {
            clickBtnCompareData(tvPMWordH, 'h');
        } else if (i == R.id.tvPMWord_I) {
            clickBtnCompareData(tvPMWordI, 'i');
        } else if (i == R.id.tvPMWord_J) {
            clickBtnCompareData(tvPMWordJ, 'j');

        } else if (i == R.id.tvPMWord_K) {
            clickBtnCompareData(tvPMWordK, 'k');
        } else if (i == R.id.tvPMWord_L) {
            clickBtnCompareData(tvPMWordL, 'l');
        } else if (i == R.id.tvPMWord_M) {
            clickBtnCompareData(tvPMWordM, 'm');
        } else if (i == R.id.tvPMWord_N) {
            clickBtnCompareData(tvPMWordN, 'n');
        } else if (i == R.id.tvPMWord_O) {
            clickBtnCompareData(tvPMWordO, 'o');

        } else if (i == R.id.tvPMWord_P) {
            clickBtnCompareData(tvPMWordP, 'p');
        } else if (i == R.id.tvPMWord_Q) {
            clickBtnCompareData(tvPMWordQ, 'q');
        } else if (i == R.id.tvPMWord_R) {
            clickBtnCompareData(tvPMWordR, 'r');
        } else if (i == R.id.tvPMWord_S) {
            clickBtnCompareData(tvPMWordS, 's');
        } else if (i == R.id.tvPMWord_T) {
            clickBtnCompareData(tvPMWordT, 't');

        } else if (i == R.id.tvPMWord_U) {
            clickBtnCompareData(tvPMWordU, 'u');
        } else if (i == R.id.tvPMWord_V) {
            clickBtnCompareData(tvPMWordV, 'v');
        } else if (i == R.id.tvPMWord_W) {
            clickBtnCompareData(tvPMWordW, 'w');
        } else if (i == R.id.tvPMWord_X) {
            clickBtnCompareData(tvPMWordX, 'x');
        } else if (i == R.id.tvPMWord_Y) {
            clickBtnCompareData(tvPMWordY, 'y');

        } else if (i == R.id.tvPMWord_Z) {
            clickBtnCompareData(tvPMWordZ, 'z');
        }

    }

    private void clickBtnCompareData(TextView textview,char c){
        // Reads the word of the current item. A missing item or an empty word shows the game-data
        // error toast and ignores the tap.
        String word = out == null ? null : out.getWord();
        if(TextUtils.isEmpty(word)){
            ToastLepUtils.showShort(context, getString(com.cyvalia.common.R.string.msg_get_game_data_error));
            return;
        }

        word=word.toLowerCase();

        // Ensures that every index i of the word is a valid index into textViewList before the
        // loop reads from it.
        if(word.length()!=textViewList.size())return;
        boolean flag=false;

        // All positions are scanned, so a repeated letter fills every copy in one tap. For
        // "apple", tapping 'p' fills boxes 1 and 2, and trueCount rises by 2.
        for (int i = 0; i < word.length(); i++) {
            if(word.charAt(i)==c){

                TextView tv=textViewList.get(i);
                if(tv!=null){
                    // A matched button is disabled and marked selected, so it cannot add to
                    // trueCount a second time. resetBtn later uses the selected state to find it.
                    textview.setEnabled(false);
                    textview.setSelected(true);
                    tv.setText(String.valueOf(c));
                    // The success sound plays once for each matching position.
                    playCommon.PlayMedia("click_ture.mp3",true);
                    // Completion check: after 'a', 'p', 'l' and 'e' have been tapped for "apple",
                    // trueCount reaches 5, which equals the length of 5.
                    if(++trueCount==word.length()){
                        if(++index<outList.size()){
                            // out still points to the solved item here, because setGameInfo below
                            // reassigns it. The overlay is filled first, so it shows the word just
                            // solved, not the next one.
                            tvHWordsOsShowAnser.setText(out.getWord());
                            Glide.with(context.getApplicationContext())
                                    .load(out.getImageUrl())
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .into(ivHWordsOsShowAnImg);
                            rlHWordsOsShowAnswer.setVisibility(View.VISIBLE);
                            tvHWordsOsShowAnswerbg.setVisibility(View.VISIBLE);
                            // Loads the next item behind the overlay. This rebuilds textViewList
                            // and changes out while the loop is still running.
                            setGameInfo();
                            playCommon.PlayMedia("picturemixwords_next.mp3",true);
                        }else{
                            // Last item solved: the summary list is built, the total time is set
                            // from the chronometer, and the summary panel is shown.
                            setAnserAdapter();
                            StringTUtils.setGameResult(cmtPMWordTime, tvHWLSShowAnswerTotalTime);
                            // For book types 1 and 3 the read information is reported here.
                            // setAnserAdapter makes its own report when the status is 2, so one
                            // completion can report from both places.
                            if(queryTemplateOut!=null && Arrays.asList(1,3).contains(queryTemplateOut.getBookType()))
                                StringTUtils.ReportReadInformation(queryTemplateOut,context);
                            tvHWLSShowAnswerAllBg.setVisibility(View.VISIBLE);
                            rlHWLSShowAnswerAll.setVisibility(View.VISIBLE);
                            playCommon.PlayMedia("gamecomplete.mp3",true);
                        }
                        // Leaves the loop at once, because setGameInfo may have replaced the word
                        // and boxes. Continuing would compare the remaining indices against the
                        // next item.
                        return;
                    }
                    if(!flag)
                        flag=true;

                }
            }
        }
        // Only when no position matched does the tap count as wrong. The error sound plays, and
        // the button stays enabled for another try.
        if(flag)
            return;
        playCommon.PlayMedia("click_error.mp3",true);
    }

    /**
     * 重置按钮重复点击
     */
    private void resetBtn(){
        // Only selected buttons are reset. A button is disabled only together with being selected,
        // so this restores every disabled letter and leaves the others alone.
        if(tvPMWordA.isSelected())
            resetBtnCommon(tvPMWordA);
        if(tvPMWordB.isSelected())
            resetBtnCommon(tvPMWordB);
        if(tvPMWordC.isSelected())
            resetBtnCommon(tvPMWordC);
        if(tvPMWordD.isSelected())
            resetBtnCommon(tvPMWordD);
        if(tvPMWordE.isSelected())
            resetBtnCommon(tvPMWordE);

        if(tvPMWordF.isSelected())
            resetBtnCommon(tvPMWordF);
        if(tvPMWordG.isSelected())
            resetBtnCommon(tvPMWordG);
        if(tvPMWordH.isSelected())
            resetBtnCommon(tvPMWordH);
        if(tvPMWordI.isSelected())
            resetBtnCommon(tvPMWordI);
        if(tvPMWordJ.isSelected())
            resetBtnCommon(tvPMWordJ);

        if(tvPMWordK.isSelected())
            resetBtnCommon(tvPMWordK);
        if(tvPMWordL.isSelected())
            resetBtnCommon(tvPMWordL);
        if(tvPMWordM.isSelected())
            resetBtnCommon(tvPMWordM);
        if(tvPMWordN.isSelected())
            resetBtnCommon(tvPMWordN);
        if(tvPMWordO.isSelected())
            resetBtnCommon(tvPMWordO);

        if(tvPMWordP.isSelected())
            resetBtnCommon(tvPMWordP);
        if(tvPMWordQ.isSelected())
            resetBtnCommon(tvPMWordQ);
        if(tvPMWordR.isSelected())
            resetBtnCommon(tvPMWordR);
        if(tvPMWordS.isSelected())
            resetBtnCommon(tvPMWordS);
        if(tvPMWordT.isSelected())
            resetBtnCommon(tvPMWordT);

        if(tvPMWordU.isSelected())
            resetBtnCommon(tvPMWordU);
        if(tvPMWordV.isSelected())
            resetBtnCommon(tvPMWordV);
        if(tvPMWordW.isSelected())
            resetBtnCommon(tvPMWordW);
        if(tvPMWordX.isSelected())
            resetBtnCommon(tvPMWordX);
        if(tvPMWordY.isSelected())
            resetBtnCommon(tvPMWordY);

        if(tvPMWordZ.isSelected())
            resetBtnCommon(tvPMWordZ);
    }

    private void resetBtnCommon(TextView btn){
        btn.setSelected(false);
        btn.setEnabled(true);
    }

    private void setAnserAdapter(){
        // Reports the read information when the module status is 2, in addition to any book-type
        // report made by the caller.
        if(queryTemplateOut.getStaus()==2)
            StringTUtils.ReportReadInformation(queryTemplateOut,context);
        List<LSWordOut> list=new ArrayList<>();
        // Builds one summary row per item, with its word and image, in play order.
        for (int i = 0; i < outList.size(); i++) {
            LSWordOut lswordOut=new LSWordOut();
            lswordOut.setFirstTitle(outList.get(i).getWord());
            lswordOut.setImgFirstUrl(outList.get(i).getImageUrl());
            list.add(lswordOut);
        }
        if(anserAdapter==null){
            anserAdapter=new HyWordsAnserAdapter(R.layout.hywordsanser_item,list,context);
            // Shows the summary as a three-column grid, for example 7 items take three rows.
            rvHWLSShowAnswerAll.setLayoutManager(new GridLayoutManager(context,3));
            rvHWLSShowAnswerAll.setAdapter(anserAdapter);
        }else{
            anserAdapter.setNewData(list);
        }

    }


    /**再来一遍 重新获取数据
     *
     */
    private void GetModuleTypeChildNewInfo() {
        try {
            // The request body is the common token parameters from StringTUtils, with a "data"
            // object carrying the module code of the original module.
            JSONObject jsonObject = StringTUtils.OuterParametersToken(context);
            JSONObject data = new JSONObject();
            data.put("moduleCode",queryTemplateOut.getModuleCode());
            jsonObject.put("data",data);
            // The loading indicator is shown before the call, and onRequsetResultUI hides it again
            // when the request returns.
            showLoading();
            commonRequest.upLoadData(jsonObject.toString(), lelConsts.GET_QUERYDATA, "templateOut", new lelCommonRequestCallback<QueryTemplateOut>() {
                @Override
                public void onRequsetResultUI() {
                    hideLoading();
                }

                @Override
                public void onSuccess(QueryTemplateOut out) throws JSONException {
                    if (out == null) {
                        ToastLepUtils.showShort(context,getString(com.cyvalia.common.R.string.msg_data_error));
                        return;
                    }
                    // Only the item list is replaced. An empty or missing list returns here and
                    // leaves the summary panel on screen.
                    outList=out.getList();
                    if(outList==null||outList.size()==0)
                        return;
                    // The intro animation is replayed and its layer shown again. The animation-end
                    // listener then resets and restarts the timer, so the timing again starts
                    // after the intro.
                    lottieGameStarCommon.playAnimation();
                    llGameStarCommon.setVisibility(View.VISIBLE);
                    rlHWLSShowAnswerAll.setVisibility(View.GONE);
                    tvHWLSShowAnswerAllBg.setVisibility(View.GONE);
                    // Restarts from the first item. setGameInfo below rebuilds the boxes and
                    // re-enables the letters.
                    index = 0;
                    cmtPMWordTime.setBase(SystemClock.elapsedRealtime());
                    cmtPMWordTime.start();
                    setGameInfo();
                }

                @Override
                public void onFailures(Exception ex) {
                    // A failed request shows a fixed timeout message; onError below shows the
                    // server's description.
                    StringTUtils.requestBackLogShow(context,"请求超时");
                }

                @Override
                public void onError(String ErrorDesc) {
                    StringTUtils.requestBackLogShow(context,ErrorDesc);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void onDestroyUI(){
        // Shared cleanup used by the back button, the quit button and onBackPressed: it stops the
        // timer and releases both the effect player and the background player.
        cmtPMWordTime.stop();
        playCommon.DestroyUtils();
        playCommonBg.DeleteMediaPlayer();
    }

    @Override
    public void onBackPressed() {
        // The base back handling runs first, and then the timer and audio are released.
        super.onBackPressed();
        onDestroyUI();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The chronometer reference is dropped after the base class teardown.
        cmtPMWordTime =null;
    }
}
