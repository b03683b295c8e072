/*
 * Shows the payment success screen with a five-second countdown and then moves on. nHandler
 * re-posts its own message once a second to update tvTime; when the count reaches zero, or when
 * tvTime is tapped, nextIntoActivity stops the countdown. It then routes to the order list (pad or
 * phone variant) if a FROM extra was given, otherwise to the main screen, posts refresh events and
 * finishes.
 */
package com.cyvalia.user.activity.pay;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.cyvalia.api.event.RefreshBookEvent;
import com.cyvalia.common.app.ConfigApplication;
import com.cyvalia.common.constant.ARouterCommonKt;
import com.cyvalia.common.event.ClosePetYlEvent;
import com.cyvalia.common.event.RefreshUserInfoEvent;
import com.cyvalia.common.mvp.BaseActivity;
import com.cyvalia.user.R;

import org.greenrobot.eventbus.EventBus;

public class PaySuccessfulActivity extends BaseActivity {
    ImageView ivOne;
    TextView tvOne, tvTwo, tvTime;
    private int PAY_CACULATE = 1;
    /**
     * Seconds left; it counts down from 5 to 1 on screen, then a tick at 0 triggers navigation.
     */
    private int time = 5;
    private String tipStr;
    //来源页面标识，非空时跳转到订单列表
    private String fromActivity;

    @Override
    public int onBindLayout() {
        return R.layout.activity_pay_success;
    }

    @Override
    public void initData() {

    }

    @Override
    public void initView() {
        tvOne = findViewById(R.id.tvOne);
        ivOne = findViewById(R.id.ivOne);
        tvTwo = findViewById(R.id.tvTwo);
        tvTime = findViewById(R.id.tvTime);
        tipStr = getString(R.string.pay_success_see_book_paid);
        fromActivity = getIntent().getStringExtra("FROM");
        // Any non-empty FROM value switches the text and the destination to the order list.
        if (!TextUtils.isEmpty(fromActivity)) {
            tipStr = getString(R.string.pay_success_see_order);
            tvTime.setText(tipStr);
        }
        nHandler.sendEmptyMessage(PAY_CACULATE);
        setListener();
    }

    private void setListener() {
        tvTime.setOnClickListener(view -> {
            nextIntoActivity();
        });
    }

    private void nextIntoActivity() {
        // Removing the pending tick keeps a tap from being followed by a second navigation when
        // the countdown ends.
        if (nHandler.hasMessages(PAY_CACULATE)) {
            nHandler.removeMessages(PAY_CACULATE);
        }
        if (!TextUtils.isEmpty(fromActivity)) {
            // Posted only on the order-list route, before that page is opened.
            EventBus.getDefault().post(new ClosePetYlEvent());
            if (ConfigApplication.instance.isPad()) {
                ARouter.getInstance().build("/len/MyOrderListsLenActivity").navigation();
            } else {
                ARouter.getInstance().build("/user/MyOrderListsActivity").navigation();
            }
        } else {
            ARouter.getInstance().build(ARouterCommonKt.startMainActivity(this)).navigation();
        }
        // Both refresh events are posted on every route before this activity finishes.
        EventBus.getDefault().post(new RefreshBookEvent());
        EventBus.getDefault().post(new RefreshUserInfoEvent(1));
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending tick so the handler does not navigate after the activity is gone.
        nHandler.removeCallbacksAndMessages(null);
    }

    private Handler nHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == PAY_CACULATE) {
                // With time 5, the label reads "tip（5s）" and the next tick is posted one second
                // later; this repeats through "（1s）", and the tick that finds 0 navigates, about
                // five seconds in.
                if (time > 0) {
                    tvTime.setText(tipStr + "（" + time + "s）");
                    time--;
                    nHandler.sendEmptyMessageDelayed(PAY_CACULATE, 1000);
                } else {
                    nextIntoActivity();
                }
            }
        }
    };
}
