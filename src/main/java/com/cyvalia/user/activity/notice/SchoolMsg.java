/*
 * Shows a paged list of school notices for one corporation and lets the user mark them read.
 * initView reads a cached CorporationInfo from the "StudentUser" preferences, settles the guid (an
 * intent extra wins), wires listeners and calls getNotice. getNotice posts a page request and
 * merges the parsed result into noticeList, which the adapter shows. Pull-to-refresh, load-more
 * and the failure callbacks move noticePages between requests. The all-read button posts its own
 * request and flags every loaded item locally. Tapping a row marks it read and opens an HTML or a
 * detail screen.
 */
package com.cyvalia.user.activity.notice;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.cyvalia.api.entity.classbean.CorporationInfo;
import com.cyvalia.api.entity.notice.NoticeForSchOut;
import com.cyvalia.api.entity.notice.NoticeForSchOutList;
import com.cyvalia.common.lepRequest.common.lelConsts;
import com.cyvalia.common.lepRequest.request.lelCommonRequest;
import com.cyvalia.common.lepRequest.request.lelCommonRequestCallback;
import com.cyvalia.common.mvp.BaseActivity;
import com.cyvalia.common.util.StringTUtils;
import com.cyvalia.user.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class SchoolMsg extends BaseActivity {
    ImageView previewModifyHead;

    TextView templateName;
    RecyclerView rvMyNotice;
    SwipeRefreshLayout swipeLayoutNotice;
    TextView tvAllHaveRead;

    RelativeLayout noContentShow;

    private NoticeAdapter adapter;
    private SharedPreferences preferences;
    private CorporationInfo corporationInfo;
    private lelCommonRequest commonRequest;

    /**
     * Holds the last parsed page response; it is replaced on each successful getNotice.
     */
    private NoticeForSchOutList noticeForSchOutList;
    /**
     * Accumulates every loaded page. It is created in setListener, so setListener must run before
     * getNotice, whose success path appends to it.
     */
    private ArrayList<NoticeForSchOut> noticeList;
    /**
     * One-based page number sent as pageNum. Refresh sets it to 1, load-more adds 1, and a failed
     * request steps it back by 1 unless it is already 1.
     */
    private int noticePages = 1;
    private String corporationGuid;

    @Override
    public int onBindLayout() {
        return R.layout.activity_system_notice;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Called once from initView, after the views are found and before the first getNotice.
     */
    private void setListener() {
        noticeList = new ArrayList<>();

        previewModifyHead.setOnClickListener(v -> SchoolMsg.this.finish());

        swipeLayoutNotice.setOnRefreshListener(() -> {
            // Resetting to page 1 makes onSuccess clear the old list before appending, so a
            // refresh replaces the data instead of duplicating it.
            noticePages = 1;
            if (corporationGuid == null) {
                swipeLayoutNotice.setRefreshing(false);
                return;
            } else {
                getNotice();
            }
        });
        tvAllHaveRead.setOnClickListener(v -> {
            // setReadItems reads the guid from corporationInfo, not from corporationGuid, so the
            // button does nothing without cached info.
            if (corporationInfo == null) {
                return;
            }
            setReadItems();
        });
    }

    /**
     * Posts an all-read request for the corporation (allRead 1, pageNum 1, noticeRange 1) inside
     * the token envelope's "data" key. It does not refetch: on a non-null response it sets isRead
     * to 1 on each loaded item and rebinds the adapter, which hides every unread marker.
     */
    private void setReadItems() {
        try {
            JSONObject requestCenterJ = StringTUtils.OuterParametersToken(SchoolMsg.this);

            JSONObject requestJson = new JSONObject();
            // Returns before showLoading, so an empty guid never leaves a loading dialog open.
            if (TextUtils.isEmpty(corporationInfo.getCorporationGuid())) return;
            requestJson.put("corporationGuid", corporationInfo.getCorporationGuid());
            requestJson.put("allRead", 1);
            requestJson.put("pageNum", 1);
            requestJson.put("noticeRange", 1);

            requestCenterJ.put("data", requestJson);

            showLoading();

            commonRequest.upLoadData(requestCenterJ.toString(), lelConsts.GET_NOTICEITEM_ALLHAVEREAD, new lelCommonRequestCallback<JSONObject>() {
                @Override
                public void onRequsetResultUI() {
                    hideLoading();
                }

                @Override
                public void onSuccess(JSONObject responseBody) throws JSONException {
                    if (responseBody != null) {
                        // The adapter exists only after a non-empty page was shown, so with
                        // nothing loaded the response is ignored.
                        if (adapter != null) {
                            if (noticeList != null && noticeList.size() > 0) {
                                for (int i = 0; i < noticeList.size(); i++) {
                                    noticeList.get(i).setIsRead(1);
                                }
                                adapter.setNewData(noticeList);
                            }
                        }
                    }
                }

                @Override
                public void onFailures(Exception e) {
                    // A transport failure shows a fixed timeout message, while onError shows the
                    // server's own text.
                    StringTUtils.requestBackLogShow(SchoolMsg.this, "请求超时");
                }

                @Override
                public void onError(String error) {
                    StringTUtils.requestBackLogShow(SchoolMsg.this, error);
                }
            }, "Common");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initView() {
        // CorporationInfo is cached as an object in the "StudentUser" preferences; a missing entry
        // leaves corporationInfo null.
        preferences = getSharedPreferences("StudentUser", Context.MODE_PRIVATE);
        Object corporationInformation = StringTUtils.getCachePrf("corporationInformation", preferences);
        if (corporationInformation == null) {
            corporationInfo = null;
        } else {
            corporationInfo = (CorporationInfo) StringTUtils.getCachePrf("corporationInformation", preferences);
        }

        commonRequest = lelCommonRequest.getInstance();

        previewModifyHead = findViewById(R.id.preview_modify_head);
        templateName = findViewById(R.id.template_name);
        rvMyNotice = findViewById(R.id.rvMyNotice);
        swipeLayoutNotice = findViewById(R.id.swipeLayoutNotice);
        tvAllHaveRead = findViewById(R.id.tvAllHaveRead);

        noContentShow = findViewById(R.id.noContentShow);

        setListener();

        templateName.setText(getString(R.string.msg_page_notice_school));

        if (corporationInfo != null) {
            corporationGuid = corporationInfo.getCorporationGuid();
        } else {
            // With no cached info, the empty view is shown at once. getNotice also stops when
            // corporationInfo is null, so an intent guid alone still loads nothing.
            noContentShow.setVisibility(View.VISIBLE);
        }

        // The intent extra, when present, replaces the guid taken from corporationInfo. Without
        // either, corporationGuid is null: nothing loads, and pull-to-refresh only stops its spinner.
        String guidExtra = getIntent().getStringExtra("corporationGuid");
        if (guidExtra != null) corporationGuid = guidExtra;
        if (corporationGuid != null) getNotice();
    }

    @Override
    public void initData() {

    }

    /**
     * Requests page noticePages for corporationGuid and merges the result into noticeList.
     * Listeners call it for refresh and load-more, and callers set noticePages first.
     */
    private void getNotice() {
        // The all-read button stays hidden until a non-empty result comes back.
        tvAllHaveRead.setVisibility(View.GONE);
        swipeLayoutNotice.setRefreshing(true);
        try {
            JSONObject requestCenterJ = StringTUtils.OuterParametersToken(SchoolMsg.this);
            JSONObject requestJson = new JSONObject();
            // This check repeats the caller's null check for refresh and load-more, and it turns
            // the spinner off again here.
            if (corporationInfo == null) {
                swipeLayoutNotice.setRefreshing(false);
                return;
            } else {
                // Uses corporationGuid, which may come from the intent extra, while all-read uses
                // the guid in corporationInfo.
                requestJson.put("corporationGuid", corporationGuid);
                requestJson.put("pageNum", noticePages);
                requestJson.put("noticeRange", 1);
            }

            requestCenterJ.put("data", requestJson);

            showLoading();

            commonRequest.upLoadData(requestCenterJ.toString(), lelConsts.GET_NEWNOTICELIST_SCHOOL, new lelCommonRequestCallback<JSONObject>() {

                @Override
                public void onRequsetResultUI() {
                    // Stops both the loading dialog and the swipe spinner started above.
                    hideLoading();
                    swipeLayoutNotice.setRefreshing(false);
                }

                @Override
                public void onSuccess(JSONObject responseBody) throws JSONException {
                    if (responseBody != null) {
                        // The "result" object is serialised back to text and parsed with Gson into
                        // NoticeForSchOutList.
                        JSONObject result = responseBody.getJSONObject("result");
                        String string = result.toJSONString();
                        Gson gson = new Gson();
                        noticeForSchOutList = new NoticeForSchOutList();
                        noticeForSchOutList = gson.fromJson(string, NoticeForSchOutList.class);

                        // Page 1 replaces the list and later pages append. An empty first page
                        // therefore leaves noticeList empty and shows the empty view.
                        if (noticePages == 1) {
                            if (noticeList.size() != 0) {
                                noticeList.clear();
                            }
                        }
                        noticeList.addAll(noticeForSchOutList.getNoticeForSchOutList());
                        if (noticeList != null && noticeList.size() > 0) {
                            noContentShow.setVisibility(View.INVISIBLE);
                            rvMyNotice.setVisibility(View.VISIBLE);
                            tvAllHaveRead.setVisibility(View.VISIBLE);
                            // Each successful load goes through setAdapter, which builds the
                            // adapter once and only rebinds it afterwards.
                            setAdapter(noticeList);
                        } else {
                            noContentShow.setVisibility(View.VISIBLE);
                            rvMyNotice.setVisibility(View.INVISIBLE);
                        }
                        if (noticeList.size() != 0) {
                            // Ten notices per page are assumed, and the whole list size is
                            // compared. For example, page 2 with 17 items in total is below 20, so
                            // loading ends. With exactly 20 items, load-more stays armed and may
                            // fetch an empty page 3, which then ends loading.
                            if (noticeList.size() < (noticePages - 1) * 10 + 10) {
                                adapter.loadMoreEnd();
                            } else {
                                adapter.loadMoreComplete();
                            }
                        }
                    }
                }

                @Override
                public void onFailures(Exception e) {
                    StringTUtils.requestBackLogShow(SchoolMsg.this, "请求超时");
                    // Stepping back means the next load-more asks for the same failed page again.
                    // Page 1 is never decremented.
                    if (noticePages > 1) noticePages -= 1;
                    if (adapter != null)
                        adapter.loadMoreFail();
                }

                @Override
                public void onError(String error) {
                    StringTUtils.requestBackLogShow(SchoolMsg.this, error);
                    if (noticePages > 1) noticePages -= 1;
                    if (adapter != null)
                        adapter.loadMoreFail();
                }
            }, "Common");
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Creates the adapter and layout manager on the first call and calls setNewData afterwards.
     * Both listeners are set again on every call, and the click listener captures the list passed
     * in, which here is always noticeList.
     */
    private void setAdapter(final ArrayList<NoticeForSchOut> list) {
        if (adapter == null) {
            adapter = new NoticeAdapter(R.layout.notice_item, list);
            rvMyNotice.setLayoutManager(new LinearLayoutManager(this));
            rvMyNotice.setAdapter(adapter);
        } else {
            adapter.setNewData(list);
        }
        // Load-more advances the page before fetching, and getNotice's failure callbacks undo the
        // step.
        adapter.setOnLoadMoreListener(() -> {
            noticePages += 1;
            getNotice();
        });
        adapter.setOnItemClickListener((adapter1, view, position) -> {
            NoticeForSchOut noticeStu = list.get(position);
            // An unread item is copied field by field with isRead 1 into a new object, which
            // replaces the adapter row so it rebinds without the unread marker. The original
            // noticeStu, with isRead still 0, is what the next screen receives.
            NoticeForSchOut noticeForSchOut = new NoticeForSchOut();

            if (noticeStu.getIsRead() == 0) {
                noticeForSchOut.setIsRead(1);
                noticeForSchOut.setContextType(noticeStu.getContextType());
                noticeForSchOut.setImageSmallUrl(noticeStu.getImageSmallUrl());
                noticeForSchOut.setImageUrl(noticeStu.getImageUrl());
                noticeForSchOut.setNoticeContent(noticeStu.getNoticeContent());
                noticeForSchOut.setNoticeId(noticeStu.getNoticeId());
                noticeForSchOut.setNoticeTitle(noticeStu.getNoticeTitle());
                noticeForSchOut.setNoticeType(noticeStu.getNoticeType());
                noticeForSchOut.setOperatorName(noticeStu.getOperatorName());
                noticeForSchOut.setRangeType(noticeStu.getRangeType());
                noticeForSchOut.setReleaseTime(noticeStu.getReleaseTime());
                noticeForSchOut.setRemark(noticeStu.getRemark());
                noticeForSchOut.setNid(noticeStu.getNid());


                adapter1.setData(position, noticeForSchOut);
            }
            Intent intent;
            // contextType "2" opens the HTML screen with the raw content. Any other type opens the
            // detail screen with the notice id. Both screens get the notice and rangeType 1.
            if (noticeStu.getContextType().toString().equals("2")) {
                intent = new Intent(this, NoticeHtmlActivity.class);
                intent.putExtra("noticeContent", noticeStu.getNoticeContent());
                intent.putExtra("NoticeStu", noticeStu);
            } else {
                intent = new Intent(this, NoticeDetailActivity.class);
                intent.putExtra("NoticeDetailItem", noticeStu.getNoticeId());
                intent.putExtra("NoticeStu", noticeStu);
            }
            intent.putExtra("rangeType", 1);
            startActivity(intent);
        });
    }

    /**
     * Binds one NoticeForSchOut per row. The row's text and markers depend only on that item's
     * fields.
     */
    private class NoticeAdapter extends BaseQuickAdapter<NoticeForSchOut, BaseViewHolder> {

        public NoticeAdapter(int layoutResId, List<NoticeForSchOut> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, NoticeForSchOut item) {
            LinearLayout llImrortant = helper.getView(R.id.llImrortant);
            if (item != null) {
                RelativeLayout.LayoutParams importantParams = (RelativeLayout.LayoutParams) llImrortant.getLayoutParams();

                // The class-name view is always hidden on this school screen.
                helper.setGone(R.id.tvClassName, false);
                // noticeType 1 shows the important badge at wrap_content size (-2). Any other type
                // hides it and shrinks its layout params to 0 by 0, so it takes no space.
                if (item.getNoticeType() == 1) {
                    helper.setText(R.id.tvImportant, getString(R.string.system_msg_important));
                    helper.setGone(R.id.llImrortant, true);

                    importantParams.height = -2;
                    importantParams.width = -2;
                } else {
                    helper.setText(R.id.tvImportant, getString(R.string.system_msg_normal));
                    helper.setGone(R.id.llImrortant, false);

                    importantParams.height = 0;
                    importantParams.width = 0;
                }

                String noticeTitle = item.getNoticeTitle();
                // Empty or null texts are replaced by a single space, and the same rule applies to
                // content, time and operator below.
                if (!TextUtils.isEmpty(noticeTitle)) {
                    helper.setText(R.id.tvTitle, noticeTitle);
                } else {
                    helper.setText(R.id.tvTitle, " ");
                }

                String content = item.getNoticeContent();
                if (!TextUtils.isEmpty(content)) {
                    helper.setText(R.id.tvContent, content);
                } else {
                    helper.setText(R.id.tvContent, " ");
                }

                String time = item.getReleaseTime();
                if (!TextUtils.isEmpty(time)) {
                    helper.setText(R.id.tvTime, time);
                } else {
                    helper.setText(R.id.tvTime, " ");
                }

                String operatorName = item.getOperatorName();
                if (!TextUtils.isEmpty(operatorName)) {
                    // The operator's name is wrapped between the publish prefix and suffix
                    // strings.
                    helper.setText(R.id.tvUserInput, getString(R.string.system_msg_publish_prefix) + operatorName + getString(R.string.system_msg_publish_suffix));
                } else {
                    helper.setText(R.id.tvUserInput, " ");
                }

                int isRead = item.getIsRead();

                // The unread marker is visible only when isRead is exactly 0, so all-read and item
                // clicks, which set it to 1, hide it.
                helper.setGone(R.id.tvReadStatus, !TextUtils.isEmpty(isRead + "") && isRead == 0);
            }
        }
    }
}
