/*
 * Lets a learner play a lesson audio clip, pick images from a grid, then see a star score for the
 * picks. initView finds the views, initViewData reads the template from the launching intent and
 * counts entries with status 1 as the number of allowed picks, and setListener wires the clicks
 * and playback callbacks. mHandler message 0 polls the player every 500 ms to drive the round
 * progress bar while audio plays, and completion resets it. Submit fills an answer panel with the
 * status-1 images, and "again" clears every pick and replays the clip.
 */
package com.cyvalia.lesson.activity.picfragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.facebook.stetho.common.LogUtil;
import com.cyvalia.api.entity.online.ListenChoiceList;
import com.cyvalia.api.entity.online.QueryTemplateOut;
import com.cyvalia.api.entity.online.TemplateOutList;
import com.cyvalia.common.mvp.BaseActivity;
import com.cyvalia.common.tool.audio.AudioPlayCommon;
import com.cyvalia.common.tool.audio.AudioPlayInterface;
import com.cyvalia.common.util.StringTUtils;
import com.cyvalia.common.util.report.ReportReadInfo;
import com.cyvalia.common.util.sp.SharedPrefStuUtils;
import com.cyvalia.common.view.mprogress.RoundPro;
import com.cyvalia.common.view.rating.RatingBar;
import com.cyvalia.lesson.R;
import com.cyvalia.lesson.adapter.ListenerChoiceAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class ListenChoiceActivity extends BaseActivity {
    private Context context;
    private TemplateOutList out;
    private String modeCode;
    private int choiceTotal; //总共选几个话
    private int AudioTotalTime;//音频总时间
    /**
     * True means the next play tap must load the URL from scratch; it turns false once the player
     * is prepared and back to true on completion.
     */
    private boolean isFirstPlay;
    boolean isUpdata;

    ImageView ivLCBack;
    ImageView ivLCSubmit;
    RoundPro rpLCProgress;
    TextView tvLCChoiceNumb;
    RecyclerView rvLCImgList;
    LottieAnimationView lottieLC;
    ImageView ivPlayAudioBtn;
    RatingBar rbStarLCAnser;
    RecyclerView rlLCAnserImg;
    TextView tvLCAnserAgainBtn;
    TextView tvLCAnserExitBtn;
    RelativeLayout rlLCAnswer;
    TextView tvLCTitle;

    private AudioPlayCommon common;
    private List<ListenChoiceList> imgList;

    private ListenerChoiceAdapter adapter;
    private ListenerChoiceAdapter adapterAnser;

    @Override
    public int onBindLayout() {
        return R.layout.activity_listen_choice;
    }

    @Override
    public void initData() {

    }

    @Override
    public void initView() {
        context = this;
        ivLCBack = findViewById(R.id.ivLCBack);
        ivLCSubmit = findViewById(R.id.ivLCSubmit);
        rpLCProgress = findViewById(R.id.rpLCProgress);
        tvLCChoiceNumb = findViewById(R.id.tvLCChoiceNumb);
        rvLCImgList = findViewById(R.id.rvLCImgList);
        lottieLC = findViewById(R.id.lottieLC);
        ivPlayAudioBtn = findViewById(R.id.ivPlayAudioBtn);
        rbStarLCAnser = findViewById(R.id.rbStarLCAnser);
        rlLCAnserImg = findViewById(R.id.rlLCAnserImg);
        tvLCAnserAgainBtn = findViewById(R.id.tvLCAnserAgainBtn);
        tvLCAnserExitBtn = findViewById(R.id.tvLCAnserExitBtn);
        tvLCTitle = findViewById(R.id.tvLCTitle);
        rlLCAnswer = findViewById(R.id.rlLCAnswer);
        initViewData();
        setListener();
    }

    private void initViewData() {
        // The "moduleCode" extra is read as a whole serialized QueryTemplateOut; a null at any
        // level stops setup early and leaves the later views unfilled.
        QueryTemplateOut data = (QueryTemplateOut) getIntent().getSerializableExtra("moduleCode");
        if (data == null)
            return;
        List<TemplateOutList> outList = data.getList();
        if (outList == null)
            return;
        // Only the first template of the list is used; an empty list makes get(0) throw.
        out = outList.get(0);
        if (out == null)
            return;
        imgList = out.getImgList();
        if (imgList == null)
            return;
        modeCode = data.getModuleCode();
        // For example, ten images with status 1 on three of them give choiceTotal 3, which is
        // shown on screen and caps how many images ClickImageInfo lets the user select.
        for (ListenChoiceList info : imgList) {
            if (info.getStatus() == 1) {
                choiceTotal++;
            }
        }
        tvLCChoiceNumb.setText(""+choiceTotal);
        common = new AudioPlayCommon(context);
        setAdapter();
        isFirstPlay = true;
        // An empty title returns here, so the read report is sent only when a title is present and
        // the status is 2.
        if (TextUtils.isEmpty(data.getQueryTempTitle()))
            return;
        tvLCTitle.setText(data.getQueryTempTitle());
        if (data.getStaus() == 2)
            ReportReadInformation();
    }


    private void setListener() {
        ivLCBack.setOnClickListener(view -> {
            // Pending progress polls are cleared before the player is released, so the handler
            // does not query a destroyed player.
            mHandler.removeCallbacksAndMessages(null);
            common.DestroyUtils();
            finish();
        });

        ivPlayAudioBtn.setOnClickListener(view -> {
            // The first tap shows loading and prepares the URL, and setPlayOnPrepared later hides
            // it and starts polling; later taps toggle, and when resuming from a pause a poll
            // message restarts the progress updates that stopped.
            if (isFirstPlay) {
                showLoading();
                common.PlayMedia(out.getAudioUrl(), false);
            } else {
                if (!common.isMediaPlaying())
                    mHandler.sendEmptyMessage(0);
                common.setPlayOrPause();
            }
        });

        common.setOnAudioPlayInterface(new AudioPlayInterface() {
            @Override
            public void setPlayOnCompletion() {
                // Stops polling and resets the bar, so the next tap reloads the clip.
                mHandler.removeMessages(0);
                rpLCProgress.setProgress(0L);
                isFirstPlay = true;
            }

            @Override
            public void setPlayOnPrepared() {
                hideLoading();
                isFirstPlay = false;
                // The total time captured here is the divisor of the progress calculation in
                // mHandler.
                AudioTotalTime = common.getMediaTotalTime();
                mHandler.sendEmptyMessage(0);
            }
        });

        ivLCSubmit.setOnClickListener(view -> ShowAnswerInfo());


        tvLCAnserExitBtn.setOnClickListener(view -> {
            mHandler.removeCallbacksAndMessages(null);
            common.DestroyUtils();
            finish();
        });

        tvLCAnserAgainBtn.setOnClickListener(view -> {
            // Hides the answer panel, clears every selection, refreshes the grid and replays the
            // clip straight from its URL.
            rlLCAnswer.setVisibility(View.GONE);
            for (ListenChoiceList info : imgList) {
                info.setSelect(false);

            }
            setAdapter();
            if (out == null)
                return;
            common.PlayMedia(out.getAudioUrl(), false);
        });
    }


    /**
     * The adapter and its 5-column grid are built once, and later calls only swap in the list; the
     * child-click listener is attached again on every call.
     */
    private void setAdapter() {
        if (adapter == null) {
            adapter = new ListenerChoiceAdapter(R.layout.listenerchoice_item, imgList, context);
            GridLayoutManager manager = new GridLayoutManager(context, 5);
            rvLCImgList.setLayoutManager(manager);
            rvLCImgList.setAdapter(adapter);
        } else {
            adapter.setNewData(imgList);
        }

        adapter.setOnItemChildClickListener((adapter, view, position) -> {
            ClickImageInfo(imgList.get(position),position);
        });
    }

    /**
     * Deselects an image that is already selected; otherwise it selects only while fewer than
     * choiceTotal are selected. With choiceTotal 3 and three picks made, the count reaches 3 at
     * the third pick and returns without selecting. With choiceTotal 0 and nothing picked, the
     * loop never returns, so one image can still be selected.
     */
    private void ClickImageInfo(ListenChoiceList info,int position) {
        if (info.isSelect()){
            info.setSelect(false);
            adapter.setData(position,info);
            return;
        }else {
            int count = 0;
            for (ListenChoiceList list:imgList){
                if (list.isSelect()){
                    count++;
                    if (count >= choiceTotal){
                        return;
                    }
                }
            }
        }
        info.setSelect(true);
        adapter.setData(position,info);
    }

    private void ShowAnswerInfo() {
        // Both button backgrounds must be GradientDrawable shapes or the cast throws, and they are
        // recolored on each submit.
        GradientDrawable back = (GradientDrawable) tvLCAnserAgainBtn.getBackground();
        GradientDrawable exit = (GradientDrawable) tvLCAnserExitBtn.getBackground();
        back.setColor(Color.parseColor("#fdb01d"));
        exit.setColor(Color.parseColor("#19c4ca"));
        // Only status-1 images go into the answer list, and each of them that is selected adds a
        // star. With three such images and picks on two of them plus one other image, the score is
        // 2, because picks outside the status-1 set neither add nor subtract.
        List<ListenChoiceList> list = new ArrayList<>();
        int star = 0;
        for (ListenChoiceList info : imgList) {
            if (info.getStatus() == 1) {
                list.add(info);
                if (info.isSelect())
                    star++;
            }
        }
        rbStarLCAnser.setStar(star);
        // The horizontal answer list is built once, and later submits only replace its data.
        if (adapterAnser == null) {
            adapterAnser = new ListenerChoiceAdapter(R.layout.listenerchoice_item, list, context);
            LinearLayoutManager manager = new LinearLayoutManager(context);
            manager.setOrientation(LinearLayoutManager.HORIZONTAL);
            rlLCAnserImg.setLayoutManager(manager);
            rlLCAnserImg.setAdapter(adapterAnser);
        } else {
            adapterAnser.setNewData(list);
        }
        rlLCAnswer.setVisibility(View.VISIBLE);
    }


    /**
     * Runs on the main looper, and message 0 reschedules itself every 500 ms only while the player
     * reports playing, so a pause ends the chain until a play tap sends a new message.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                if (common.isMediaPlaying()) {
                    int progress = 0;
                    // With the current time at 30 and a total of 60, 30*100/60+1 gives 51; integer
                    // division truncates, and the +1 keeps the bar above zero once playback
                    // starts.
                    progress = common.getMediaCurrentTime() * 100 / AudioTotalTime + 1;
                    LogUtil.e("LISTENERCHOICE_TAG", "进度条：" + progress +"总进度:" +AudioTotalTime);
                    rpLCProgress.setProgress(progress);
                    mHandler.sendEmptyMessageDelayed(0, 500);
                }
            }

        }
    };


    /**
     * Uploads the read report with the outer token and modeCode; the success callback stores
     * REPORT_READ_UPDAPA as true in shared preferences, and a JSONException is only printed.
     */
    private void ReportReadInformation() {
        try {
            new ReportReadInfo().ReportReadInfoUpLoad(StringTUtils.OuterParametersToken(context), modeCode, () -> {
                SharedPrefStuUtils.getInstance(context).putBoolean("REPORT_READ_UPDAPA", true);
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onBackPressed() {
        // Stops the progress polls and releases the player before the default back handling
        // finishes the screen.
        mHandler.removeCallbacksAndMessages(null);
        common.DestroyUtils();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Rotation or the system closes the screen without back or exit; after those this releases nothing more.
        mHandler.removeCallbacksAndMessages(null);
        common.DestroyUtils();
        super.onDestroy();
    }
}
