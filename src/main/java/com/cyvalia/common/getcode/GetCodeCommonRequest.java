/*
 * Requests a verification code for a phone number or email and drives a one-second countdown on a
 * TextView. getCode posts a JSON body through CommonService; on success it shows a toast, starts
 * the countdown and hands the CodeBean to CallBacks. The countdown runs on a main-looper Handler
 * that re-posts COUNTDOWN every second, decrementing the shared recLen and redrawing the view
 * until it hits zero. The view's clickability blocks repeat requests: it is off during a request
 * or countdown and comes back on after failure or when the count ends.
 */
package com.cyvalia.common.getcode;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.widget.TextView;

import com.cyvalia.api.CommonService;
import com.cyvalia.api.RetrofitManager;
import com.cyvalia.api.entity.login.CodeBean;
import com.cyvalia.api.http.RxAdapter;
import com.cyvalia.common.R;
import com.cyvalia.common.kt.APIktKt;
import com.cyvalia.common.util.Des3Util;
import com.cyvalia.common.util.StringTUtils;
import com.cyvalia.common.util.ToastUtil;
import com.cyvalia.common.util.log.KLogUtil;

import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class GetCodeCommonRequest {
    private TextView tvGetCode;
    /**
     * Seconds left; the first countdown starts at 60, and every later one on the same instance
     * starts at 180 because the end branch resets it.
     */
    private int recLen = 60;//倒计时60秒
    /**
     * True shows a gray background with plain "Ns" text; false shows coloured HTML text instead.
     */
    private boolean isBackground = true;
    private Context context;
    private final int COUNTDOWN = 0;
    /**
     * Styling switch only: 0 gives the two-colour countdown text, any other value gives white
     * text.
     */
    private int type = 0;
    private CommonService commonRequest;
    /**
     * Bound to the main looper, so every view update made here runs on the UI thread.
     */
    private Handler mhandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == COUNTDOWN) {
                // With recLen 60, the first message shows 59s; the message that shows 0s still
                // reschedules, and the next one takes the else branch, about 60 seconds in all.
                if (recLen > 0) {
                    recLen--;
                    if (isBackground) {
                        tvGetCode.setBackgroundResource(R.drawable.solid_btn_gray_r25);
                        tvGetCode.setText(recLen + "s");
                    } else {
                        String htmlStr = "";
                        if (type == 0) {
                            htmlStr = "<font color=\"#98ADC4\">" + context.getString(R.string.sms_code_get_again) + "</font><font color=\"#0C80FB\">(" + recLen + " s)</font>";
                        } else {
                            htmlStr = "<font color=\"#ffffff\">" + context.getString(R.string.sms_code_get_again) + "(" + recLen + " s)</font>";
                        }
                        tvGetCode.setText(Html.fromHtml(htmlStr));
                        tvGetCode.setTextColor(context.getColor(R.color.color_text_m3));
                    }
                    mhandler.sendEmptyMessageDelayed(COUNTDOWN, 1000);
                } else {
                    // Reset before the view is re-enabled, so the next startLooper or successful
                    // getCode counts down from 180.
                    recLen = 60 * 3;
                    tvGetCode.setText(context.getResources().getString(R.string.sms_code_get_again));
                    if (isBackground) {
                        tvGetCode.setBackgroundResource(R.drawable.sms_byn_main_r25);
                    } else {
                        tvGetCode.setTextColor(context.getColor(R.color.color_main));
                    }
                    // Runs after the isBackground choice, so a non-zero type always ends with
                    // white text.
                    if (type != 0) {
                        tvGetCode.setTextColor(context.getColor(R.color.color_white));
                    }
                    tvGetCode.setClickable(true);
                    // Drops any COUNTDOWN still queued so the finished countdown cannot resume.
                    mhandler.removeMessages(COUNTDOWN);
                }
            }
        }
    };

    public GetCodeCommonRequest(Context context, TextView tvGetCode) {
        this.tvGetCode = tvGetCode;
        this.context = context;
        commonRequest = RetrofitManager.getInstance().getCommonService();
    }

    /**
     * Leaves context, view and service null; startLooper and getCode both dereference them.
     */
    public GetCodeCommonRequest() {
    }

    public GetCodeCommonRequest(Context context, TextView tvGetCode, boolean isBackground, int type) {
        this.tvGetCode = tvGetCode;
        this.isBackground = isBackground;
        this.context = context;
        this.type = type;
        commonRequest = RetrofitManager.getInstance().getCommonService();
    }

    /**
     * Starts the countdown without a network request and disables the view for its duration.
     */
    public void startLooper() {
        tvGetCode.setClickable(false);
        mhandler.sendEmptyMessage(COUNTDOWN);
    }

    /**
     * The String type here is sent as sendType and is unrelated to the type field that controls
     * styling.
     */
    public void getCode(String user, String type, CallBacks callBack) {
        try {
            JSONObject jsonObject = new JSONObject();
            // The raw user value still decides the email or phone toast below.
            jsonObject.put("phoneNumber", Des3Util.encode(user));
            jsonObject.put("sendType", type);
            JSONObject jsonObject3 = APIktKt.AssembleRequestBady(context, jsonObject);
            //防二次请求
            tvGetCode.setClickable(false);
            RequestBody body = RequestBody.create(jsonObject3.toString(), MediaType.parse("application/json; charset=utf-8"));
            commonRequest.getCode(body)
                    //compose操作符与exceptionTransformer()方法 对返回结果值进行预处理，详细机制可以了解下RxJava中的compose操作符；
                    .compose(RxAdapter.schedulersTransformer())
                    .compose(RxAdapter.exceptionTransformer())
                    .subscribe(new Observer<CodeBean>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(CodeBean s) {
                            // Any value with both "@" and "." counts as an email.
                            if (user.contains("@") && user.contains(".")) {
                                ToastUtil.showToast(context.getString(R.string.sms_email_success));
                            } else {
                                ToastUtil.showToast(context.getString(R.string.sms_phone_success));
                            }
                            // The countdown starts only after the server replies, not when the
                            // request is sent.
                            mhandler.sendEmptyMessage(COUNTDOWN);
                            callBack.onSumbit(s);

                        }

                        @Override
                        public void onError(Throwable e) {
                            KLogUtil.isEmpty(e.getMessage());
                            // Re-enables the view at once; RxJava delivers no onComplete after
                            // onError, so callBack.onComplete is not called on this path.
                            tvGetCode.setClickable(true);
                            StringTUtils.requestBackLogShow(context, context.getString(R.string.msg_connection_timeout));
                        }


                        @Override
                        public void onComplete() {
                            callBack.onComplete();
                        }
                    });

        } catch (Exception e) {
            e.printStackTrace();
            // Covers JSON or body-building failures before subscription; here the caller still
            // gets onComplete.
            tvGetCode.setClickable(true);
            callBack.onComplete();
        }


    }

    /**
     * Clears every queued message, stopping a countdown mid-way; the view's clickable state is
     * left unchanged.
     */
    public void removeCallBack() {
        mhandler.removeCallbacksAndMessages(null);
    }

    /**
     * onSumbit gets the reply on success; onComplete follows a completed stream or a local
     * exception, but not a network error.
     */
    public interface CallBacks {
        void onSumbit(CodeBean s);


        void onComplete();
    }

}
