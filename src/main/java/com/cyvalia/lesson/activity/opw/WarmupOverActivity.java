/*
 * Shows a warm-up finished screen and, after a tap on tvWarmOverBtn or at once when the intent
 * asks to skip, runs a countdown and then opens the next lesson page. setNext swaps the first
 * panel for the second, starts an endless rotation and posts message 0. MyHandler passes each
 * message to myHandlerGet, which ticks timeIndex down and reposts itself a second later. The final
 * tick cancels the rotation, opens the route chosen by typeTest and finishes.
 */
package com.cyvalia.lesson.activity.opw;

import android.animation.ObjectAnimator;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.alibaba.android.arouter.launcher.ARouter;
import com.cyvalia.common.mvp.BaseActivity;
import com.cyvalia.lesson.R;

import java.lang.ref.WeakReference;

public class WarmupOverActivity extends BaseActivity implements View.OnClickListener {
    ImageView ivWarmOverBack;
    TextView tvSetWarmOvertips;
    TextView tvWarmOverBtn;
    RelativeLayout rlWarmOverFirstbg;
    TextView tvWarmOverAnimation;
    TextView tvWarmOverOrder;
    RelativeLayout llWarmOverSecBg;
    LottieAnimationView lavLepExamBg;
    ImageView ivLepExamAniImg;
    RelativeLayout rlWarmOverBg;
    RelativeLayout rlBg;//背景
    TextView tvTitle;//题型说明变量


    /**
     * Read from the parttest_type extra and forwarded to the next page; 3 selects the
     * ContrallLessonActivity route and any other value selects PartPageActivity.
     */
    private int typeTest;


    private MyHandler handler;
    private ObjectAnimator animator, animators;
    /**
     * Countdown value. Starting at 4, the immediate first tick shows 3, then 2 and 1 follow a
     * second apart, and the tick that finds 1 navigates about 3 s after setNext.
     */
    private int timeIndex = 4;
    private WarmupOverActivity context;

    @Override
    public int onBindLayout() {
        return R.layout.activity_warmup_over;
    }

    @Override
    public void initView() {
        context = this;
        ivWarmOverBack = findViewById(R.id.ivWarmOverBack);
        tvSetWarmOvertips = (TextView) findViewById(R.id.tvSetWarmOvertips);
        tvWarmOverBtn = (TextView) findViewById(R.id.tvWarmOverBtn);
        rlWarmOverFirstbg = (RelativeLayout) findViewById(R.id.rlWarmOverFirstbg);
        tvWarmOverAnimation = (TextView) findViewById(R.id.tvWarmOverAnimation);
        tvWarmOverOrder = (TextView) findViewById(R.id.tvWarmOverOrder);
        llWarmOverSecBg = (RelativeLayout) findViewById(R.id.llWarmOverSecBg);
        lavLepExamBg = (LottieAnimationView) findViewById(R.id.lavLepExamBg);
        ivLepExamAniImg = findViewById(R.id.ivLepExamAniImg);
        rlWarmOverBg = (RelativeLayout) findViewById(R.id.rlWarmOverBg);
        rlBg = (RelativeLayout) findViewById(R.id.rlBg);
        tvTitle = (TextView) findViewById(R.id.tv_title);

        ivWarmOverBack.setOnClickListener(this);
        tvWarmOverBtn.setOnClickListener(this);

    }

    @Override
    public void initData() {
        typeTest = getIntent().getIntExtra("parttest_type", 0);
        boolean isSkip = getIntent().getBooleanExtra("isSkipInto", false);
        // With isSkipInto the countdown starts straight away instead of waiting for the button.
        if (isSkip) {
            setNext();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.ivWarmOverBack) {
            finish();
        } else if (id == R.id.tvWarmOverBtn) {
            setNext();
        }
    }

    private void setNext() {
        // Created once and reused, so onDestroy has one handler whose pending messages it can
        // clear.
        if (handler == null) {
            handler = new MyHandler(context);
        }
        rlWarmOverFirstbg.setVisibility(View.GONE);
        llWarmOverSecBg.setVisibility(View.VISIBLE);

        roundAnmimation();
        // Sent with no delay, so the first tick runs right after the rotation begins.
        handler.sendEmptyMessage(0);
    }

    private void myHandlerGet() {
        // Without the rotation animator the tick posts no further message, which ends the
        // countdown.
        if (animator == null)
            return;
        if (timeIndex == 1) {
            animator.cancel();
            if (typeTest == 3) {
                ARouter.getInstance().build("/lesson/ContrallLessonActivity").withInt("parttest_type", typeTest).navigation();
            } else {
                ARouter.getInstance().build("/lesson/PartPageActivity").withInt("parttest_type", typeTest).navigation();
            }
            finish();
        } else {
            timeIndex = timeIndex - 1;
            tvWarmOverOrder.setText("" + timeIndex);
            // Each tick schedules the next one 1000 ms later, which keeps the loop going.
            handler.sendEmptyMessageDelayed(0, 1000);
        }
    }

    /**
     * Spins tvWarmOverAnimation one full turn per second at constant speed, repeating until the
     * last tick or onDestroy cancels it.
     */
    public void roundAnmimation() {
        //设置旋转动画
        animator = ObjectAnimator.ofFloat(tvWarmOverAnimation, "rotation", 0, 360);
        animator.setInterpolator(new LinearInterpolator());
        //设置动画时间
        animator.setDuration(1000);
        //设置动画循环
        animator.setRepeatCount(ObjectAnimator.INFINITE);
        //设置动画循环模式。
        animator.setRepeatMode(ObjectAnimator.RESTART);
        animator.start();
    }

    /**
     * Static and holding the activity only through a WeakReference, so a delayed message does not
     * keep a closed activity in memory; messages that arrive after it is collected are dropped.
     */
    private static class MyHandler extends Handler {
        private WeakReference<WarmupOverActivity> reference;

        public MyHandler(WarmupOverActivity activity) {
            reference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (reference == null || reference.get() == null) {
                return;
            }
            WarmupOverActivity acitivity = reference.get();
            switch (msg.what) {
                case 0:
                    acitivity.myHandlerGet();
                    break;
            }
        }

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing every pending message stops a queued tick from navigating after the screen is
        // destroyed.
        if (handler != null)
            handler.removeCallbacksAndMessages(null);

        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }
        if (animators != null) {
            animators.cancel();
        }

        if (lavLepExamBg != null) {

            lavLepExamBg.cancelAnimation();
        }
    }
}
