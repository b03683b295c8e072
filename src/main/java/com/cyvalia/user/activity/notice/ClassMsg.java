/*
 * Shows a paged list of class notices for one organization guid, with pull-to-refresh, load-more
 * and a mark-all-read action. initView loads the cached CorporationInfo from the "StudentUser"
 * preferences and takes the guid from it, or from a "corporationGuid" intent extra. Only then does
 * it fetch page 1 and attach the listeners. getNotice posts the guid, noticePages and noticeRange
 * 2: page 1 replaces noticeList and later pages are appended. Load-more raises noticePages, and
 * failures step it back. Tapping a row marks it read locally and opens either an HTML or a plain
 * detail screen, chosen by contextType.
 */
package com.cyvalia.user.activity.notice;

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

public class ClassMsg extends BaseActivity {
    ImageView previewModifyHead;
    TextView templateName;
    RelativeLayout rlHead;
    ImageView ivNoContent;
    RelativeLayout noContentShow;
    RecyclerView rvMyNotice;
    TextView tvAllHaveRead;
    SwipeRefreshLayout swipeLayoutNotice;

    /**
     * One-based page number shared by refresh (reset to 1), load-more (incremented) and the
     * failure callbacks (decremented).
     */
    private int noticePages = 1;
    private SharedPreferences preferences;
    private NoticeAdapter adapter;
    /**
     * Holds every page loaded so far; it is also the list the adapter displays.
     */
    private ArrayList<NoticeForSchOut> noticeList;
    private NoticeForSchOutList noticeForSchOutList;
    private lelCommonRequest commonRequest;
    /**
     * Both the list request and mark-all-read stop early when this is null, even if a guid came
     * from the intent.
     */
    private CorporationInfo corporationInfo;
    /**
     * The guid sent in list requests; it can differ from corporationInfo's guid when the intent
     * supplies one.
     */
    private String corporationGuid;

    @Override
    public int onBindLayout() {
        return R.layout.activity_system_notice;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void setListener() {
        noticeList = new ArrayList<>();
        previewModifyHead.setOnClickListener(view -> {
            finish();
        });

        // Resetting to page 1 makes the next success clear the list instead of appending; with no
        // guid the spinner is just stopped.
        swipeLayoutNotice.setOnRefreshListener(() -> {
            noticePages = 1;
            if (corporationGuid == null) {
                swipeLayoutNotice.setRefreshing(false);
            } else {
                getNotice();
            }
        });

        tvAllHaveRead.setOnClickListener(view -> {
            if (corporationInfo == null) {
                return;
            }
            setReadItems();
        });

    }

    /**
     * Sends the cached corporationInfo's guid with allRead 1, pageNum 1 and noticeRange 2. On a
     * non-null reply, every loaded notice is flagged read locally and redrawn, with no refetch.
     * The guid check returns before showLoading, so no loading indicator is left open.
     */
    private void setReadItems() {
        try {
            JSONObject object = StringTUtils.OuterParametersToken(this);
            JSONObject jObject = new JSONObject();
            if (TextUtils.isEmpty(corporationInfo.getCorporationGuid())) {
                return;
            }
            jObject.put("corporationGuid", corporationInfo.getCorporationGuid());

            jObject.put("allRead", 1);
            jObject.put("pageNum", 1);
            jObject.put("noticeRange", 2);
            object.put("data", jObject);
            showLoading();
            commonRequest.upLoadData(object.toString(), lelConsts.GET_NOTICEITEM_ALLHAVEREAD, new lelCommonRequestCallback<JSONObject>() {
                @Override
                public void onRequsetResultUI() {
                    hideLoading();
                }

                @Override
                public void onSuccess(JSONObject jsonObject) throws JSONException {
                    if (jsonObject != null) {
                        if (adapter != null && noticeList != null && noticeList.size() > 0) {
                            for (int i = 0; i < noticeList.size(); i++) {
                                noticeList.get(i).setIsRead(1);
                            }
                            adapter.setNewData(noticeList);
                        }
                    }
                }

                @Override
                public void onFailures(Exception e) {
                    StringTUtils.requestBackLogShow(ClassMsg.this, "请求超时");
                }

                @Override
                public void onError(String s) {
                    StringTUtils.requestBackLogShow(ClassMsg.this, s);
                }
            }, "Common");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initView() {
        preferences = this.getSharedPreferences("StudentUser", MODE_PRIVATE);

        // The cache is read twice: this first read only checks for null, and the second supplies
        // the value.
        Object cacheInfo = StringTUtils.getCachePrf("corporationInformation", preferences);
        if (cacheInfo == null) {
            corporationInfo = null;
        } else {
            corporationInfo = (CorporationInfo) StringTUtils.getCachePrf("corporationInformation", preferences);
        }

        commonRequest = lelCommonRequest.getInstance();

        previewModifyHead = findViewById(R.id.preview_modify_head);
        templateName = findViewById(R.id.template_name);
        rlHead = findViewById(R.id.rl_head);
        rvMyNotice = findViewById(R.id.rvMyNotice);
        swipeLayoutNotice = findViewById(R.id.swipeLayoutNotice);
        tvAllHaveRead = findViewById(R.id.tvAllHaveRead);
        ivNoContent = findViewById(R.id.ivNoContent);
        noContentShow = findViewById(R.id.noContentShow);

        templateName.setText(getString(R.string.system_msg_title_class));

        // The intent extra, when present, replaces the cached guid.
        if (corporationInfo != null) {
            corporationGuid = corporationInfo.getCorporationGuid();
        } else {
            // With no cached info, the empty-state view is shown at once.
            noContentShow.setVisibility(View.VISIBLE);
        }
        String guidExtra = getIntent().getStringExtra("corporationGuid");
        if (guidExtra != null) corporationGuid = guidExtra;
        // Without either guid, setup stops here. No request is made, setListener never runs,
        // noticeList stays null, and no click or refresh listeners are attached.
        if (corporationGuid == null) {
            return;
        }

        getNotice();

        // setListener creates noticeList, which the success callback of getNotice reads.
        setListener();
    }


    private void getNotice() {
        // Mark-all-read stays hidden until a request returns a non-empty list.
        tvAllHaveRead.setVisibility(View.GONE);
        swipeLayoutNotice.setRefreshing(true);
        try {
            JSONObject object = StringTUtils.OuterParametersToken(this);
            JSONObject jObject = new JSONObject();

            // No request is sent without cached corporationInfo, even when corporationGuid came
            // from the intent extra.
            if (corporationInfo == null) {
                swipeLayoutNotice.setRefreshing(false);
                return;
            }

            jObject.put("corporationGuid", corporationGuid);
            jObject.put("pageNum", noticePages);
            jObject.put("noticeRange", 2);
            object.put("data", jObject);
            showLoading();
            commonRequest.upLoadData(object.toString(), lelConsts.GET_NEWNOTICELIST_SCHOOL, new lelCommonRequestCallback<JSONObject>() {
                @Override
                public void onRequsetResultUI() {
                    hideLoading();
                    swipeLayoutNotice.setRefreshing(false);
                }

                @Override
                public void onSuccess(JSONObject jsonObject) throws JSONException {
                    if (jsonObject != null) {
                        // The "result" object is turned back into JSON text so that Gson can map
                        // it onto NoticeForSchOutList.
                        String result = jsonObject.getJSONObject("result").toJSONString();
                        Gson gson = new Gson();
                        noticeForSchOutList = new NoticeForSchOutList();
                        noticeForSchOutList = gson.fromJson(result, NoticeForSchOutList.class);
                        // Only page 1 replaces the earlier content; any later page is appended.
                        if (noticePages == 1) {
                            if (noticeList.size() != 0) {
                                noticeList.clear();
                            }
                        }

                        noticeList.addAll(noticeForSchOutList.getNoticeForSchOutList());
                        if (noticeList != null && noticeList.size() > 0) {
                            tvAllHaveRead.setVisibility(View.VISIBLE);
                            noContentShow.setVisibility(View.INVISIBLE);
                            rvMyNotice.setVisibility(View.VISIBLE);
                            setAdapter(noticeList);
                        } else {
                            noContentShow.setVisibility(View.VISIBLE);
                            rvMyNotice.setVisibility(View.INVISIBLE);
                        }
                        if (noticeList.size() != 0) {
                            // Assumes 10 notices per page. For example, on page 2 at least
                            // (2-1)*10+10 = 20 items are expected: 17 loaded ends load-more, while
                            // 20 keeps it open. An empty list skips both calls.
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
                    StringTUtils.requestBackLogShow(ClassMsg.this, "请求超时");
                    // Undoes the increment made by load-more so a retry asks for the same page;
                    // page 1 is never lowered.
                    if (noticePages > 1) {
                        noticePages--;
                    }
                    if (adapter != null) {
                        adapter.loadMoreFail();
                    }
                }

                @Override
                public void onError(String s) {
                    StringTUtils.requestBackLogShow(ClassMsg.this, s);
                    if (noticePages > 1) {
                        noticePages--;
                    }
                    if (adapter != null) {
                        adapter.loadMoreFail();
                    }
                }
            }, "Common");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The first call creates the adapter and attaches it to the RecyclerView; later calls pass the
     * same list in again. The load-more and item-click listeners are set again on every call.
     */
    private void setAdapter(ArrayList<NoticeForSchOut> list) {
        if (adapter == null) {
            adapter = new NoticeAdapter(R.layout.notice_item, list);
            rvMyNotice.setLayoutManager(new LinearLayoutManager(this));
            rvMyNotice.setAdapter(adapter);
        } else {
            adapter.setNewData(list);
        }
        // Asks for the next page by raising noticePages first, which the failure callbacks undo.
        adapter.setOnLoadMoreListener(() -> {
            noticePages++;
            getNotice();
        });

        adapter.setOnItemClickListener((adapter, view, position) -> {
            final NoticeForSchOut item = list.get(position);
            NoticeForSchOut info = new NoticeForSchOut();
            // An unread row is replaced at its position with a copy whose isRead is 1, so it
            // redraws without the unread marker. The detail screen still receives the original
            // item object.
            if (item.getIsRead().intValue() == 0) {
                info.setIsRead(1);
                info.setContextType(item.getContextType());
                info.setImageSmallUrl(item.getImageSmallUrl());
                info.setImageUrl(item.getImageUrl());
                info.setNoticeContent(item.getNoticeContent());
                info.setNoticeId(item.getNoticeId());
                info.setNoticeTitle(item.getNoticeTitle());
                info.setNoticeType(item.getNoticeType());
                info.setOperatorName(item.getOperatorName());
                info.setRangeType(item.getRangeType());
                info.setReleaseTime(item.getReleaseTime());
                info.setRemark(item.getRemark());
                info.setNid(item.getNid());
                info.setClassName(item.getClassName());
                adapter.setData(position, info);
            }
            Intent intent;
            // A contextType of "2" opens the HTML screen with the notice content; any other value
            // opens the detail screen with the notice id.
            if (item.getContextType().toString().equals("2")) {
                intent = new Intent(this, NoticeHtmlActivity.class);
                intent.putExtra("noticeContent", item.getNoticeContent());
                intent.putExtra("NoticeStu", item);
            } else {
                intent = new Intent(this, NoticeDetailActivity.class);
                intent.putExtra("NoticeDetailItem", item.getNoticeId());
                intent.putExtra("NoticeStu", item);
            }
            // Matches the noticeRange 2 that this screen uses in its requests.
            intent.putExtra("rangeType", 2);
            startActivity(intent);
        });
    }

    @Override
    public void initData() {

    }

    private class NoticeAdapter extends BaseQuickAdapter<NoticeForSchOut, BaseViewHolder> {

        public NoticeAdapter(int layoutResId, List<NoticeForSchOut> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, NoticeForSchOut item) {
            LinearLayout llImrortant = helper.getView(R.id.llImrortant);
            if (item != null) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) llImrortant.getLayoutParams();

                // The class name row is always visible, with a prefix string.
                helper.setGone(R.id.tvClassName, true)
                        .setText(R.id.tvClassName, getString(R.string.system_msg_class_prefix) + item.getClassName());
                // A noticeType of 1 shows the important badge at its wrapped size; any other type
                // shrinks the badge container to 0x0 and hides it.
                if (item.getNoticeType().intValue() == 1) {
                    layoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                    layoutParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
                    helper.setText(R.id.tvImportant, getString(R.string.system_msg_important))
                            .setGone(R.id.llImrortant, true);
                } else {
                    layoutParams.height = 0;
                    layoutParams.width = 0;
                    helper.setText(R.id.tvImportant, getString(R.string.system_msg_normal))
                            .setGone(R.id.llImrortant, false);
                }

                String noticeTitle = item.getNoticeTitle();
                if (!TextUtils.isEmpty(noticeTitle)) {
                    helper.setText(R.id.tvTitle, noticeTitle);
                } else {
                    // Empty fields are set to a single space rather than left as they were, so a
                    // recycled row doesn't keep old text.
                    helper.setText(R.id.tvTitle, " ");
                }
                String noticeContent = item.getNoticeContent();
                if (!TextUtils.isEmpty(noticeContent)) {
                    helper.setText(R.id.tvContent, noticeContent);
                } else {
                    helper.setText(R.id.tvContent, " ");
                }
                String releaseTime = item.getReleaseTime();
                if (!TextUtils.isEmpty(releaseTime)) {
                    helper.setText(R.id.tvTime, releaseTime);
                } else {
                    helper.setText(R.id.tvTime, " ");
                }
                String operatorName = item.getOperatorName();
                if (!TextUtils.isEmpty(operatorName)) {
                    helper.setText(R.id.tvUserInput, getString(R.string.system_msg_publish_prefix) + operatorName + getString(R.string.system_msg_publish_suffix));
                } else {
                    helper.setText(R.id.tvUserInput, " ");
                }

                // unread marker is shown only for unread notices
                int intValue = item.getIsRead();
                // intValue + "" is never empty, so the marker shows exactly when intValue is 0.
                // For example, 0 gives !(false || false) = true and the marker is visible, while 1
                // gives false and the marker is gone.
                helper.setGone(R.id.tvReadStatus, !(TextUtils.isEmpty(intValue + "") || intValue != 0));
            }}
    }
}
