/*
 * Runs a word-search style exercise: each question lays out a grid of word pieces, and the player
 * drags a line along one row or column of cells to spell one of the listed target words. Questions
 * come either from the intent's QueryTemplateOut list (when a stage id is set) or from
 * postQueryExercises. Both paths end in setData, which resets to question zero and calls
 * initThisData to rebuild the grid. Touches on the DrawView overlay go through isTureStartLocation
 * on down, setMachData on move and isTureEndLocation on up, and all three share the start/end
 * coordinate fields and starLocation. A match opens a popup; closing it after the last target of a
 * question moves to the next question or, after the last question, shows the summary screen.
 */
package com.cyvalia.lesson.activity.picfragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.facebook.stetho.common.LogUtil;
import com.lxj.xpopup.XPopup;
import com.cyvalia.api.entity.online.LSWordOut;
import com.cyvalia.api.entity.online.QueryTemplateOut;
import com.cyvalia.api.entity.online.TemplateOutList;
import com.cyvalia.api.entity.online.WordsOut;
import com.cyvalia.api.http.ResponseThrowable;
import com.cyvalia.api.http.RxAdapter;
import com.cyvalia.common.app.ConfigApplication;
import com.cyvalia.common.dialog.HyphenateWordsDialog;
import com.cyvalia.common.dialog.ToNextUnitDialog;
import com.cyvalia.common.kt.APIktKt;
import com.cyvalia.common.lepRequest.request.lelCommonRequest;
import com.cyvalia.common.mvp.BaseActivity;
import com.cyvalia.common.tool.audio.AudioPlayBackground;
import com.cyvalia.common.tool.audio.AudioPlayCommon;
import com.cyvalia.common.tool.audio.BgAudioKt;
import com.cyvalia.common.util.StringTUtils;
import com.cyvalia.common.util.ToastLepUtils;
import com.cyvalia.common.util.ToastUtil;
import com.cyvalia.lesson.R;
import com.cyvalia.lesson.adapter.HyLSWordsAdapter;
import com.cyvalia.lesson.adapter.HyWordsAdapter;
import com.cyvalia.lesson.adapter.HyWordsAnserAdapter;

import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：单词拼对
 */
public class HyphenateWordsActivity extends BaseActivity   {
    /***
     * 显示的选择的字符
     */
    private String showChoiceWords;
    /***
     * 每行的单词数（网格列数）
     */
    private int num=0;
    /**
     * 开始和结束的坐标XY
     */
    private float startX=0, startY=0, endX=0, endY=0;
    /**
     * True only while a drag began on a grid cell; move and up events are ignored otherwise, and
     * onDraw draws the live line only while it is set.
     */
    private boolean isDrawingStart = false;
    private Context context;
    private Typeface typeface;
    /**
     * Target words still to find in the current question; a match removes its entry through the
     * adapter.
     */
    private List<LSWordOut>lsWordOuts;
    private HyWordsAdapter wordsAdapter;
    private HyWordsAnserAdapter anserAdapter;
    private HyLSWordsAdapter lsWordsAdapter;
    /**
     * Grid cells flattened row by row, so the cell at row r, column c sits at index r*num+c; built
     * in initThisData.
     */
    private List<WordsOut> words;
    RecyclerView rvHWords,rvHWordsOsList,rvHWLSShowAnswerAll;
    RelativeLayout llDrwaLinBg,rlHWordsOsShowAnswer,rlHWLSShowAnswerAll ;
    ImageView ivHWordsOsShowAnImg,ivHyphenateWordBack,iv_hint;
    TextView tvHWordsChoiced,tvHyphenateWordTitle,tvHWordsOsShowAnser,
            tvHWordsOsShowAnswerbg,tvHWLSQuit,tvHWLSShowPlayAgain,tvHWLSShowAnswerAllBg,tvHWNumber,tvHWLSShowAnswerTotalTime;
    private DrawView drawView;
    /**
     * Finished line segments as {startX, startY, endX, endY}, redrawn on every onDraw and cleared
     * when a new question is loaded.
     */
    private List<float[]> list;
    /**
     * Cell centre where the last valid drag ended, set to NaN on each down; setEndData copies it
     * into the saved segment.
     */
    private float endXEdit,endYEdit;
    Chronometer cmtTime;
    LottieAnimationView lottieGameStarCommon;
    LinearLayout llGameStarCommon;
    /**
     * Row and column of the cell where the current drag began, read by setMachData to build the
     * selected span.
     */
    private int[] starLocation;
    /**
     * Set per question so cell bounds are measured once, on the first touch, after the grid has
     * been laid out.
     */
    private boolean isFirstGetXY;
     /**
      * Becomes true when the last target word of the question is matched; the popup close handler
      * reads it to decide whether to move on.
      */
     private boolean isCompare;//比较是否下一页、、完成
    private lelCommonRequest commonRequest;
    private TemplateOutList out;
    private QueryTemplateOut queryTemplateOut;
    private List<TemplateOutList> outList;
     private int indexHy;//0开始
     private AudioPlayCommon playCommon;
     private AudioPlayBackground playBackground;
     private Long bookId = null;
     /**
      * Subscription of the exercise request, disposed in onDestroy to stop delivery of its
      * callbacks.
      */
     private Disposable exerciseDisposable;
      @Override
       public void initData() {

       }
    @Override
    public int onBindLayout() {
        return R.layout.activity_hyphenate_words;
    }
    /**
     * Binds views, sets up listeners and background audio, then reads the QueryTemplateOut passed
     * under the key moduleCode; without it the method stops after view setup, and no question or
     * audio player is created.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void initView() {
        context=this;
        ivHyphenateWordBack=findViewById(R.id.ivHyphenateWordBack);//返回图标
        tvHyphenateWordTitle=findViewById(R.id.tvHyphenateWordTitle);//标题text
        tvHWordsChoiced=findViewById(R.id.tvHWordsChoiced);//选字text
        rvHWords=findViewById(R.id.rvHWords);//列表RV
        rvHWordsOsList=findViewById(R.id.rvHWordsOsList);
        llDrwaLinBg=findViewById(R.id.llDrwaLinBg);
        ivHWordsOsShowAnImg=findViewById(R.id.ivHWordsOsShowAnImg);//弹窗显示图片
        tvHWLSShowAnswerAllBg=findViewById(R.id.tvHWLSShowAnswerAllBg);//填词总结界面--背景
        rvHWLSShowAnswerAll=findViewById(R.id.rvHWLSShowAnswerAll);
        tvHWLSShowPlayAgain=findViewById(R.id.tvHWLSShowPlayAgain);
        tvHWLSQuit=findViewById(R.id.tvHWLSQuit);
         iv_hint=findViewById(R.id.iv_hint);
        rlHWLSShowAnswerAll=findViewById(R.id.rlHWLSShowAnswerAll);
        tvHWordsOsShowAnswerbg=findViewById(R.id.tvHWordsOsShowAnswerbg);//弹窗单独领域和隐藏标题
        tvHWordsOsShowAnser=findViewById(R.id.tvHWordsOsShowAnser);//弹窗现实显示图片文字
        rlHWordsOsShowAnswer=findViewById(R.id.rlHWordsOsShowAnswer);//弹窗rl
        tvHWNumber=findViewById(R.id.tvHWNumber);//第几题
        cmtTime=findViewById(R.id.cmtTime);
        lottieGameStarCommon=findViewById(R.id.lottieGameStarCommon);
        llGameStarCommon=findViewById(R.id.llGameStarCommon);
         tvHWLSShowAnswerTotalTime=findViewById(R.id.tvHWLSShowAnswerTotalTime);
         setListener();
         BgAudioKt.addRandomBgAudio(this);
         // The same typeface is handed to the grid and target-word adapters so they match the
         // selection text.
         typeface= Typeface.createFromAsset(context.getAssets(), "fonts/AvantGardeLT-Demi.ttf");
         tvHWordsChoiced.setTypeface(typeface);
         // The overlay is created once here and re-attached to llDrwaLinBg for each question in
         // initThisData.
         drawView=new DrawView(context);
         llGameStarCommon.setVisibility(View.GONE);
         queryTemplateOut =(QueryTemplateOut) getIntent().getSerializableExtra("moduleCode");
         if(queryTemplateOut == null){
             return;
         }
         if (queryTemplateOut.getBook() != null) {
                 bookId = queryTemplateOut.getBook().getBookId();
         }
         commonRequest= lelCommonRequest.getInstance();
         /**
          * 如果本地存在数据就使用，没有就从网络获取
          * */
         tvHyphenateWordTitle.setText(queryTemplateOut.getQueryTempTitle());
        //存储绘图的坐标
          list=new ArrayList<>();
         lsWordOuts=new ArrayList<>();
         playCommon = new AudioPlayCommon(context);
         playBackground = new AudioPlayBackground(context);
          words=new ArrayList<>();
          // A non-empty stage id means the questions already travel in the intent; otherwise they
          // are fetched, and setData runs from the response.
          if (!TextUtils.isEmpty(queryTemplateOut.getStageId())) {//全局走这
              outList = queryTemplateOut.getList();
              setData();
          } else {//本地走这
              GetModuleTypeChildNewInfo();
              // When the status value is 2, the read report is sent at open time, before the
              // exercise data arrives.
              if(queryTemplateOut.getStaus()==2)  StringTUtils.ReportReadInformation(queryTemplateOut,context);
          }
    }
    /**
     * Loads question indexHy: copies its target words, flattens its 2-D word array into words with
     * {row, column} on each cell, rebuilds both adapters, and clears the selection text, saved
     * segments and coordinates. It needs outList non-null and indexHy in range, which setData and
     * the popup close handler both ensure before calling.
     */
    public void initThisData(){
                out = outList.get(indexHy);
                List<List<String>> wordArr = out.getWordArr();
                if(lsWordOuts.size()!=0) lsWordOuts.clear();
                lsWordOuts.addAll(out.getApiLessonSlidingWordOutList());
                if(lsWordOuts==null)return;
                if(words.size()!=0)words.clear();
                // Forces getWordsLocation to measure the new grid on the first touch, since bounds
                // from the previous question no longer match.
                isFirstGetXY=true;


                 for (int i = 0; i < wordArr.size(); i++) {//竖向列表分组
                    List<String> list = wordArr.get(i);
                    for (int j = 0; j < list.size(); j++) {//横向遍历单词
                        WordsOut wordsOut=new WordsOut();
                        int[] wordsList={i,j};
                        wordsOut.setWordsList(wordsList);
                        wordsOut.setWords(list.get(j));
                        words.add(wordsOut);
                    }
                    // num ends as the length of the last row and becomes the grid column count;
                    // the index math in setMachData relies on every row having this length. For 3
                    // rows of 4 pieces: 12 cells, num 4, cell (2,1) at index 9.
                    num = list.size();
                }
                 setWordsAdapter();
                setLsWordAdapter();
                tvHWordsChoiced.setText("");
                // Resetting the coordinates together with the segment list keeps onDraw from
                // drawing the previous question's lines on the new grid.
                if(this.list.size()!=0){
                    this.list.clear();
                    endX=0;endY=0;startY=0;startX=0;drawView.invalidate();
                }
                // Removing first lets the overlay be added again even when llDrwaLinBg already
                // holds it.
                llDrwaLinBg.removeAllViews();
                llDrwaLinBg.addView(drawView);
                // Progress as one-based index over the question count, e.g. indexHy 1 of 5
                // questions shows 2/5.
                tvHWNumber.setText((indexHy+1)+"/"+outList.size());

    }
    /***
     * 初始化点击事件
     */

    private void setListener() {
        // The back icon stops audio and the chronometer before closing.
        ivHyphenateWordBack.setOnClickListener(view -> {
           onDestroyUI();
        finish();
        });
        // Closes the answer popup. Only when isCompare is set does it move on: on the last
        // question it writes the elapsed time into the total-time text, fills the summary grid and
        // shows the summary; on any other question it increments indexHy and rebuilds the grid.
        tvHWordsOsShowAnswerbg.setOnClickListener(view -> {//答题后点击关闭
            if(isCompare){
                                if (indexHy == outList.size() - 1) {//最后一题
                                    StringTUtils.setGameResult(cmtTime,tvHWLSShowAnswerTotalTime);
                                    setAnserAdapter();
                                    if (!TextUtils.isEmpty(queryTemplateOut.getStageId())) {
                                        // Staged play shows the summary only with a non-zero star
                                        // count, and hides the play-again button there.
                                        if(queryTemplateOut.getStarNum()!=0){
                                            tvHWLSShowAnswerAllBg.setVisibility(View.VISIBLE);
                                            rlHWLSShowAnswerAll.setVisibility(View.VISIBLE);
                                            tvHWLSShowPlayAgain.setVisibility(View.GONE);
                                            playBackground.PlayAudio("gamecomplete.mp3", true);
                                        }
                                    } else {
                                        // Book types 1 and 3 report completion when the last
                                        // question is closed.
                                        if(queryTemplateOut!=null&&Arrays.asList(1,3).contains(queryTemplateOut.getBookType())){
                                            StringTUtils.ReportReadInformation(queryTemplateOut,context);
                                        }
                                        tvHWLSShowAnswerAllBg.setVisibility(View.VISIBLE);
                                        rlHWLSShowAnswerAll.setVisibility(View.VISIBLE);
                                        playBackground.PlayAudio("gamecomplete.mp3", true);
                                    }
                                } else {
                                    indexHy++;
                                    initThisData();
                                }
                // Cleared so that closing a later popup for a non-final match does not advance
                // again.
                isCompare=false;
            }
            rlHWordsOsShowAnswer.setVisibility(View.GONE);
            tvHWordsOsShowAnswerbg.setVisibility(View.GONE);

        });
        /***
         *答案再来一次
         */
        tvHWLSShowPlayAgain.setOnClickListener(view -> {
            // Play again restarts from the first question: staged play reuses outList, local play
            // fetches it again.
            if (!TextUtils.isEmpty(queryTemplateOut.getStageId())) {//全局
                setData();
            } else {//本地
                GetModuleTypeChildNewInfo();
            }
        });
        // Quit stops media first; for book types 1 and 3 it shows ToNextUnitDialog and finishes
        // 200 ms after its callback, whatever the answer.
        tvHWLSQuit.setOnClickListener(view -> {//答案退出
            onDestroyUI();
            if(queryTemplateOut!=null&&Arrays.asList(1,3).contains(queryTemplateOut.getBookType())){
                new XPopup.Builder(this).asCustom(new ToNextUnitDialog(this, queryTemplateOut.isEndModule(), new ToNextUnitDialog.OnDialogCallback() {
                    @Override
                    public void DialogCallback(boolean comfirm) {
                        new Handler().postDelayed(() -> {
                            finish(); }, 200);
                    }
                })).show();
            }else{
                finish();
            }

        });
        // When the start animation reaches its end, the overlay hides and the chronometer restarts
        // from zero, so the measured time excludes the intro.
        lottieGameStarCommon.addAnimatorUpdateListener(animation -> {
            if(animation.getAnimatedFraction()==1){
                lottieGameStarCommon.cancelAnimation();
                llGameStarCommon.setVisibility(View.GONE);
                cmtTime.setBase(SystemClock.elapsedRealtime());//计时器清零
                cmtTime.start();
            }
        });
        // The hint icon reopens the same intro dialog that setData shows.
        iv_hint.setOnClickListener(view -> {
                new HyphenateWordsDialog(this).show();
        });

    }
    /**
     * Starts the exercise from question zero. If the do-not-show flag is set, the star animation
     * plays at once; otherwise it waits for the intro dialog to be dismissed. It returns without
     * changes when outList is null or empty.
     */
    private void setData() {
        if(outList==null||outList.size()==0) return;
                if(ConfigApplication.instance.getPHyphenateWordsDoNotShowAgain()){
                    lottieGameStarCommon.playAnimation();
                    llGameStarCommon.setVisibility(View.VISIBLE);
                }else {
                    HyphenateWordsDialog dialog=new HyphenateWordsDialog(this);
                    dialog.setOnDismissListener(dialog1 -> {
                        lottieGameStarCommon.playAnimation();
                        llGameStarCommon.setVisibility(View.VISIBLE);
                    });
                    dialog.show();
                }
                // Hiding the summary lets play-again reuse this path.
                rlHWLSShowAnswerAll.setVisibility(View.GONE);
                tvHWLSShowAnswerAllBg.setVisibility(View.GONE);
                indexHy = 0;
                initThisData();
    }

    /**
     * 显示选字行列表
     */

    private void setWordsAdapter() {
        // A new adapter per question; the column count is num, so each row of wordArr fills one
        // grid row.
        wordsAdapter=new HyWordsAdapter(R.layout.hywords_item,words,typeface);
        GridLayoutManager gridLayoutManager= new GridLayoutManager(context,num);
        rvHWords.setLayoutManager(gridLayoutManager);
        rvHWords.setAdapter(wordsAdapter);
    }

    /**
     * 显示图片简介
     */
    private void setLsWordAdapter() {
        // The adapter is created on the first question and handed the new list afterwards; tapping
        // a target word plays its audio.
        if(lsWordsAdapter==null){
            lsWordsAdapter=new HyLSWordsAdapter(R.layout.lshywords_item,lsWordOuts,context,typeface);
            rvHWordsOsList.setLayoutManager(new LinearLayoutManager(context));
            rvHWordsOsList.setAdapter(lsWordsAdapter);
        }else{
            lsWordsAdapter.setNewData(lsWordOuts);
        }
        // The click listener is set again on every call, replacing the previous one.
        lsWordsAdapter.setOnItemClickListener((adapter, view, position) -> {
            LSWordOut lsWordOut = lsWordOuts.get(position);
            if(lsWordOut==null) return;
            playCommon.PlayMedia(lsWordOut.getAudioUrl(), false);
        });

    }

    /**
     *是否单词第一个
     */

    private void isTureStartLocation() {
        // Finds the cell whose bounds {left, right, top, bottom} contain the down point, shows its
        // text, snaps the line start to its centre through setStartData and records its row and
        // column. If no cell contains the point, nothing changes and isDrawingStart stays false,
        // so the drag is ignored.
        getWordsLocation();//获取各单词的位置
        for (int i = 0; i < words.size(); i++) {//判断按下的点落在哪个单词上
                float[] wordslocation = words.get(i).getWordsLocation();
                if (startX <= wordslocation[1] && startX >= wordslocation[0] && startY <= wordslocation[3] && startY >= wordslocation[2]) {
                    showChoiceWords =words.get(i).getWords();
                    tvHWordsChoiced.setText(showChoiceWords);
                    // Centre of the cell, e.g. bounds {100, 180, 60, 120} give (140, 90).
                    float x=wordslocation[0]+((wordslocation[1])-wordslocation[0])/2;
                    float y=wordslocation[2]+((wordslocation[3])-wordslocation[2])/2;
                    drawView.setStartData(x,y);
                    starLocation= words.get(i).getWordsList();
                }
        }

    }

    /**
     * 是否符合标题2
     */
    private void isTureEndLocation() {
        // On finger up, compares the spelled text with each remaining target's first title. On the
        // first match the entry is removed, the line is kept as a saved segment, its audio plays,
        // and the popup shows its image and title; isCompare is set when no targets remain. With
        // no match, the text and coordinates are cleared and the drag ends without a saved line.
        for (int i=0;i<lsWordOuts.size();i++){
                LSWordOut lsWordOut = lsWordOuts.get(i);
                LogUtil.e("Hyph","FirstTitle:"+lsWordOut.getFirstTitle()+"----- showChoiceWords:"+ showChoiceWords);
                if (lsWordOut.getFirstTitle().equals(showChoiceWords)) {
                    if(lsWordsAdapter==null)return;
                    lsWordsAdapter.remove(i);
                    drawView.setEndData(true);
                    playCommon.PlayMedia(lsWordOut.getAudioUrl(), false);
                    if(lsWordOuts.size()==0) isCompare=true;
                    Glide.with(context).load(lsWordOut.getImgFirstUrl()).diskCacheStrategy(DiskCacheStrategy.ALL).error(com.cyvalia.lesson.R.mipmap.hydy_zhanweitu).into(ivHWordsOsShowAnImg);
                    tvHWordsOsShowAnser.setText(lsWordOut.getFirstTitle());
                  rlHWordsOsShowAnswer.setVisibility(View.VISIBLE);
                  tvHWordsOsShowAnswerbg.setVisibility(View.VISIBLE);
                    return;
                }
        }
        // Reached only when no target matched.
        tvHWordsChoiced.setText("");  //清除选中的文字
        drawView.setEndData(false);
        isDrawingStart=false;

    }

    /**
     * Collects the target words of every question into a fresh list for the three-column summary
     * grid; the adapter is built once and refilled on later games.
     */
    private void setAnserAdapter() {
        List<LSWordOut> lsWordOuts=new ArrayList<>();
        for(int m=0;m<outList.size();m++){
            lsWordOuts.addAll(outList.get(m).getApiLessonSlidingWordOutList());
        }
        if(anserAdapter==null){
            anserAdapter=new HyWordsAnserAdapter(R.layout.hywordsanser_item,lsWordOuts,context);
            rvHWLSShowAnswerAll.setLayoutManager(new GridLayoutManager(context,3));
            rvHWLSShowAnswerAll.setAdapter(anserAdapter);
        }else{
            anserAdapter.setNewData(lsWordOuts);
        }

    }
    /**
     * 获取各单词在列表中的位置（只在每题第一次时计算）
     */

    private void getWordsLocation() {
        // Measures every cell once per question and stores its bounds as {left, right, top,
        // bottom} relative to the grid's window position; DrawView touch coordinates are compared
        // against these. For example, grid at (40, 200) and an 80×60 cell at (140, 260) give {100,
        // 180, 60, 120}. The flag is cleared before the adapter check, so a null adapter means no
        // measuring for the rest of the question.
        if(isFirstGetXY){
            isFirstGetXY=false;
            int[] rvLocation = new int[2];
            rvHWords.getLocationInWindow(rvLocation);
            if(wordsAdapter==null)return;
            for (int i=0;i<words.size();i++){
                WordsOut out = words.get(i);
                TextView viewByPosition = (TextView) wordsAdapter.getViewByPosition(rvHWords, i, R.id.tvHYWordsItem);
                int[] xy=new int[2];
                viewByPosition.getLocationInWindow(xy);
                int width = viewByPosition.getWidth();
                int height = viewByPosition.getHeight();
                float[] floatsLocation={xy[0]-rvLocation[0],xy[0]-rvLocation[0]+width
                  ,xy[1]-rvLocation[1],xy[1]-rvLocation[1]+height};
                out.setWordsLocation(floatsLocation);
            }
            LogUtil.e("HyphenateWordsActivity_TAG","RV位置："+rvLocation[0] + "++++" + rvLocation[1]);
            LogUtil.e("HyphenateWordsActivity_TAG","点击位置："+startX + "++++" + startY);

        }

    }
    /**
     * 从网络获取题目数据
     */
    private void GetModuleTypeChildNewInfo() {
        // Posts moduleCode, plus bookId when known, to fetch the question list. A non-null result
        // is stored on queryTemplateOut and in outList before setData starts the game, while a
        // null list only shows a toast. The loading indicator is hidden on error or completion.
        try {
            showLoading();
            JSONObject jb = new JSONObject();
            jb.put("moduleCode", queryTemplateOut.getModuleCode());
            if (bookId != null) {
                jb.put("bookId", bookId);
            }
            mCommonService.postQueryExercises(APIktKt.GetRequestBody(this, jb))
                    .compose(RxAdapter.schedulersTransformer())
                    .compose(RxAdapter.exceptionTransformer())
                    .subscribe(new Observer<List<TemplateOutList>>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            exerciseDisposable = d;
                        }
                        @Override
                        public void onNext(List<TemplateOutList>data) {
                            if (data == null) {
                                ToastLepUtils.showShort(context, getString(com.cyvalia.common.R.string.msg_get_data_error));
                                return;
                            }
                            queryTemplateOut.setList(data);
                            outList=data;
                            setData();
                        }
                        @Override
                        public void onError(Throwable e) {
                            hideLoading();
                            ToastUtil.showToast(((ResponseThrowable) e).message);
                        }
                        @Override
                        public void onComplete() {
                            hideLoading();
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Overlay that turns touches into line selections and paints the saved segments plus the live
     * line with a highlight paint.
     */
    private class DrawView extends View{
        private Paint paint;

        public DrawView(Context context) {
            super(context);
            initDataDraw();
        }
        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            for(int i=0;i<list.size();i++){
                float[] floats = list.get(i);
                canvas.drawLine(floats[0], floats[1], floats[2], floats[3],paint);
                LogUtil.e("HyphenateWordsActivity_TAG","记录的位置："+floats[0] + "++++" + floats[1]+ "++++" + floats[2] + "++++" +floats[3]);
            }
            if(isDrawingStart){
                canvas.drawLine(startX, startY, endX, endY,paint);
            }
        }
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch(event.getAction()){
                // Every down resets the drag and the last snapped end, so a line only starts when
                // isTureStartLocation hits a cell.
                case MotionEvent.ACTION_DOWN:
                    isDrawingStart = false;
                    startX=event.getX();startY=event.getY();
                    endXEdit=Float.NaN;endYEdit=Float.NaN;
                    isTureStartLocation();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Returning false for a move or up outside a started drag leaves those events
                    // unhandled.
                    if(!isDrawingStart)return false;
                    endX=event.getX();endY=event.getY();
                    setMachData();
                    break;
                case MotionEvent.ACTION_UP:
                    if(!isDrawingStart)return false;
                    isTureEndLocation();
                    break;
            }

            return true;
        }

        /**
         * 初始化画笔
         */
        private void initDataDraw() {
            // Round caps and a wide semi-transparent stroke make each line look like a marker band
            // over the cells.
            paint = new Paint(Paint.DITHER_FLAG);
            paint.setAntiAlias(true);
            paint.setStrokeCap(Paint.Cap.ROUND);//笔刷大小圆弧
            paint.setColor(Color.parseColor("#4d97d054"));
            paint.setStrokeWidth(getResources().getDimension(com.cyvalia.common.R.dimen.dp_20));//画笔的宽度

        }

        /**
         * 设置数据点击画图,开始
         */
        public void setStartData(float startX, float startY) {
            // Writes the outer activity's fields, which onDraw, setMachData and setEndData all
            // read.
            HyphenateWordsActivity.this.startX =startX;
            HyphenateWordsActivity.this.startY =startY;
            isDrawingStart=true;
        }

        /**
         * 解决滑动过程中没有点击结束下显示为空的情况，跟踪数据绘制终点
         */
        public void setEndData(boolean u) {
            // With true, saves a segment from the start centre to the last snapped end centre;
            // with false, zeroes all four coordinates. Either way the view redraws.
            if(u){
                endX =endXEdit;endY=endYEdit;
                float[]floats={startX,startY,endX,endY};
                list.add(floats);
            }else{
                endY =0;endX =0;startX=0;startY=0;
            }
            invalidate();
        }
    }


    /***
     * 根据滑动终点所在的单词，拼接从起点到终点同一行或同一列的单词
     */

    private void setMachData() {
        // On each move, finds the cell under the finger. A cell in neither the start row nor the
        // start column empties the text and collapses the live line onto its start. Otherwise the
        // line end snaps to the cell centre and the pieces from start to end are joined in drag
        // order. For num 4, start {1,2} to end {3,2} joins indices 6, 10, 14; start {1,2} to end
        // {1,0} joins 6, 5, 4.
        for(int i=0;i<words.size();i++){
            float[] floats = words.get(i).getWordsLocation();
            if(endX<=floats[1]&&endX>=floats[0]&&endY<=floats[3]&&endY>=floats[2]){
                int[] Location = words.get(i).getWordsList();
                int Xdvalue = starLocation[0] - Location[0];
                int Ydvalue = starLocation[1] - Location[1];
                if(starLocation[0]!=Location[0]&&starLocation[1]!=Location[1]){
                    showChoiceWords="";
                    endX=startX;endY=startY;drawView.invalidate();
                    return;
                }
                float f0VVx = floats[0]+(floats[1]-floats[0])/2;//单词格子的中心点
                float f2VVy = floats[2]+(floats[3]-floats[2])/2;
                WordsOut wordsOut=null;
                // Skips rebuilding while the finger stays on the same end cell and the text is
                // already set.
                if(endXEdit==f0VVx&&endYEdit==f2VVy&&!TextUtils.isEmpty(showChoiceWords)){
                    return;
                }
                showChoiceWords="";endX=f0VVx;endY=f2VVy;
                if(Xdvalue!=0){
                    for (int m=0;m<Math.abs(Xdvalue)+1;m++){
                        if(Xdvalue<0){
                             wordsOut = words.get(num * (starLocation[0]+m) + starLocation[1]);
                            LogUtil.e("HyphenateWordsActivity——TAG","向下滑：前-"+num*m + "后-"+starLocation[1]);
                        }else{
                             wordsOut = words.get((starLocation[0]-m)*num + starLocation[1]);
                        }
                        showChoiceWords=showChoiceWords+wordsOut.getWords();
                    }
                }
                if(Ydvalue!=0){
                    for(int n=0;n<Math.abs(Ydvalue)+1;n++){
                        if(Ydvalue<0){
                             wordsOut = words.get(starLocation[0] * num + starLocation[1] + n);
                        }else{
                             wordsOut = words.get(starLocation[0] * num + starLocation[1] - n);

                        }
                        showChoiceWords=showChoiceWords+wordsOut.getWords();
                    }
                }
                // When start and end are the same cell, both loops are skipped and wordsOut stays
                // null; showChoiceWords is then empty, but the label, endXEdit and the view are
                // left as they were.
                if(wordsOut==null)return;
                // Storing the snapped end lets the next move skip unchanged cells and lets
                // setEndData save this point on finger up.
                endXEdit=endX;endYEdit=endY;
                tvHWordsChoiced.setText(showChoiceWords);
                drawView.invalidate();
                return;
            }
        }

    }
    /**
     * Back stops audio and the chronometer after the default back handling.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        onDestroyUI();
    }

    @Override
    protected void onDestroy() {
        if (exerciseDisposable != null) exerciseDisposable.dispose();
        super.onDestroy();
    }

    /**
     * Shared by back, quit and the back icon; the null checks cover the players, which are never
     * created when no QueryTemplateOut was passed.
     */
    private void onDestroyUI() {
        if(playCommon!=null) playCommon.DestroyUtils();
        if(playBackground!=null) playBackground.DeleteMediaPlayer();
        cmtTime.stop();
    }

}
