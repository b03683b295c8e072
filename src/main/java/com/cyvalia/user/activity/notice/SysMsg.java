/*
 * Shows a paged list of notices fetched from the server with noticeRange 3. It supports
 * pull-to-refresh, load-more, marking every notice read in one request, and opening a detail
 * screen per notice. initView binds the views and calls setListener, which must run before
 * getNotice because it creates noticeList. getNotice then posts the current noticePages value and
 * merges the returned page into noticeList, which setAdapter hands to NoticeAdapter. Load-more
 * increments noticePages and calls getNotice again, while refresh resets it to 1, so noticePages,
 * noticeList and adapter are shared by every callback.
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

public class SysMsg extends BaseActivity {
    ImageView previewModifyHead;//返回
    TextView templateName;
    RecyclerView rvMyNotice;//列表
    SwipeRefreshLayout swipeLayoutNotice;
    TextView tvAllHaveRead;
    RelativeLayout noContentShow;
    private NoticeAdapter adapter;

    /**
     * One-based page index sent as pageNum; it moves forward on load-more, back on a failed load
     * past page 1, and returns to 1 on refresh.
     */
    private int noticePages = 1;
    /**
     * Accumulates every loaded page in order and is the same list the adapter is given in
     * setAdapter.
     */
    private ArrayList<NoticeForSchOut> noticeList;
    private NoticeForSchOutList noticeForSchOutList;
    private SharedPreferences preferences;
    private lelCommonRequest commonRequest;
    private String corporationGuid;

    @Override
    public int onBindLayout() {
        return R.layout.activity_system_notice;
    }

    @Override
    public void initData() {

    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    private void setListener() {
        // Created here rather than in the request callback, so the first getNotice call at the end
        // of initView can clear and append to it.
        noticeList = new ArrayList<>();
        //返回
        previewModifyHead.setOnClickListener(v -> finish());
        //刷新
        swipeLayoutNotice.setOnRefreshListener(() -> {
            // Pull-to-refresh restarts from the first page; getNotice then clears the old rows
            // instead of appending to them.
            noticePages = 1;
            getNotice();
        });
        //一键全部已读
        tvAllHaveRead.setOnClickListener(v -> setReadItems());
    }

    //一键全部已读
    private void setReadItems() {
        try {
            JSONObject parmeter = StringTUtils.OuterParametersToken(this);
            JSONObject data = new JSONObject();
            // allRead 1 asks the server to mark all notices read, and pageNum and noticeRange
            // mirror the list request so the same notice set is affected.
            data.put("allRead", 1);
            data.put("pageNum", 1);
            data.put("noticeRange", 3);
            parmeter.put("data", data);
            showLoading();
            commonRequest.upLoadData(parmeter.toString(), lelConsts.GET_NOTICEITEM_ALLHAVEREAD, new lelCommonRequestCallback<JSONObject>() {
                @Override
                public void onRequsetResultUI() {
                    hideLoading();
                }

                @Override
                public void onSuccess(JSONObject jsonData) throws JSONException {
                    // Only the rows already loaded are updated locally; each is flagged isRead 1
                    // and setNewData redraws them so every unread badge disappears without
                    // refetching.
                    if (jsonData != null && adapter != null && noticeList != null && noticeList.size() > 0) {
                        for (int i = 0; i < noticeList.size(); i++) {
                            noticeList.get(i).setIsRead(1);
                        }
                        adapter.setNewData(noticeList);
                    }
                }

                @Override
                public void onFailures(Exception e) {
                    StringTUtils.requestBackLogShow(SysMsg.this, "请求超时");
                }

                @Override
                public void onError(String failString) {
                    StringTUtils.requestBackLogShow(SysMsg.this, failString);
                }
            }, "Common");
        } catch (
                JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initView() {
        preferences = getSharedPreferences("StudentUser", 0);
        commonRequest = lelCommonRequest.getInstance();
        previewModifyHead = findViewById(R.id.preview_modify_head);
        templateName = findViewById(R.id.template_name);
        rvMyNotice = findViewById(R.id.rvMyNotice);
        swipeLayoutNotice = findViewById(R.id.swipeLayoutNotice);
        tvAllHaveRead = findViewById(R.id.tvAllHaveRead);
        noContentShow = findViewById(R.id.noContentShow);
        // Listeners are attached and noticeList is created before the first getNotice call below,
        // which depends on both.
        setListener();

        Intent intent = getIntent();
        corporationGuid = intent.getStringExtra("corporationGuid");

        templateName.setText(getString(R.string.msg_page_notice_system));

        getNotice();
    }

    // 获取公告/系统消息列表
    private void getNotice() {
        // The mark-all-read button is hidden during every load and shown again only when the
        // result holds at least one notice.
        tvAllHaveRead.setVisibility(View.GONE);
        // The spinner also shows for the initial load and for load-more; onRequsetResultUI turns
        // it off again.
        swipeLayoutNotice.setRefreshing(true);
        try {
            JSONObject parmeter = StringTUtils.OuterParametersToken(this);
            JSONObject data = new JSONObject();
            data.put("pageNum", noticePages);
            data.put("noticeRange", 3);
            parmeter.put("data", data);
            showLoading();
            commonRequest.upLoadData(parmeter.toString(), lelConsts.GET_NEWNOTICELIST_SCHOOL, new lelCommonRequestCallback<JSONObject>() {
                @Override
                public void onRequsetResultUI() {
                    // Undoes both showLoading and the refresh spinner set before the request,
                    // whatever the outcome.
                    hideLoading();
                    swipeLayoutNotice.setRefreshing(false);
                }

                @Override
                public void onSuccess(JSONObject jsonData) throws JSONException {
                    if (jsonData != null) {
                        // The fastjson "result" object is serialized back to a string so Gson can
                        // map it onto NoticeForSchOutList.
                        String s = jsonData.getJSONObject("result").toJSONString();
                        Gson gson = new Gson();
                        noticeForSchOutList = new NoticeForSchOutList();
                        noticeForSchOutList = gson.fromJson(s, NoticeForSchOutList.class);
                        // Only a page-1 response replaces the list, so a refresh starts clean
                        // while later pages append.
                        if (noticePages == 1 && noticeList.size() != 0) {
                            noticeList.clear();
                        }
                        noticeList.addAll(noticeForSchOutList.getNoticeForSchOutList());

                        if (noticeList != null && noticeList.size() > 0) {
                            noContentShow.setVisibility(View.INVISIBLE);
                            rvMyNotice.setVisibility(View.VISIBLE);
                            tvAllHaveRead.setVisibility(View.VISIBLE);
                            setAdapter(noticeList);
                        } else {
                            // With nothing loaded, the placeholder replaces the list, and the
                            // all-read button stays hidden from the start of getNotice.
                            noContentShow.setVisibility(View.VISIBLE);
                            rvMyNotice.setVisibility(View.INVISIBLE);
                        }
                        //数据加载完以后。判断是继续加载下一页还是加载完成
                        if (noticeList.size() != 0) {
                            // Each page is assumed to hold 10 items, so the list is complete when
                            // it is shorter than noticePages*10. For example, page 2 with 17 items
                            // gives 17 < 20, which ends loading, while page 1 with exactly 10
                            // items leaves load-more enabled.
                            if (noticeList.size() < ((noticePages - 1) * 10 + 10)) {
                                adapter.loadMoreEnd();
                            } else {
                                adapter.loadMoreComplete();
                            }
                        }
                    }
                }

                @Override
                public void onFailures(Exception e) {
                    StringTUtils.requestBackLogShow(SysMsg.this, "请求超时");

                    if (adapter != null) {
                        // Stepping back one page makes the next load-more request retry the page
                        // that failed, and page 1 is never lowered below 1.
                        if (noticePages > 1) {
                            noticePages--;
                        }
                        //数据加载失败调用的方法
                        adapter.loadMoreFail();
                    }
                }

                @Override
                public void onError(String failString) {
                    StringTUtils.requestBackLogShow(SysMsg.this, failString);

                    // Same rollback as on a request failure, so a server error does not skip a
                    // page.
                    if (adapter != null) {
                        if (noticePages > 1) {
                            noticePages--;
                        }
                        //数据加载失败调用的方法
                        adapter.loadMoreFail();
                    }
                }
            }, "Common");
        } catch (
                JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 先去看是否是重要
     * 再去看后台返回的setIsRead是否为可以
     */
    private class NoticeAdapter extends BaseQuickAdapter<NoticeForSchOut, BaseViewHolder> {

        public NoticeAdapter(int layoutResId, List<NoticeForSchOut> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, final NoticeForSchOut item) {
            // Every bound row is reset for both the important and normal cases, because recycled
            // rows keep whatever state the previous item left.
            LinearLayout llImrortant = helper.getView(R.id.llImrortant);
            if (item != null) {
                // The cast requires llImrortant to sit inside a RelativeLayout; normal notices get
                // a zero-size, gone label so it takes no space.
                RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) llImrortant.getLayoutParams();
                // setGone with false hides the view, so the class-name field is never shown in
                // this list.
                helper.setGone(R.id.tvClassName, false);
                // A noticeType of 1 marks an important notice and shows the label at its natural
                // size.
                if (item.getNoticeType() == 1) {//是否是重要信息
                    linearParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                    linearParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
                    helper.setText(R.id.tvImportant, getString(R.string.system_msg_important)).setGone(R.id.llImrortant, true);
                } else {
                    linearParams.height = 0;
                    linearParams.width = 0;
                    helper.setText(R.id.tvImportant, getString(R.string.system_msg_normal)).setGone(R.id.llImrortant, false);
                }

                String noticeTitle = item.getNoticeTitle();
                if (!TextUtils.isEmpty(noticeTitle)) {
                    helper.setText(R.id.tvTitle, noticeTitle);
                } else {
                    // Writing a blank instead of skipping overwrites text a recycled row may still
                    // show from a previous item.
                    helper.setText(R.id.tvTitle, " ");
                }

                String noticeContent = item.getNewsNoticeContent();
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

                String userInput = item.getOperatorName();
                if (!TextUtils.isEmpty(userInput)) {
                    // The operator name is wrapped between the prefix and suffix string resources.
                    helper.setText(R.id.tvUserInput, getString(R.string.system_msg_publish_prefix) + userInput + getString(R.string.system_msg_publish_suffix));
                } else {
                    helper.setText(R.id.tvUserInput, " ");
                }
                // When isRead is null, the read badge is hidden.
                if (item.getIsRead() == null) {
                    helper.setGone(R.id.tvReadStatus, false);
                    return;
                }
                int isRead = item.getIsRead();
                // The badge is visible only when isRead is 0, meaning unread; any other value
                // hides it.
                helper.setGone(R.id.tvReadStatus, (!TextUtils.isEmpty(isRead + "") && isRead == 0 ? true : false));
            }

        }
    }

    /**
     * Called after each successful non-empty load; the first call creates the adapter and later
     * calls swap the data into it.
     */
    private void setAdapter(final ArrayList<NoticeForSchOut> noticeList) {
        if (adapter == null) {
            adapter = new NoticeAdapter(R.layout.notice_item, noticeList);
            rvMyNotice.setLayoutManager(new LinearLayoutManager(this));
            rvMyNotice.setAdapter(adapter);
        } else {
            adapter.setNewData(noticeList);
        }

        // 监听是否加载更多
        adapter.setOnLoadMoreListener(() -> {
            // The page index is raised before the request, and the failure handlers in getNotice
            // lower it again if the load fails.
            ++noticePages;
            getNotice();
        });

        adapter.setOnItemClickListener((adapter, view, position) -> {
            NoticeForSchOut infoListBean = noticeList.get(position);
            NoticeForSchOut infoList = new NoticeForSchOut();
            // For an unread item, a copy flagged isRead 1 replaces it at the same position so the
            // badge clears right away. The intent below still carries infoListBean, the item read
            // before the swap.
            if (infoListBean.getIsRead() != null && infoListBean.getIsRead() == 0) {
                infoList.setIsRead(1);
                infoList.setContextType(infoListBean.getContextType());
                infoList.setImageSmallUrl(infoListBean.getImageSmallUrl());
                infoList.setImageUrl(infoListBean.getImageUrl());
                infoList.setNoticeContent(infoListBean.getNoticeContent());
                infoList.setNoticeId(infoListBean.getNoticeId());
                infoList.setNoticeTitle(infoListBean.getNoticeTitle());
                infoList.setNoticeType(infoListBean.getNoticeType());
                infoList.setOperatorName(infoListBean.getOperatorName());
                infoList.setRangeType(infoListBean.getRangeType());
                infoList.setReleaseTime(infoListBean.getReleaseTime());
                infoList.setRemark(infoListBean.getRemark());
                infoList.setNid(infoListBean.getNid());
                infoList.setNewsNoticeContent(infoListBean.getNewsNoticeContent());
                adapter.setData(position, infoList);
            }
            final Intent detailIntent;
            // contextType "2" means the content is HTML and opens the HTML viewer with that
            // content; any other type opens the detail screen by notice id.
            if (infoListBean.getContextType().toString().equals("2")) {
                detailIntent = new Intent(this, NoticeHtmlActivity.class);
                detailIntent.putExtra("noticeContent", infoListBean.getNoticeContent());//2 是html文本。
                detailIntent.putExtra("NoticeStu", infoListBean);
            } else {
                detailIntent = new Intent(this, NoticeDetailActivity.class);
                detailIntent.putExtra("NoticeDetailItem", infoListBean.getNoticeId());
                detailIntent.putExtra("NoticeStu", infoListBean);
            }
            // rangeType 3 matches the noticeRange 3 used by the list and all-read requests.
            detailIntent.putExtra("rangeType", 3);
            startActivity(detailIntent);
        });
    }
}
