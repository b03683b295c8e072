/*
 * Shows one order's details and lets the user pay, cancel or confirm receipt. The order arrives as
 * a serialized "orderInfo" extra. getLogisticsInfor then fetches the server's logistics record,
 * which replaces that order and its status before setDataView fills in the header, labels, prices,
 * status, action row, countdown and address. The pay, cancel and confirm actions share one
 * pattern: post a JSON body holding the orderId, set the REGET_LIST preference, and redraw the
 * screen, either from a fresh fetch or from a local status change. The hasGetOrder flag, cleared
 * in onStop and on request failure, decides whether onResume fetches again.
 */
package com.cyvalia.user.activity.order;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.cyvalia.api.entity.location.AddressInfo;
import com.cyvalia.api.entity.logistics.Logistics;
import com.cyvalia.api.entity.logistics.LogisticsOuts;
import com.cyvalia.api.entity.order.OrderInfo;
import com.cyvalia.common.app.ConfigApplication;
import com.cyvalia.common.constant.ARouterCommonKt;
import com.cyvalia.common.dialog.CommomDialogText;
import com.cyvalia.common.lepRequest.common.lelConsts;
import com.cyvalia.common.lepRequest.request.lelCommonRequest;
import com.cyvalia.common.lepRequest.request.lelCommonRequestCallback;
import com.cyvalia.common.mvp.BaseActivity;
import com.cyvalia.common.util.AppUtils;
import com.cyvalia.common.util.Des3Util;
import com.cyvalia.common.util.StringTUtils;
import com.cyvalia.common.util.TimeUtils;
import com.cyvalia.common.util.ToastLepUtils;
import com.cyvalia.common.util.sp.SharedPrefStuUtils;
import com.cyvalia.common.util.version.APKVersionCodeUtils;
import com.cyvalia.common.view.ShadowContainer;
import com.cyvalia.user.R;
import com.cyvalia.user.adapter.LogisticsInfoAdapter;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Screen for a single order; type mirrors orderInfo's status and drives which action buttons,
 * countdown and status text are shown.
 */
public class OrderDetailActivity extends BaseActivity {

    ImageView previewModifyHead;
    TextView templateName;
    RelativeLayout rlHead;
    ImageView tvOrderImg;
    TextView tvBookName;
    RelativeLayout rlContentMid;
    TextView tvOrderNum;
    TextView tvCopyOrderNum;
    TextView tvCreateT;
    TextView tvPayTime;
    TextView tvOrderStatu;
    TextView tvPayChannel;
    TextView tvPriceRect;
    TextView tvSkuName;
    RelativeLayout rlUnPay;
    TextView tvCancelOrder;
    TextView tvPayInto;
    TextView tvTimeLess;
    TextView tvLogistics;

    ImageView ivIcon;
    TextView tvName;
    TextView tvTel;
    TextView tvAddress;
    ShadowContainer scHuiYuan;
    RelativeLayout rlUnPayAddress;
    RelativeLayout rlAddress;
    ImageView ivAdd;
    RelativeLayout addRl;
    RelativeLayout rlLog;
    RelativeLayout rlDetailDefault;
    TextView tvSendTime;
    RecyclerView rvLogistics;
    TextView tvShowMore;
    TextView tvShipNum;
    TextView tvCopyShipNum;

    TextView tvPayPriceCurrency;
    TextView tvPayPriceToTAL;
    RelativeLayout rlDeductionAmount;
    TextView tvPayJiaTingToTAL;
    TextView tvPayDanZJiaDay;
    TextView tvHuiYuanAllRect;

    TextView tvdeductionAmount;
    TextView tvPayPriceDiscount;
    TextView tvPayPriceDiscountDay;

    private OrderInfo orderInfo;
    /**
     * Cancelled in onDestroy through cancelAllTimers; each non-null entry is stopped, and a null
     * array is skipped.
     */
    private SparseArray<CountDownTimer> countDownCounters;
    /**
     * The running unpaid-order countdown; setDataView cancels it before a redraw and onDestroy
     * cancels it on exit.
     */
    private CountDownTimer countDownTimer;
    private int type;
    private Context context;
    /**
     * Label for the payment channel; starts as "-" and is only overwritten when setOrderDetail
     * matches a known channel code, so an unmatched code keeps the previous label.
     */
    private String payChannel = "-";
    TagFlowLayout keyWordTips; //书籍标签
    /**
     * Label texts for the tag layout, rebuilt on each setDataView in the same order as
     * getLabelsDictList so that adapter positions line up with the label list.
     */
    private ArrayList<String> tips = new ArrayList<>();

    /**
     * Request code for the address picker; onActivityResult only applies a result carrying this
     * code (2).
     */
    private int REQ_ORDER_DETAIL = 0x02;

    private lelCommonRequest commonRequest;
    /**
     * Shared request body fields, rebuilt by every request method before posting.
     */
    private JSONObject obj;
    private JSONObject dataObj;
    private Logistics mLogistics;
    /**
     * Backing list for the logistics RecyclerView; holds either the first two entries or the full
     * list after "show more".
     */
    private List<LogisticsOuts> logisticsOutsList;

    private LogisticsInfoAdapter adapter;
    /**
     * True while a fetch has been started and not failed; cleared in onStop so the next onResume
     * fetches again.
     */
    private boolean hasGetOrder = false;
    private String tokenStr;
    private String source;
    private String appVersion;
    private String token;
    private SharedPreferences preferences;


    @Override
    public int onBindLayout() {
        return R.layout.activity_orderdetail_view;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order and its status must be read before super.onCreate, because the view setup that
        // follows depends on them.
        commonRequest = lelCommonRequest.getInstance();
        // An intent without the "orderInfo" extra gives null here, and getOrderStatus on it would
        // throw.
        orderInfo = (OrderInfo) getIntent().getSerializableExtra("orderInfo");
        type = orderInfo.getOrderStatus();
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initView() {
        // Keeps the activity as the context used by Glide, the toasts, requests and clipboard
        // calls.
        context = this;
        setStatusBarDark("#0C80FB");
        previewModifyHead = findViewById(R.id.preview_modify_head);
        templateName = findViewById(R.id.template_name);

        rlHead = findViewById(R.id.rlHead);
        tvOrderImg = findViewById(R.id.tvOrderImg);
        tvBookName = findViewById(R.id.tvBookName);
        keyWordTips = findViewById(R.id.keyWordTips);
        tvTimeLess = findViewById(R.id.tvTimeLess);

        rlContentMid = findViewById(R.id.rlContentMid);
        tvOrderNum = findViewById(R.id.tvOrderNum);
        tvCopyOrderNum = findViewById(R.id.tvCopyOrderNum);
        tvCreateT = findViewById(R.id.tvCreateT);
        tvPayTime = findViewById(R.id.tvPayTime);
        tvOrderStatu = findViewById(R.id.tvOrderStatu);
        tvPayChannel = findViewById(R.id.tvPayChannel);
        tvPriceRect = findViewById(R.id.tvPriceRect);
        tvSkuName = findViewById(R.id.tvSkuName);
        tvPayInto = findViewById(R.id.tvPayInto);
        tvCancelOrder = findViewById(R.id.tvCancelOrder);
        rlUnPay = findViewById(R.id.rlUnPay);
        tvLogistics = findViewById(R.id.tvLogistics);

        ivIcon = findViewById(R.id.ivIcon);
        tvName = findViewById(R.id.tvName);
        tvTel = findViewById(R.id.tvTel);
        tvAddress = findViewById(R.id.tvAddress);
        scHuiYuan = findViewById(R.id.scHuiYuan);
        rlUnPayAddress = findViewById(R.id.rlUnPayAddress);
        rlAddress = findViewById(R.id.rlAddress);
        ivAdd = findViewById(R.id.ivAdd);
        addRl = findViewById(R.id.addRl);
        rlDetailDefault = findViewById(R.id.rlDetailDefault);
        rlDeductionAmount = findViewById(R.id.rlDeductionAmount);
        //logistics
        tvSendTime = findViewById(R.id.tvSendTime);
        rvLogistics = findViewById(R.id.rvLogistics);
        rlLog = findViewById(R.id.rlLog);
        tvShowMore = findViewById(R.id.tvShowMore);
        tvShipNum = findViewById(R.id.tvShipNum);
        tvCopyShipNum = findViewById(R.id.tvCopyShipNum);

        tvPayPriceToTAL = findViewById(R.id.tvPayPriceToTAL);
        tvPayJiaTingToTAL = findViewById(R.id.tvPayJiaTingToTAL);
        tvPayDanZJiaDay = findViewById(R.id.tvPayDanZJiaDay);
        tvHuiYuanAllRect = findViewById(R.id.tvHuiYuanAllRect);
        tvdeductionAmount = findViewById(R.id.tvdeductionAmount);
        tvPayPriceCurrency = findViewById(R.id.tvPayPriceCurrency);
        tvPayPriceDiscountDay = findViewById(R.id.tvPayPriceDiscountDay);
        tvPayPriceDiscount = findViewById(R.id.tvPayPriceDiscount);

        // Created before the first fetch so the success callback and the show-more handler can
        // clear and refill it.
        logisticsOutsList = new ArrayList<>();

        // The first fetch starts here; its success callback is what calls setDataView, so nothing
        // order-specific is drawn until the server replies.
        if (null != orderInfo) {
            getLogisticsInfor();
        }

    }

    /**
     * Redraws every order-dependent view from orderInfo and type. It is called after a fetch,
     * after a local cancel, and from calDealTime once the payment window has passed.
     */
    private void setDataView() {
        tips.clear();
        // Uses the application context so the image load is not tied to this activity's lifecycle.
        Glide.with(context.getApplicationContext()).load(orderInfo.getProductPicture())
                .placeholder(com.cyvalia.common.R.drawable.ic_default_img)
                .fitCenter()
                .into(tvOrderImg);
        if (orderInfo.getLabelsDictList() != null && orderInfo.getLabelsDictList().size() > 0) {
            for (OrderInfo.LabelsDictListBean bean : orderInfo.getLabelsDictList()) {
                tips.add(bean.getItemvalue());
            }
        }
        // 绘画书籍简介关键词
        keyWordTips.setAdapter(new TagAdapter<String>(tips) {
            @Override
            public View getView(FlowLayout parent, int position, String s) {
                TextView tv = (TextView) getLayoutInflater().inflate(R.layout.text_item,
                        keyWordTips, false);
                tv.setText(s);
                tv.setTextColor(context.getResources().getColor(com.cyvalia.common.R.color.white));
                if ((orderInfo.getLabelsDictList().get(position).getColour().startsWith("#"))
                        && orderInfo.getLabelsDictList().get(position).getColour().length() == 7) {
                    setViewBack(tv, Color.parseColor(orderInfo.getLabelsDictList().get(position).getColour()));
                } else {
                    setViewBack(tv, getResources().getColor(com.cyvalia.common.R.color.color_main));
                }
                return tv;
            }
        });
        // Category 1 prefixes the SKU with a paper (bookType 2) or electronic (bookType 1) label.
        // Any other bookType in category 1 leaves the previous SKU text in place.
        if (orderInfo.getCategoryId() == 1) {
            if (orderInfo.getBookType() == 2) {
                tvSkuName.setText(getString(com.cyvalia.common.R.string.order_list_book_paper) + "，" + orderInfo.getProductSkuName().trim());
            } else if (orderInfo.getBookType() == 1) {
                tvSkuName.setText(getString(com.cyvalia.common.R.string.order_list_book_electronic) + "，" + orderInfo.getProductSkuName().trim());
            }

        } else {
            tvSkuName.setText(orderInfo.getProductSkuName().trim());
        }

        tvBookName.setText(orderInfo.getProductName());
        tvOrderNum.setText(getString(com.cyvalia.common.R.string.order_list_order_code) + "：" + orderInfo.getOrderId());
        tvCreateT.setText(getString(com.cyvalia.common.R.string.order_detail_create_time) + orderInfo.getCreateDate());
        // Prices, channel and membership rows come first, then the status text; both read the type
        // that was current when setDataView was entered.
        setOrderDetail();
        setTypeColor();
        // A reload stops the running countdown before a new one starts.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        // Status 1 shows the countdown and both buttons and starts a new timer. Statuses 9 and 10
        // set labels but hide some buttons. Every other status hides the whole action row.
        if (type == 1) {
            tvTimeLess.setVisibility(View.VISIBLE);
            rlUnPay.setVisibility(View.VISIBLE);
            tvPayInto.setVisibility(View.VISIBLE);
            tvCancelOrder.setVisibility(View.VISIBLE);
            calDealTime(countDownTimer, orderInfo, tvTimeLess);
        } else if (type == 9) {  //待发货
            tvTimeLess.setVisibility(View.GONE);
            rlUnPay.setVisibility(View.VISIBLE);
            tvPayInto.setText(getString(com.cyvalia.common.R.string.order_list_notice_deliver));
            // For status 9 both buttons end up hidden, so only the row container stays visible.
            tvPayInto.setVisibility(View.GONE);
            tvCancelOrder.setText(getString(com.cyvalia.common.R.string.order_list_cancel_order));
            tvCancelOrder.setVisibility(View.GONE);
        } else if (type == 10) { //待收货
            tvTimeLess.setVisibility(View.GONE);
            rlUnPay.setVisibility(View.VISIBLE);
            // For status 10 only the confirm button remains visible; its click calls getSureOrder.
            tvPayInto.setText(getString(com.cyvalia.common.R.string.order_list_receive_confirm));
            tvCancelOrder.setText(getString(com.cyvalia.common.R.string.order_list_logistic_info));
            tvCancelOrder.setVisibility(View.GONE);

        } else {
            tvTimeLess.setVisibility(View.GONE);
            rlUnPay.setVisibility(View.GONE);
        }
        //纸质书展示地址
        if (orderInfo.getBookType() == 2) {
            setAddress();
        }

    }

    @Override
    public void initData() {

    }

    @Override
    public void initListener() {
        super.initListener();

        //查看更多物流信息
        tvShowMore.setOnClickListener(v -> {
            if (adapter != null) {
                // The list is cleared and the button hidden before the null check, so with no
                // stored logistics the user sees an empty list and a toast.
                logisticsOutsList.clear();
                tvShowMore.setVisibility(View.GONE);
                if (mLogistics == null) {
                    ToastLepUtils.showShort(context, getString(com.cyvalia.common.R.string.meoyouduoyuwuliu));
                    return;
                }
                //添加全部数据
                logisticsOutsList.addAll(mLogistics.getLogisticsOuts());
                initLogicAdapter();
            }
        });

        // The button's role depends on type at click time: pay for 1, confirm receipt for 10,
        // nothing for 9.
        tvPayInto.setOnClickListener(v -> {
            if (type == 1) {
                goPaypage();
            } else if (type == 9) {

            } else if (type == 10) {
                //收货确认
                getSureOrder();
            }
        });

        tvCancelOrder.setOnClickListener(v -> cancelDialog());

        // Appends "" so the order id is copied as a string whatever its numeric type.
        tvCopyOrderNum.setOnClickListener(v -> AppUtils.copyToClipboard(context, orderInfo.getOrderId() + ""));

        // Reads the tracking number from the last fetched record; the button is only made visible
        // when that number is non-empty.
        tvCopyShipNum.setOnClickListener(v -> AppUtils.copyToClipboard(context, mLogistics.getLogisticsNumOut().getKuaidiNumber() + ""));

        previewModifyHead.setOnClickListener(v -> finish());

    }

    /**
     * Confirms receipt. It posts {data:{orderId}} on top of the common token parameters to
     * SURE_MY_ORDER, and on success refetches so that status and buttons come from the server.
     */
    private void getSureOrder() {
        showLoading();
        try {
            // The common parameter object is fetched first, then the order id is nested under
            // "data".
            obj = StringTUtils.OuterParametersTokenData(context);
            dataObj = new JSONObject();
            dataObj.put("orderId", orderInfo.getOrderId());

            obj.put("data", dataObj);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // onRequsetResultUI is where the loading indicator opened above is closed.
        commonRequest.upLoadData(obj.toString(), lelConsts.SURE_MY_ORDER, "", new lelCommonRequestCallback<String>() {
            @Override
            public void onRequsetResultUI() {
                hideLoading();
            }

            @Override
            public void onSuccess(String response) throws JSONException {
                // Sets the shared REGET_LIST flag so code reading that preference can tell that
                // the order has changed.
                SharedPrefStuUtils.getInstance(context).putBoolean("REGET_LIST", true);
                getLogisticsInfor();
            }

            @Override
            public void onError(String response) {
                StringTUtils.requestBackLogShow(context, response);
            }


            @Override
            public void onFailures(Exception e) {
            }
        });
    }

    /**
     * Opens the payment web page. It reads the stored student token, encodes it with Des3Util, and
     * builds the page URL from HTMLWEB_BUSYINFO, the token, the common HTML parameters and the
     * orderId.
     */
    private void goPaypage() {
        preferences = context.getSharedPreferences("StudentUser", Context.MODE_PRIVATE);
        tokenStr = preferences.getString("studentToken_v2", "");
        source = "ANDROID";
        appVersion = APKVersionCodeUtils.getVerName(context);
        try {
            if (TextUtils.isEmpty(tokenStr)) {
                // With no stored token, the URL carries an empty token value.
                token = "";
            } else {
                token = Des3Util.encode(tokenStr);
                // Removes any spaces the encoded token contains before it is placed in the query
                // string.
                token = token.replaceAll(" ", "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Example shape: HTMLWEB_BUSYINFO + "?token=<encoded>&<common params>&orderId=123". If
        // encoding throws, the token field keeps whatever value it already had.
        String PAGEURL = lelConsts.HTMLWEB_BUSYINFO + "?token=" + token + "&" + lelConsts.HtmlComParam(context) + "&orderId=" + orderInfo.getOrderId();
        // Paper-book orders (bookType 2) also pass FROM = "MyOrderListActivity"; otherwise the two
        // routes are identical.
        if (orderInfo.getBookType() == 2) {
            ARouter.getInstance().build(
                    ARouterCommonKt.startPayDetailActivity(ConfigApplication.instance))
                    .withString("url", PAGEURL)
                    .withString("FROM", "MyOrderListActivity")
                    .withBoolean("FromLibraryFragment", false)
                    .navigation();
        } else {
            ARouter.getInstance().build(
                    ARouterCommonKt.startPayDetailActivity(ConfigApplication.instance))
                    .withString("url", PAGEURL)
                    .withBoolean("FromLibraryFragment", false)
                    .navigation();
        }
        // Set as soon as navigation is started, without waiting for any payment result.
        SharedPrefStuUtils.getInstance(OrderDetailActivity.this).putBoolean("REGET_LIST", true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Skips the fetch when one is already under way or succeeded since the last onStop; this
        // avoids a duplicate request right after initView.
        if (orderInfo != null) {
            if (!hasGetOrder)
                getLogisticsInfor();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Forces a fresh fetch on the next onResume, so returning from the payment page or the
        // address picker reloads the order.
        hasGetOrder = false;
    }

    /**
     * Loads the logistics record for the order. The record also carries the current order, which
     * replaces orderInfo and type, and the screen is then redrawn.
     */
    private void getLogisticsInfor() {
        // Resets the tracking number row to "-" and hides its copy button until a reply shows a
        // number.
        tvCopyShipNum.setVisibility(View.GONE);
        tvShipNum.setText(getString(com.cyvalia.common.R.string.order_detail_logistic_code) + "-");
        showLoading();
        // Set before the request so an onResume while it is running does not start another one.
        hasGetOrder = true;
        try {
            obj = StringTUtils.OuterParametersTokenData(context);
            dataObj = new JSONObject();
            dataObj.put("orderId", orderInfo.getOrderId());

            obj.put("data", dataObj);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        commonRequest.upLoadData(obj.toString(), lelConsts.GET_LOGISTICSINFOR, "", new lelCommonRequestCallback<Logistics>() {
            @Override
            public void onRequsetResultUI() {
                hideLoading();
            }

            @Override
            public void onSuccess(Logistics response) throws JSONException {
                //物流信息,list
                if (response != null) {
                    mLogistics = response;
                    logisticsOutsList.clear();
                    // From here on the server's order object is used, so later actions and the
                    // countdown read the refreshed data.
                    orderInfo = response.getOrderOut();
                    // type follows the server's status too.
                    type = orderInfo.getOrderStatus();
                    // Send time, tracking number and the logistics list are only filled in when a
                    // tracking number exists; otherwise the reset values from the start of this
                    // method remain.
                    if (response.getLogisticsNumOut() != null && !TextUtils.isEmpty(response.getLogisticsNumOut().getKuaidiNumber())) {

                        //物流单号，和时间
                        if (response.getLogisticsNumOut() != null) {
                            if (!TextUtils.isEmpty(response.getLogisticsNumOut().getKuaidiNumber())) {
                                tvSendTime.setText(getString(com.cyvalia.common.R.string.order_detail_delivery_time) + response.getLogisticsNumOut().getCreateTime());
                            } else {
                                tvSendTime.setText(getString(com.cyvalia.common.R.string.order_detail_delivery_time) + "-");
                            }
                            if (!TextUtils.isEmpty(response.getLogisticsNumOut().getKuaidiNumber())) {
                                tvCopyShipNum.setVisibility(View.VISIBLE);
                                tvShipNum.setText(getString(com.cyvalia.common.R.string.order_detail_logistic_code) + response.getLogisticsNumOut().getKuaidiNumber());
                            }
                        }

                        if (response.getLogisticsOuts() != null && response.getLogisticsOuts().size() > 0) {
                            //初始化物流数据
                            //超过2条 只保留2条 并显示更多
                            if (response.getLogisticsOuts().size() > 2) {
                                logisticsOutsList.add(response.getLogisticsOuts().get(0));
                                logisticsOutsList.add(response.getLogisticsOuts().get(1));
                                tvShowMore.setVisibility(View.VISIBLE);
                            } else {
                                logisticsOutsList.addAll(response.getLogisticsOuts());
                            }
                            initLogicAdapter();
                        }
                    }
                    // Runs whenever the response is non-null, with or without logistics data; a
                    // null response leaves the screen as it was.
                    setDataView();
                }
            }

            @Override
            public void onFailures(Exception e) {
                // Clearing the flag lets the next onResume retry the fetch.
                hasGetOrder = false;
            }

            @Override
            public void onError(String response) {
                hasGetOrder = false;
                StringTUtils.requestBackLogShow(context, response);
            }
        });
    }

    /**
     * Builds a new vertical adapter over logisticsOutsList each time. Nested scrolling and focus
     * are turned off so the list scrolls with the page instead of on its own.
     */
    private void initLogicAdapter() {
        LinearLayoutManager helps = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        rvLogistics.setLayoutManager(helps);
        rvLogistics.setFocusable(false);
        rvLogistics.setNestedScrollingEnabled(false);
        rvLogistics.setHasFixedSize(true);
        adapter =
                new LogisticsInfoAdapter(context, R.layout.item_logistics, logisticsOutsList);
        rvLogistics.setAdapter(adapter);
    }


    /**
     * Cancels the given order on the server. Success is applied locally by setting status 2 and
     * redrawing, without a refetch.
     */
    private void cancelOrder(OrderInfo orderInfo) {
        showLoading();
        try {
            obj = StringTUtils.OuterParametersTokenData(context);
            dataObj = new JSONObject();
            dataObj.put("orderId", orderInfo.getOrderId());

            obj.put("data", dataObj);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        commonRequest.upLoadData(obj.toString(), lelConsts.CANCEL_MY_ORDER, "", new lelCommonRequestCallback<String>() {
            @Override
            public void onRequsetResultUI() {
                hideLoading();
            }

            @Override
            public void onSuccess(String response) {
                SharedPrefStuUtils.getInstance(context).putBoolean("REGET_LIST", true);
                //取消订单 刷新条目
                orderInfo.setOrderStatus(2);
                type = 2;
                setDataView();
            }

            @Override
            public void onError(String response) {
                StringTUtils.requestBackLogShow(context, response);
            }

            @Override
            public void onFailures(Exception e) {
            }
        });
    }


    @Override
    protected void onDestroy() {
        // Timers are cancelled so none keeps ticking and writing to views after the activity is
        // gone.
        super.onDestroy();
        //取消订单倒计时
        cancelAllTimers();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }


    /**
     * 取消订单提示
     */
    private void cancelDialog() {
        // Cancellation only runs after a positive choice and when an order is loaded; the dialog
        // is dismissed either way.
        CommomDialogText dialog = new CommomDialogText(context, com.cyvalia.common.R.style.dialog, getString(R.string.order_list_dialog_content), (dialog1, confirm) -> {
            if (confirm && orderInfo != null) {
                cancelOrder(orderInfo);
            }
            dialog1.dismiss();
        });
        dialog.setNegativeButton(getString(R.string.order_list_dialog_neg));
        dialog.setPositiveButton(getString(R.string.order_list_dialog_pos));
        dialog.show();
    }

    /**
     * Stops every non-null timer held in the sparse array, walking it by index and looking each
     * one up by its key.
     */
    private void cancelAllTimers() {
        if (countDownCounters == null) {
            return;
        }
        int size = countDownCounters.size();
        for (int i = 0; i < size; i++) {
            CountDownTimer cdt = countDownCounters.get(countDownCounters.keyAt(i));
            if (cdt != null) {
                cdt.cancel();
            }
        }
    }

    /**
     * Maps status codes 1 to 11 to their status strings; any other code leaves the "-" set at the
     * start.
     */
    private void setTypeColor() {
        tvOrderStatu.setText("-");
        switch (type) {
            case 1:
                tvOrderStatu.setText(getString(com.cyvalia.common.R.string.order_list_type_wait));
                break;
            case 2:
                tvOrderStatu.setText(getString(com.cyvalia.common.R.string.order_list_type_cancel));
                break;
            case 3:
                tvOrderStatu.setText(getString(com.cyvalia.common.R.string.order_list_type_close));
                break;
            case 4:
                tvOrderStatu.setText(getString(com.cyvalia.common.R.string.order_list_type_uncreate));
                break;
            case 5:
                tvOrderStatu.setText(getString(com.cyvalia.common.R.string.order_list_type_end));
                break;
            case 6:
                tvOrderStatu.setText(getString(com.cyvalia.common.R.string.order_list_type_unconfirm));
                break;
            case 7:
                tvOrderStatu.setText(getString(com.cyvalia.common.R.string.order_list_type_expire));
                break;
            case 8:
                tvOrderStatu.setText(getString(com.cyvalia.common.R.string.order_list_type_uikuan));
                break;
            case 9:
                tvOrderStatu.setText(getString(com.cyvalia.common.R.string.order_list_type_unreceive));
                break;
            case 10:
                tvOrderStatu.setText(getString(com.cyvalia.common.R.string.order_list_type_deliver));
                break;
            case 11:
                tvOrderStatu.setText(getString(com.cyvalia.common.R.string.order_list_type_receive_confirm));
                break;
        }
    }

    /**
     * Fills in the pay time, channel, membership and price breakdown rows from orderInfo; an empty
     * pay date shows "-".
     */
    private void setOrderDetail() {
        tvPayTime.setText(getString(com.cyvalia.common.R.string.order_detail_pay_time) + (!TextUtils.isEmpty(orderInfo.getPayDate()) ? orderInfo.getPayDate() : "-"));

        // Each known channel code selects one string resource, and codes 19 and 21001 share the
        // same label.
        if (orderInfo.getPayChannel() == 3) {
            payChannel = getString(com.cyvalia.common.R.string.payment_ali);
        } else if (orderInfo.getPayChannel() == 6) {
            payChannel = getString(com.cyvalia.common.R.string.payment_wechat);
        } else if (orderInfo.getPayChannel() == 13) {
            payChannel = getString(com.cyvalia.common.R.string.payment_alihk);
        } else if (orderInfo.getPayChannel() == 14) {
            payChannel = getString(com.cyvalia.common.R.string.payment_wechathk);
        } else if (orderInfo.getPayChannel() == 15) {
            payChannel = getString(com.cyvalia.common.R.string.payment_upop);
        } else if (orderInfo.getPayChannel() == 16) {
            payChannel = getString(com.cyvalia.common.R.string.payment_fps);
        } else if (orderInfo.getPayChannel() == 17) {
            payChannel = getString(com.cyvalia.common.R.string.payment_octo);
        } else if (orderInfo.getPayChannel() == 18) {
            payChannel = getString(com.cyvalia.common.R.string.payment_master);
        } else if (orderInfo.getPayChannel() == 19 || orderInfo.getPayChannel() == 21001) {
            payChannel = getString(com.cyvalia.common.R.string.payment_visa);
        } else if (orderInfo.getPayChannel() == 20) {
            payChannel = getString(com.cyvalia.common.R.string.payment_payme);
        } else if (orderInfo.getPayChannel() == 21) {
            payChannel = getString(com.cyvalia.common.R.string.cybersource);
        } else if (orderInfo.getPayChannel() == 22) {
            payChannel = getString(com.cyvalia.common.R.string.payment_wechat_pay);
        } else if (orderInfo.getPayChannel() == 23) {
            payChannel = getString(com.cyvalia.common.R.string.payment_ali_pay);
        } else if (orderInfo.getPayChannel() == 24) {
            payChannel = getString(com.cyvalia.common.R.string.payment_ios);
        } else if (orderInfo.getPayChannel() == 21002) {
            payChannel = getString(com.cyvalia.common.R.string.mastercard);
        } else if (orderInfo.getPayChannel() == 21003) {
            payChannel = getString(com.cyvalia.common.R.string.american_express);
        } else if (orderInfo.getPayChannel() == 21004) {
            payChannel = getString(com.cyvalia.common.R.string.discover);
        } else if (orderInfo.getPayChannel() == 21005) {
            payChannel = getString(com.cyvalia.common.R.string.diners_club);
        } else if (orderInfo.getPayChannel() == 21006) {
            payChannel = getString(com.cyvalia.common.R.string.carte_blanche);
        } else if (orderInfo.getPayChannel() == 21007) {
            payChannel = getString(com.cyvalia.common.R.string.jcb);
        } else if (orderInfo.getPayChannel() == 21014) {
            payChannel = getString(com.cyvalia.common.R.string.neroute);
        } else if (orderInfo.getPayChannel() == 21021) {
            payChannel = getString(com.cyvalia.common.R.string.jal);
        } else if (orderInfo.getPayChannel() == 21024) {
            payChannel = getString(com.cyvalia.common.R.string.maestro_uk_domestic);
        } else if (orderInfo.getPayChannel() == 21031) {
            payChannel = getString(com.cyvalia.common.R.string.delta);
        } else if (orderInfo.getPayChannel() == 21033) {
            payChannel = getString(com.cyvalia.common.R.string.visa_electron);
        } else if (orderInfo.getPayChannel() == 21034) {
            payChannel = getString(com.cyvalia.common.R.string.dankort);
        } else if (orderInfo.getPayChannel() == 21036) {
            payChannel = getString(com.cyvalia.common.R.string.cartes_bancaires);
        } else if (orderInfo.getPayChannel() == 21037) {
            payChannel = getString(com.cyvalia.common.R.string.carta_si);
        } else if (orderInfo.getPayChannel() == 21042) {
            payChannel = getString(com.cyvalia.common.R.string.maestro_international);
        } else if (orderInfo.getPayChannel() == 21043) {
            payChannel = getString(com.cyvalia.common.R.string.ge_money_uk_card);
        } else if (orderInfo.getPayChannel() == 21050) {
            payChannel = getString(com.cyvalia.common.R.string.hipercard);
        } else if (orderInfo.getPayChannel() == 21054) {
            payChannel = getString(com.cyvalia.common.R.string.elo);
        } else if (orderInfo.getPayChannel() == 21055) {
            payChannel = getString(com.cyvalia.common.R.string.private_label);
        }


        //显示会员信息
        if (orderInfo.getMemberType() == 3) {
            scHuiYuan.setVisibility(View.VISIBLE);
            rlDeductionAmount.setVisibility(View.VISIBLE);
            tvPayJiaTingToTAL.setText("+" + orderInfo.getValidDays() + getString(com.cyvalia.common.R.string.day));
            tvPayDanZJiaDay.setText("+" + orderInfo.getChangeDays() + getString(com.cyvalia.common.R.string.day));
            tvHuiYuanAllRect.setText((orderInfo.getChangeDays() + orderInfo.getValidDays()) + getString(com.cyvalia.common.R.string.day));
            // Deduction format example: currency "HKD" with amount 10 gives "- HKD 10".
            tvdeductionAmount.setText("- " + orderInfo.getCurrency() + " " + orderInfo.getDeductionAmount());
        }

        tvPayChannel.setText(getString(com.cyvalia.common.R.string.order_detail_pay_channel) + payChannel);
        tvPriceRect.setText(orderInfo.getCurrency() + " " + orderInfo.getOrderPrice());
        // A missing preferential amount is shown as 0, so the row reads, for example, "- HKD 0".
        String zhM = TextUtils.isEmpty(orderInfo.getProductPreferentialAmount()) ? "0" : orderInfo.getProductPreferentialAmount();
        if (TextUtils.isEmpty(orderInfo.getDdtAmount())) {
            tvPayPriceCurrency.setText("- " + orderInfo.getCurrency() + " 0");
        } else {
            tvPayPriceCurrency.setText("- " + orderInfo.getCurrency() + " " + orderInfo.getDdtAmount());
        }
        tvPayPriceDiscount.setText("- " + orderInfo.getCurrency() + " " + zhM);
        if (TextUtils.isEmpty(orderInfo.getDailyDiscount())) {
            tvPayPriceDiscountDay.setText("- " + orderInfo.getCurrency() + " 0");
        } else {
            tvPayPriceDiscountDay.setText("- " + orderInfo.getCurrency() + " " + orderInfo.getDailyDiscount());
        }
        // An empty original price and "0.00" are both shown as "<currency> 0"; any other string is
        // shown as given.
        if (TextUtils.isEmpty(orderInfo.getOriginalPrice()) || orderInfo.getOriginalPrice().equals("0.00")) {
            tvPayPriceToTAL.setText(orderInfo.getCurrency() + " 0");
        } else {
            tvPayPriceToTAL.setText(orderInfo.getCurrency() + " " + orderInfo.getOriginalPrice());
        }
    }


    /**
     * Shows the receiver's name, masked phone and address when a name exists. With no name, a
     * status-1 order shows the add-address prompt and any other status hides the section.
     */
    private void setAddress() {
        if (!TextUtils.isEmpty(orderInfo.getReceiverName())) {
            tvName.setText(orderInfo.getReceiverName());
            // Spaces are inserted after the 3rd and 7th digits. For "12345678901" this gives "123
            // 4567 8901", and the mask then yields "123 " + "**** *" + "901".
            StringBuilder sb = new StringBuilder(orderInfo.getReceiverPhone());
            sb.insert(3, " ");
            sb.insert(8, " ");
            String tStr = sb.toString();
            // 隐藏手机号中间几位
            String receiverPhone = tStr.substring(0, 4) + "**** *" + tStr.substring(10);
            tvTel.setText(receiverPhone);
            tvAddress.setText(orderInfo.getProvince() + " " + orderInfo.getCity() + " " + orderInfo.getArea() + " " + orderInfo.getDetailAddress());

            rlUnPayAddress.setVisibility(View.VISIBLE);
            rlAddress.setVisibility(View.VISIBLE);
            addRl.setVisibility(View.GONE);
        } else if (TextUtils.isEmpty(orderInfo.getReceiverName()) && orderInfo.getOrderStatus() == 1) {
            rlUnPayAddress.setVisibility(View.VISIBLE);
            rlAddress.setVisibility(View.GONE);
            addRl.setVisibility(View.VISIBLE);

        } else {
            rlUnPayAddress.setVisibility(View.GONE);
        }
        //待支付的订单才可修改地址
        if (orderInfo.getOrderStatus() == 1) {
            rlDetailDefault.setOnClickListener(v -> ARouter.getInstance().build("/user/MyHarvestAddressActivity")
                    .withString("orderId", orderInfo.getOrderId() + "")
                    .navigation(this, REQ_ORDER_DETAIL));
        }

    }

    /**
     * Starts the 30-minute payment countdown, measured from the creation date. Once the window is
     * used up, it marks the order cancelled and redraws.
     */
    private void calDealTime(CountDownTimer countDownTimer, OrderInfo orderInfo, TextView tvTimeLess) {
        try {
            // 30*60*1000 is 1,800,000 ms. If getTimeDiff returns 600,000 for the creation date,
            // leftTime is 1,200,000, and the timer runs for that long.
            long leftTime = (30 * 60 * 1000) - TimeUtils.getTimeDiff(orderInfo.getCreateDate());
            if (leftTime > 0) {
                countDownTimer = new CountDownTimer(leftTime, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        try {
                            // Each tick recomputes the gap from the creation date instead of using
                            // millisUntilFinished, so the text follows the clock.
                            String gapTime = AppUtils.getGapTime((30 * 60 * 1000) - TimeUtils.getTimeDiff(orderInfo.getCreateDate()));
                            tvTimeLess.setText(gapTime + getString(com.cyvalia.common.R.string.order_list_count_down_suffix));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFinish() {
                        ToastLepUtils.showShort(context, getString(com.cyvalia.common.R.string.study_center_count_end));
                    }
                };
                countDownTimer.start();
                // Kept so that a reload and onDestroy cancel it.
                this.countDownTimer = countDownTimer;
            } else {
                // Changing type to 2 makes the redraw skip the type-1 branch, so it does not come
                // back here; the status reads as cancelled on screen only.
                type = 2;//显示已取消
                setDataView();
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }

    }

    /**
     * Gives a tag a solid rectangle background with a 2-pixel corner radius; gradient type 0 is
     * the linear type, and with a single colour it fills evenly.
     */
    private void setViewBack(TextView view, int colorInt) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setGradientType(0);
        gradientDrawable.setCornerRadius(2f);
        gradientDrawable.setColor(colorInt);
        view.setBackground(gradientDrawable);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only accepts a picker result carrying request code 2, result code 1 and non-null data.
        if (requestCode == REQ_ORDER_DETAIL && resultCode == 1 && data != null) {
            AddressInfo addressInfo = (AddressInfo) data.getSerializableExtra("addressInfo");
            //刷新地址
            orderInfo.setReceiverName(addressInfo.getReceiverName());
            orderInfo.setReceiverPhone(addressInfo.getReceiverPhone());
            orderInfo.setProvince(addressInfo.getProvince());
            orderInfo.setCity(addressInfo.getCity());
            orderInfo.setArea(addressInfo.getArea());
            orderInfo.setDetailAddress(addressInfo.getDetailAddress());
            setAddress();
        }
    }
}
