/*
 * Shows one notice's title, publisher, release time, text and images, and marks the notice read on
 * the server. initView finds the views, then initactivity reads the intent and SharedPreferences,
 * sends the read request and fills the views through showNoticeDetail, and only then setListener
 * attaches the click handlers. The notice comes from either a "NoticeStu" or a "NoticeItemClass"
 * extra; the first one present wins. One image shows in a single ImageView and any other count in
 * a grid, and tapping either opens ImageDetailActivity on the full image list.
 */
package com.cyvalia.user.activity.notice;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.cyvalia.api.entity.classbean.CorporationInfo;
import com.cyvalia.api.entity.notice.NoticeForSchOut;
import com.cyvalia.api.entity.notice.NoticeItem;
import com.cyvalia.common.adapter.NoticeListGridViewAdapter;
import com.cyvalia.common.lepRequest.common.lelConsts;
import com.cyvalia.common.lepRequest.request.lelCommonRequest;
import com.cyvalia.common.lepRequest.request.lelCommonRequestCallback;
import com.cyvalia.common.mvp.BaseActivity;
import com.cyvalia.common.util.StringTUtils;
import com.cyvalia.common.util.display.DisplayUtil;
import com.cyvalia.common.view.gridview.MyGridView;
import com.cyvalia.user.R;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;

public class NoticeDetailActivity extends BaseActivity {

    ImageView ivNoticeBack;
    TextView tvNoticeDetailTitle;
    TextView tvNoticeDetailTime;
    TextView tvNoticeDetailContent;
    TextView tvCreater;
    ImageView ivNoticeOnePicture;
    MyGridView gvNoticeDetailImgs;

    private lelCommonRequest request;
    private CorporationInfo corporationInfo;
    private SharedPreferences preferences;
    private NoticeForSchOut noticeStu;
    private Context context;
    /**
     * Result code sent back from both exit paths (hardware back and the back icon), so the calling
     * screen gets the same code either way.
     */
    private int RESULT_NOTICE = 4;

    @Override
    public int onBindLayout() {
        return R.layout.activity_notice_detail;
    }

    @Override
    public void initView() {
        context = this;
        // Views must be bound before initactivity, because initactivity can call showNoticeDetail,
        // which writes into them at once.
        ivNoticeBack = (ImageView) findViewById(R.id.ivNoticeBack);
        tvNoticeDetailTitle = (TextView) findViewById(R.id.tvNoticeDetailTitle);
        tvNoticeDetailTime = (TextView) findViewById(R.id.tvNoticeDetailTime);
        tvNoticeDetailContent = (TextView) findViewById(R.id.tvNoticeDetailContent);
        ivNoticeOnePicture = (ImageView) findViewById(R.id.ivNoticeOnePicture);
        gvNoticeDetailImgs = (MyGridView) findViewById(R.id.gvNoticeDetailImgs);
        tvCreater = (TextView) findViewById(R.id.tvCreater);
        initactivity();
        setListener();
    }

    /**
     * @Description: 覆写-点击手机返回按钮
     */
    @Override
    public void onBackPressed() {
        setResult(RESULT_NOTICE);
        this.finish();
    }

    private void setListener() {
        ivNoticeBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_NOTICE);
                NoticeDetailActivity.this.finish();
            }
        });

        // originalImagePath stays null until showNoticeDetail sees a non-empty image URL, so taps
        // before that, or on a notice without images, are ignored; a single picture always opens
        // at index 0.
        ivNoticeOnePicture.setOnClickListener(v -> {
            if (originalImagePath == null)
                return;
            Intent imagePagerIntent = new Intent(this, ImageDetailActivity.class);
            imagePagerIntent.putExtra("pictures", (Serializable) originalImagePath);
            imagePagerIntent.putExtra("index", 0);
            startActivity(imagePagerIntent);

        });
    }

    /**
     * The default of 1 is always overwritten in initactivity, and becomes 0 when the caller passes
     * no "rangeType" extra; 0 stops the read request for a "NoticeStu" notice.
     */
    private int rangeType = 1;

    private void initactivity() {
        Intent intent = getIntent();
        preferences = getSharedPreferences("StudentUser", MODE_PRIVATE);
        intent.getStringExtra("NoticeDetailItem");
        rangeType = intent.getIntExtra("rangeType", 0);
        // The cached corporation info may be null; setReadItem then sends a null corporationGuid.
        corporationInfo = (CorporationInfo) StringTUtils.getCachePrf("corporationInformation", preferences);
        noticeStu = (NoticeForSchOut) intent.getSerializableExtra("NoticeStu");
        // 请求请求对象实例化
        request = lelCommonRequest.getInstance();
        //标记已读
        if (noticeStu != null &&
                noticeStu.getIsRead() == 0 && rangeType != 0) {
            setReadItem(noticeStu.getNoticeId());
        }

        if (noticeStu != null) {
            // The NoticeForSchOut is copied field by field into a NoticeItem so one renderer
            // serves both extras; its noticeId and isRead are not copied, and the early return
            // skips the "NoticeItemClass" path.
            NoticeItem itemclass = new NoticeItem();
            itemclass.setImageSmallUrl(noticeStu.getImageSmallUrl());
            itemclass.setImageUrl(noticeStu.getImageUrl());
            itemclass.setNoticeContent(noticeStu.getNoticeContent());
            itemclass.setNoticeTitle(noticeStu.getNoticeTitle());
            itemclass.setOperatorName(noticeStu.getOperatorName());
            itemclass.setReleaseTime(noticeStu.getReleaseTime());
            showNoticeDetail(itemclass);
            return;
        }
        NoticeItem itemclass = (NoticeItem) intent.getSerializableExtra("NoticeItemClass");
        if (itemclass == null) return;
        showNoticeDetail(itemclass);
        // For a "NoticeItemClass" notice, one already read (isRead 1) is left alone; otherwise the
        // request goes out only if isReadSeted() is true.
        if (itemclass.getIsRead() == 1) {
            return;
        }
        //标记已读
        if (itemclass.isReadSeted())
            setReadItem(itemclass.getNoticeId());
    }

    /**
     * 消息阅读标记
     *
     * @param noticeId
     */
    private void setReadItem(String noticeId) {
        try {
            // The token-bearing base object from OuterParametersToken gets the notice fields
            // nested under "data", and the whole object is sent as a string to
            // GET_NOTICEITEM_HAVEREAD.
            JSONObject jsonObject = StringTUtils.OuterParametersToken(NoticeDetailActivity.this);
            JSONObject jsonObject_data = new JSONObject();
            if (corporationInfo == null) {
                jsonObject_data.put("corporationGuid", null);
            } else {
                jsonObject_data.put("corporationGuid", corporationInfo.getCorporationGuid());
            }
            jsonObject_data.put("noticeId", noticeId);
            jsonObject_data.put("rangeType", rangeType);
            jsonObject.put("data", jsonObject_data);
            // 进行网络请求
            showLoading();
            request.upLoadData(jsonObject.toString(), lelConsts.GET_NOTICEITEM_HAVEREAD, new lelCommonRequestCallback<JSONObject>() {
                @Override
                public void onSuccess(JSONObject jsonObject) throws JSONException {

                }

                @Override
                public void onFailures(Exception e) {
                    // A transport failure shows a fixed timeout message, while onError shows the
                    // message the request layer returns.
                    StringTUtils.requestBackLogShow(NoticeDetailActivity.this, "请求超时");
                }

                @Override
                public void onError(String msg) {
                    StringTUtils.requestBackLogShow(NoticeDetailActivity.this, msg);
                }

                @Override
                public void onRequsetResultUI() {
                    hideLoading();
                }
            }, "Common");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取详情
     */
    private void getNoticeDetails(String noticeId) {
        try {
            // Posts only the noticeId to GET_NOTICEDETAIL; the "noticeForStuDetailedOut" key names
            // the part of the reply parsed into a NoticeItem, and a null result leaves the current
            // display unchanged.
            JSONObject jsonObject = StringTUtils.OuterParametersToken(context);
            JSONObject jsonObject_data = new JSONObject();
            jsonObject_data.put("noticeId", noticeId);
            jsonObject.put("data", jsonObject_data);
            // 进行网络请求
            request.upLoadData(jsonObject.toString(), lelConsts.GET_NOTICEDETAIL, "noticeForStuDetailedOut", new lelCommonRequestCallback<NoticeItem>() {
                @Override
                public void onSuccess(NoticeItem data) throws JSONException {
                    if (data != null) {
                        showNoticeDetail(data);
                    }
                }

                @Override
                public void onFailures(Exception e) {
                    StringTUtils.requestBackLogShow(context, "请求超时");
                }

                @Override
                public void onError(String msg) {
                    StringTUtils.requestBackLogShow(context, msg);
                }

                @Override
                public void onRequsetResultUI() {
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * urlList feeds the grid adapter and originalImagePath is what the image viewer receives; both
     * come from the same imageUrl string.
     */
    private NoticeListGridViewAdapter adapter;
    private List<String> urlList;
    private List<String> originalImagePath;

    /**
     * Each text field is always set, and a blank value becomes two spaces, so a repeat call
     * overwrites whatever an earlier call displayed.
     */
    private void showNoticeDetail(NoticeItem data) {
        String noticeTitle = data.getNoticeTitle();
        if (!TextUtils.isEmpty(noticeTitle)) {
            tvNoticeDetailTitle.setText(noticeTitle);
        } else {
            tvNoticeDetailTitle.setText("  ");
        }
        String releaseTime = data.getReleaseTime();
        String operatorName = data.getOperatorName();
        if (!TextUtils.isEmpty(operatorName)) {
            tvCreater.setText(getString(R.string.notice_publisher) + operatorName);
        } else {
            tvCreater.setText("  ");
        }
        if (!TextUtils.isEmpty(releaseTime)) {
            tvNoticeDetailTime.setText(releaseTime);
        } else {
            tvNoticeDetailTime.setText("  ");
        }
        String noticeContent = data.getNoticeContent();
        if (!TextUtils.isEmpty(noticeContent)) {
            tvNoticeDetailContent.setText(noticeContent);
        } else {
            tvNoticeDetailContent.setText("  ");
        }
        String imageUrl = data.getImageUrl();
        if (!TextUtils.isEmpty(imageUrl)) {
            urlList = StringTUtils.urlList(imageUrl);
            // A second urlList call builds the viewer's list separately from the grid's list.
            originalImagePath = StringTUtils.urlList(data.getImageUrl());
            // Exactly one image uses the full-width ImageView; any other count, including an empty
            // list from a non-empty string, goes to the grid.
            if (urlList.size() == 1) {
                gvNoticeDetailImgs.setVisibility(View.GONE);
                ivNoticeOnePicture.setVisibility(View.VISIBLE);
                Glide.with(this).load(urlList.get(0)).fitCenter().into(ivNoticeOnePicture);
            } else {
                gvNoticeDetailImgs.setVisibility(View.VISIBLE);
                ivNoticeOnePicture.setVisibility(View.GONE);
                int screenWidth = StringTUtils.getScreenWidth(context);
                int pictureDem;
                // Two or four images get a 2-column grid and anything else 3 columns. The cell
                // size is the screen width minus 32dp, split across the columns: with a 1080px
                // screen and 32dp at 96px, 2 columns give (1080-96)/2 = 492px and 3 columns give
                // 328px.
                if (urlList.size() == 4 | urlList.size() == 2) {
                    gvNoticeDetailImgs.setNumColumns(2);
                    gvNoticeDetailImgs.setHorizontalSpacing(DisplayUtil.dip2px(10));
                    gvNoticeDetailImgs.setVerticalSpacing(DisplayUtil.dip2px(10));
                    pictureDem = (screenWidth - DisplayUtil.dip2px(32)) / 2;
                } else {
                    gvNoticeDetailImgs.setNumColumns(3);
                    pictureDem = (screenWidth - DisplayUtil.dip2px(32)) / 3;
                }
                // The adapter is created once and reused, so a later call swaps in the new URLs
                // and cell size instead of replacing the grid's adapter.
                if (adapter == null) {
                    adapter = new NoticeListGridViewAdapter(urlList, NoticeDetailActivity.this, pictureDem);
                    gvNoticeDetailImgs.setAdapter(adapter);
                } else {
                    adapter.setData(urlList, pictureDem);
                    adapter.notifyDataSetChanged();
                }
                // The listener is set again on every render; it opens the viewer on the full
                // originalImagePath at the tapped position.
                adapter.setHomeGridItemOnClickListener(position -> {
                    Intent imagePagerIntent = new Intent(NoticeDetailActivity.this, ImageDetailActivity.class);
                    imagePagerIntent.putExtra("pictures", (Serializable) originalImagePath);
                    imagePagerIntent.putExtra("index", position);
                    startActivity(imagePagerIntent);

                });
            }
        }
    }

    @Override
    public void initData() {

    }

}
