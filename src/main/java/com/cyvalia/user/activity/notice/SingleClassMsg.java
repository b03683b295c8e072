/*
 * Shows the school notices for one class, taken from the intent's "classInfo" extra, as a paged,
 * pull-to-refresh list. initView reads the cached corporation info, binds the views and calls
 * setListener before the first getNotice, because setListener creates the noticeList that the
 * response handler clears and appends to. getNotice posts the class guid and the current page,
 * merges each page into noticeList and hands that list to NoticeAdapter through setAdapter. The
 * adapter's load-more and refresh callbacks change noticePages and call getNotice again.
 * setReadItems marks every notice read on the server and then in the local list.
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
import com.cyvalia.api.entity.classbean.ClassInfo;
import com.cyvalia.api.entity.classbean.CorporationInfo;
import com.cyvalia.api.entity.notice.NoticeForSchOut;
import com.cyvalia.api.entity.notice.NoticeForStuOutList;
import com.cyvalia.common.lepRequest.common.lelConsts;
import com.cyvalia.common.lepRequest.request.lelCommonRequest;
import com.cyvalia.common.lepRequest.request.lelCommonRequestCallback;
import com.cyvalia.common.mvp.BaseActivity;
import com.cyvalia.common.util.StringTUtils;
import com.cyvalia.user.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class SingleClassMsg extends BaseActivity {
    ImageView previewModifyHead;
    TextView templateName;
    TextView tvAllHaveRead;
    RecyclerView rvMyNotice;
    SwipeRefreshLayout swipeLayoutNotice;
    RelativeLayout noContentShow;
    private lelCommonRequest commonRequest;
    private NoticeAdapter adapter;
    /**
     * Holds only the most recently parsed page; the rows that are shown come from noticeList.
     */
    private NoticeForStuOutList noticeForSchOutList;
    /**
     * Accumulates every page loaded since the last refresh, and the adapter is given this same
     * list to display.
     */
    private ArrayList<NoticeForSchOut> noticeList;
    private CorporationInfo corporationInfo;
    private String corporationGuid;
    private String classGuid;
    private ClassInfo classInfo;
    private SharedPreferences preferences;
    /**
     * One-based page number sent as pageNum; it rises by one on each load-more, goes back to 1 on
     * refresh and drops by one again after a failed request.
     */
    private int noticePages = 1;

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
        previewModifyHead.setOnClickListener(v -> finish());
        // A pull resets paging so that the response handler clears noticeList before it adds the
        // first page again.
        swipeLayoutNotice.setOnRefreshListener(() -> {
            // 刷新
            noticePages = 1;
            // Without cached corporation info or class info there is nothing to request, so the
            // spinner is stopped here or it would keep turning.
            if (corporationInfo == null || classInfo == null) {
                swipeLayoutNotice.setRefreshing(false);
                return;
            }
            getNotice();
        });
        tvAllHaveRead.setOnClickListener(v -> {
            if (corporationInfo == null) return;
            if (classInfo == null) return;
            setReadItems();
        });
    }
 //全部已读
    private void setReadItems() {
        // Sends a single request with allRead=1 for the whole class (noticeRange 2), not one
        // request per notice. pageNum is fixed at 1.
        try {
            JSONObject json = StringTUtils.OuterParametersToken(SingleClassMsg.this);
            JSONObject data = new JSONObject();
            // An empty corporation guid ends the call before showLoading, so no loading indicator
            // is left open.
            if (TextUtils.isEmpty(corporationInfo.getCorporationGuid())) return;
            data.put("corporationGuid", corporationInfo.getCorporationGuid());
            data.put("allRead", 1);
            data.put("classGuid", classInfo.getClassGuid());
            data.put("pageNum", 1);
            data.put("noticeRange", 2);
            json.put("data", data);
            showLoading();
            //将班级公告全部置为已读
            commonRequest.upLoadData(json.toString(), lelConsts.GET_NOTICEITEM_ALLHAVEREAD, new lelCommonRequestCallback<JSONObject>() {
                @Override
                public void onRequsetResultUI() {
                    hideLoading();
                }

                @Override
                public void onSuccess(JSONObject result) throws JSONException {
                    // Only local items change, and only after the server confirms; each cached
                    // notice gets isRead=1 and the adapter is refreshed so that every unread
                    // marker disappears.
                    if (result != null) {
                        if (adapter != null && noticeList != null && noticeList.size() > 0) {
                            for (int i = 0; i < noticeList.size(); i++) {
                                //置成已读
                                noticeList.get(i).setIsRead(1);
                            }
                            adapter.setNewData(noticeList);
                        }
                    }
                }

                @Override
                public void onFailures(Exception e) {
                    StringTUtils.requestBackLogShow(SingleClassMsg.this, "请求超时");
                }

                @Override
                public void onError(String error) {
                    StringTUtils.requestBackLogShow(SingleClassMsg.this, error);
                }
            }, "Common");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initView() {
        // The cached corporation info comes from the "StudentUser" preferences. getNotice and both
        // listeners use its presence as a guard.
        preferences = getSharedPreferences("StudentUser", MODE_PRIVATE);
        corporationInfo = (CorporationInfo) StringTUtils.getCachePrf("corporationInformation", preferences);
        commonRequest = lelCommonRequest.getInstance();
        previewModifyHead = findViewById(R.id.preview_modify_head);
        templateName = findViewById(R.id.template_name);
        rvMyNotice = findViewById(R.id.rvMyNotice);
        swipeLayoutNotice = findViewById(R.id.swipeLayoutNotice);
        noContentShow = findViewById(R.id.noContentShow);
        tvAllHaveRead = findViewById(R.id.tvAllHaveRead);
        // Must run before getNotice, because setListener creates noticeList and the response
        // handler calls size() on it.
        setListener();
        classInfo = (ClassInfo) getIntent().getSerializableExtra("classInfo");
        // With no class info the title stays empty and no request is made; refresh and
        // mark-all-read then return early too.
        if (classInfo == null) return;
        templateName.setText("" + classInfo.getClassName());
        //按班级请求公告
        getNotice();

    }



    private void getNotice() {
        // 请求完成前隐藏全部已读
        tvAllHaveRead.setVisibility(View.GONE);
        // Shows the refresh spinner for the initial load as well; onRequsetResultUI turns it off
        // once the request completes.
        swipeLayoutNotice.setRefreshing(true);
        try {
            JSONObject json = StringTUtils.OuterParametersToken(SingleClassMsg.this);
            JSONObject data = new JSONObject();
            // This check comes after the spinner starts, so it stops the spinner again before it
            // returns.
            if (corporationInfo == null) {
                swipeLayoutNotice.setRefreshing(false);
                return;
            }
            data.put("classGuid", classInfo.getClassGuid());
            data.put("pageNum", noticePages);
            data.put("noticeRange",2);
            json.put("data", data);
            showLoading();
            //根据条件显示的公告列表
            commonRequest.upLoadData(json.toString(), lelConsts.GET_MY_NOTICE, new lelCommonRequestCallback<JSONObject>() {
                @Override
                public void onRequsetResultUI() {
                    hideLoading();
                    swipeLayoutNotice.setRefreshing(false);
                }

                @Override
                public void onSuccess(JSONObject result) throws JSONException {
                    if (result != null) {
                        //开始解析数据
                        String json = result.getJSONObject("result").toJSONString();
                        Gson gson = new Gson();

                        noticeForSchOutList = new NoticeForStuOutList();
                        // The "result" object of the response is parsed with Gson into
                        // NoticeForStuOutList; the list of notices it holds is appended below.
                        noticeForSchOutList = gson.fromJson(json, NoticeForStuOutList.class);
                        //如果 pages 等于1 ，则为刷新，同时清空原有的公告列表
                        if (noticePages == 1 && noticeList.size() != 0) {
                            noticeList.clear();
                        }
                        noticeList.addAll(noticeForSchOutList.getNoticeForStuOutList());

                        // The empty-state view appears only when no page so far has returned any
                        // notice; tvAllHaveRead then stays hidden from the start of getNotice.
                        if (noticeList == null || noticeList.size() <= 0) {
                            noContentShow.setVisibility(View.VISIBLE);
                            rvMyNotice.setVisibility(View.INVISIBLE);
                        } else {
                            // 显示全部已读
                            tvAllHaveRead.setVisibility(View.VISIBLE);
                            noContentShow.setVisibility(View.INVISIBLE);
                            rvMyNotice.setVisibility(View.VISIBLE);
                            // Each notice gets the class name from classInfo, and the adapter
                            // shows it with the class prefix.
                            for (NoticeForSchOut bean: noticeList) {
                                bean.setClassName(classInfo.getClassName());
                            }
                            setAdapter(noticeList);
                        }
                        //判断数据是否已经全部请求完毕
                        if (noticeList.size() != 0) {
                            // Assumes 10 notices per page, so the expected total is
                            // noticePages*10. Example: on page 2, 17 items gives 17 < 20, so
                            // loadMoreEnd stops further paging; 20 items gives loadMoreComplete,
                            // which allows page 3.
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
                    StringTUtils.requestBackLogShow(SingleClassMsg.this, "请求超时");
                    if (adapter != null) {
                        // The page number goes back one step so that the next load-more asks for
                        // the same page again; page 1 is never lowered.
                        if (noticePages > 1) noticePages--;
                        adapter.loadMoreFail();
                    }
                }

                @Override
                public void onError(String error) {
                    StringTUtils.requestBackLogShow(SingleClassMsg.this, error);
                    if (adapter != null) {
                        if (noticePages > 1) noticePages--;
                        adapter.loadMoreFail();
                    }
                }
            }, "Common");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setAdapter(ArrayList<NoticeForSchOut> noticeList) {
        // The first call creates the adapter and layout manager. Later calls only replace the
        // data, so the RecyclerView keeps the same adapter instance.
        if (adapter == null) {
            adapter = new NoticeAdapter(R.layout.notice_item, noticeList);
            rvMyNotice.setLayoutManager(new LinearLayoutManager(this));
            rvMyNotice.setAdapter(adapter);
        } else {
            adapter.setNewData(noticeList);
        }
        // Listeners are attached again on every call; each one replaces the one before, so
        // load-more runs one getNotice per trigger.
        adapter.setOnLoadMoreListener(() -> {
            noticePages++;
            getNotice();
        });
        // 条目点击事件
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                //获取点中的对象
                NoticeForSchOut itemNotice = noticeList.get(position);
                NoticeForSchOut NoticeXz = new NoticeForSchOut();
                // An unread notice is replaced in the adapter by a new copy with isRead=1 and the
                // same fields, so the row loses its unread marker at once.
                if (itemNotice.getIsRead() == 0) {
                    //置成已读
                    NoticeXz.setIsRead(1);

                    //之前的数据
                    NoticeXz.setContextType(itemNotice.getContextType());
                    NoticeXz.setImageSmallUrl(itemNotice.getImageSmallUrl());
                    NoticeXz.setImageUrl(itemNotice.getImageUrl());
                    NoticeXz.setNoticeContent(itemNotice.getNoticeContent());
                    NoticeXz.setNoticeId(itemNotice.getNoticeId());
                    NoticeXz.setNoticeTitle(itemNotice.getNoticeTitle());
                    NoticeXz.setNoticeType(itemNotice.getNoticeType());
                    NoticeXz.setOperatorName(itemNotice.getOperatorName());
                    NoticeXz.setRangeType(itemNotice.getRangeType());
                    NoticeXz.setReleaseTime(itemNotice.getReleaseTime());
                    NoticeXz.setRemark(itemNotice.getRemark());
                    NoticeXz.setNid(itemNotice.getNid());
                    NoticeXz.setClassName(itemNotice.getClassName());
                    // setData swaps the entry at this position; the intents below still carry
                    // itemNotice, the object read before the swap.
                    adapter.setData(position, NoticeXz);
                }
                Intent it = null;
                // A contextType of "2" opens the HTML view with the notice content. Any other
                // value opens the detail screen keyed by noticeId. Both get rangeType 2, the same
                // range used in this screen's requests.
                if (itemNotice.getContextType().toString().equals("2")) {
                    it = new Intent(SingleClassMsg.this, NoticeHtmlActivity.class);
                    it.putExtra("noticeContent", itemNotice.getNoticeContent());
                    it.putExtra("NoticeStu", itemNotice);
                } else {
                    it = new Intent(SingleClassMsg.this, NoticeDetailActivity.class);
                    it.putExtra("NoticeDetailItem", itemNotice.getNoticeId());
                    it.putExtra("NoticeStu", itemNotice);
                }
                it.putExtra("rangeType", 2);
                startActivity(it);
            }
        });
    }

    @Override
    public void initData() {

    }

    /**
     * Binds one notice per row: class name, importance badge, title, content, time, publisher and
     * unread marker.
     */
    private class NoticeAdapter extends BaseQuickAdapter<NoticeForSchOut, BaseViewHolder> {

        public NoticeAdapter(int layoutResId, List<NoticeForSchOut> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, NoticeForSchOut item) {
            LinearLayout llImrortant = (LinearLayout) helper.getView(R.id.llImrortant);
            if(item!=null){
                RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) llImrortant.getLayoutParams();
                // setGone with true makes the view visible, so the class name is always shown,
                // with the prefix string in front.
                helper.setGone(R.id.tvClassName,true).setText(R.id.tvClassName,getString(R.string.system_msg_class_prefix)+item.getClassName());
                // noticeType 1 marks an important notice. The badge layout gets -2 (WRAP_CONTENT)
                // for both size values; other types get 0 for both, so the badge takes no space.
                if (item.getNoticeType() == 1) {
                        //重要
                    helper.setText(R.id.tvImportant,  getString(R.string.system_msg_important)).setGone(R.id.llImrortant, true);
                    linearParams.height = -2;// 控件的高自适应
                    linearParams.width = -2;// 控件的宽自适应
                } else {
                        //普通
                    helper.setText(R.id.tvImportant, getString(R.string.system_msg_normal)).setGone(R.id.llImrortant, false);
                    linearParams.height = 0;// 控件的高设为0
                    linearParams.width = 0;// 控件的宽设为0
                }
                    //公告名字
                String noticeTitle = item.getNoticeTitle();
                if (!TextUtils.isEmpty(noticeTitle)) {
                    helper.setText(R.id.tvTitle, "" +noticeTitle);
                } else {
                    // Empty fields are written as a single space, so the recycled row never shows
                    // text from an earlier item.
                    helper.setText(R.id.tvTitle, " ");
                }
                //公告内容
                String noticeContent = item.getNoticeContent();
                if (!TextUtils.isEmpty(noticeContent)) {
                    helper.setText(R.id.tvContent, ""+ noticeContent);
                } else {
                    helper.setText(R.id.tvContent, " ");
                }
                    //发布时间
                String releaseTime = item.getReleaseTime();
                if (!TextUtils.isEmpty(releaseTime)) {
                    helper.setText(R.id.tvTime, ""+ releaseTime);
                } else {
                    helper.setText(R.id.tvTime, " ");
                }
                String operatorName = item.getOperatorName();
                if (!TextUtils.isEmpty(operatorName)) {
                    // The operator name sits between the publish prefix and suffix strings; with
                    // no name the line becomes a blank space.
                    helper.setText(R.id.tvUserInput, ""+getString(R.string.system_msg_publish_prefix) + operatorName + getString(R.string.system_msg_publish_suffix));
                } else {
                    helper.setText(R.id.tvUserInput, " ");
                }
                //已读,未读状态  0,是未读   1，是已读
                int isRead = item.getIsRead();
                // The unread marker is visible only when isRead is 0; any other value hides it.
                helper.setGone(R.id.tvReadStatus, !TextUtils.isEmpty(isRead + "") && isRead == 0);
            }
        }
    }


}
