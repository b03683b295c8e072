/*
 * Shows a paged list of wrong-answer questions, optionally filtered by a question book picked in a
 * dialog, and lets the user delete entries or start a practice run over them. initView binds the
 * views, builds the delete confirmation dialog and wires the clicks. initData then creates empty
 * lists, requests page one for all books and builds the book dialog around the shared
 * topicBookInfoList. Every fetch goes through getTopicInfoForW, whose position argument selects
 * list mode or practice mode. The first non-empty list result triggers getTopicBook, which refills
 * the shared book list in place so the dialog sees it.
 */
package com.cyvalia.lesson.activity.wtopic;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSONObject;
import com.cyvalia.api.entity.lesson.LessonIntoData;
import com.cyvalia.api.entity.lesson.TopicBooLongkInfo;
import com.cyvalia.api.entity.lesson.TopicBookInfo;
import com.cyvalia.api.entity.lesson.TopicWrongEntity;
import com.cyvalia.common.dialog.CommomDialogText;
import com.cyvalia.common.lepRequest.common.lelConsts;
import com.cyvalia.common.lepRequest.request.lelCommonRequest;
import com.cyvalia.common.lepRequest.request.lelCommonRequestCallback;
import com.cyvalia.common.mvp.BaseActivity;
import com.cyvalia.common.util.AppUtils;
import com.cyvalia.common.util.StringTUtils;
import com.cyvalia.common.util.ToastLepUtils;
import com.cyvalia.common.util.view.DrawableGetUtil;
import com.cyvalia.lesson.R;
import com.cyvalia.lesson.adapter.topic.TopicListAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * desc    : 错题本列表页面
 */
public class WrongListActivity extends BaseActivity implements WrongListDialog.WrongListListener {
    /**
     * One-based page number sent as pageNum. Load-more raises it, refresh and book changes reset
     * it to 1, and a failed later page steps it back.
     */
    private int page = 1;

    private lelCommonRequest request;
    private Context context;
    /**
     * The adapter is given this same list, so it is cleared and appended in place rather than
     * replaced.
     */
    private List<TopicWrongEntity> topicWrongEntities;//错题本试题列表集合

    /**
     * WrongListDialog receives this same reference. getTopicBook fills it with an all-books entry
     * at index 0, then the server's books, so dialog indices map directly onto it.
     */
    private ArrayList<TopicBookInfo> topicBookInfoList;//试题册列表集合

    private TopicListAdapter adapter;
    RecyclerView rvTopicList;
    SwipeRefreshLayout srTopicList;
    RelativeLayout rlWrongExercise;
    /**
     * questionId and deleteIndex are captured when the delete icon is tapped and read later by the
     * confirmation dialog's callback.
     */
    private long questionId;
    private CommomDialogText dialog;
    RelativeLayout rlChoseBook;
    TextView tvTopicBookName;//试题册名称
    RelativeLayout rlHead;
    ImageView ivBack;
    RelativeLayout rlNoTopic;
    WrongListDialog wrongListDialog;

    private int deleteIndex;

    @Override
    public int onBindLayout() {
        return R.layout.activity_wrong_list;
    }

    @Override
    public void initView() {
        context = this;
        setStatusBarDark("#0C80FB");
        rlChoseBook = findViewById(R.id.rlChoseBook);
        ivBack = findViewById(R.id.ivBack);
        rlHead = findViewById(R.id.rlHead);
        rvTopicList = findViewById(R.id.rvTopicList);
        srTopicList = findViewById(R.id.srTopicList);
        rlWrongExercise = findViewById(R.id.rlWrongExercise);
        tvTopicBookName = findViewById(R.id.tvTopicBookName);
        rlNoTopic = findViewById(R.id.rlNoTopic);

        request = lelCommonRequest.getInstance();
        initBg();
        setClick();
    }

    @Override
    public void initData() {
        getData();
    }

    private void setClick() {
        // Passing -1 makes a practice-mode request of type 2 with no bookId, using whatever page
        // value is current.
        rlWrongExercise.setOnClickListener(v -> getTopicInfoForW("", -1));
        // With no books loaded the refresh only stops the spinner. Otherwise it restarts at page 1
        // for the book selected in the dialog.
        srTopicList.setOnRefreshListener(() -> {
            if (topicBookInfoList.size() == 0) {
                srTopicList.setRefreshing(false);
                return;
            }
            page = 1;
            // The selected index becomes the position argument. Index 0 is all books, so it sends
            // no bookId, while any higher index sends that book's id.
            TopicBookInfo topicBookInfo = wrongListDialog.getAdapter().getSelectSingle();
            if (topicBookInfo != null) {
                getTopicInfoForW(topicBookInfo.getBookId(), wrongListDialog.getAdapter().getSelectIndex());
            }
        });
        // The picker only opens once getTopicBook has filled the book list.
        rlChoseBook.setOnClickListener(v -> {
            if (topicBookInfoList.size() == 0) {
                return;
            }
            wrongListDialog.show();
        });
    }

    private void getData() {
        topicBookInfoList = new ArrayList<>();
        topicWrongEntities = new ArrayList<>();
        // Position 0 means list mode (type 1) with no book filter.
        getTopicInfoForW("", 0);
        setAdapterBooks();
    }

    /**
     * position == -1 requests all wrong questions for practice; position > 0 filters by the selected book.
     */
    private void getTopicInfoForW(String mBookId, int position) {
        try {
            showLoading();
            JSONObject mJsonObject = StringTUtils.OuterParametersTokenData(context);
            JSONObject mJsonObjects = new JSONObject();
            mJsonObjects.put("pageNum", page);
            // The bookId is only sent for a real book; both index 0 and practice mode (-1) leave
            // it out.
            if (position > 0) {
                mJsonObjects.put("bookId", mBookId);
            }
            if (position == -1) {
                mJsonObjects.put("type", 2);
            } else {
                mJsonObjects.put("type", 1);
            }
            mJsonObject.put("data", mJsonObjects);
            request.upLoadData(mJsonObject.toString(), lelConsts.GET_TOPIC_LIST, "", new lelCommonRequestCallback<List<TopicWrongEntity>>() {
                @Override
                public void onRequsetResultUI() {
                    hideLoading();
                    srTopicList.setRefreshing(false);
                }

                @Override
                public void onSuccess(List<TopicWrongEntity> topicWrongEntities) throws JSONException {
                    // In practice mode a null or empty response changes nothing here. In list mode
                    // an empty later page ends loading more, and an empty first page shows the
                    // empty-state views.
                    if (position != -1 || (topicWrongEntities != null && topicWrongEntities.size() > 0)) {
                        // Runs for every list-mode response and for non-empty practice responses,
                        // and refreshes the header from the dialog's current selection.
                        showBookTitle();
                        if (topicWrongEntities == null || topicWrongEntities.size() == 0) {
                            // An empty later page keeps the rows already shown and only tells the
                            // adapter that nothing more can load.
                            if (page > 1 && adapter != null) {
                                adapter.loadMoreEnd();
                                return;
                            }
                            WrongListActivity.this.topicWrongEntities.clear();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                            rlWrongExercise.setVisibility(View.GONE);
                            rlNoTopic.setVisibility(View.VISIBLE);
                        } else {
                            if (position == -1) {
                                // Practice mode collects each entry's question number, skipping
                                // entries without info, and opens the lesson controller with
                                // into-type 3 and audio on. The list and the page are left
                                // untouched.
                                List<String> questionNums = new ArrayList<>();
                                if (topicWrongEntities == null) {
                                    return;
                                }
                                for (int j = 0; j < topicWrongEntities.size(); j++) {
                                    if (topicWrongEntities.get(j).getInfo() != null) {
                                        questionNums.add(topicWrongEntities.get(j).getInfo().getQuestionNum());
                                    }
                                }
                                LessonIntoData data = new LessonIntoData();
                                data.setIntoTyple(3);
                                data.setQuestionNums(questionNums);
                                data.setIsPlayQAAudio(true);
                                ARouter.getInstance().build("/lesson/LessonControllerActivity")
                                        .withSerializable("LESSONCONTROLLERDATA", data)
                                        .navigation();
                            } else {
                                // Page 1 replaces the current rows; later pages are appended after
                                // them.
                                if (page == 1 && WrongListActivity.this.topicWrongEntities.size() != 0) {
                                    WrongListActivity.this.topicWrongEntities.clear();
                                }
                                WrongListActivity.this.topicWrongEntities.addAll(topicWrongEntities);
                                if (WrongListActivity.this.topicWrongEntities == null) {
                                    return;
                                }
                                if (WrongListActivity.this.topicWrongEntities.size() == 0) {
                                    if (adapter != null) {
                                        adapter.notifyDataSetChanged();
                                    }
                                    rlWrongExercise.setVisibility(View.GONE);
                                    rlNoTopic.setVisibility(View.VISIBLE);
                                } else {
                                    rlWrongExercise.setVisibility(View.VISIBLE);
                                    rlNoTopic.setVisibility(View.GONE);
                                    setAdapterTopics();
                                    // Ten rows are expected per page. On page 2 the threshold is
                                    // 20: a total of 17 rows means the last page came back short,
                                    // so loading ends, while exactly 20 rows allows another
                                    // load-more.
                                    if (WrongListActivity.this.topicWrongEntities.size() < ((page - 1) * 10 + 10)) {
                                        adapter.loadMoreEnd();
                                    } else {
                                        adapter.loadMoreComplete();
                                    }
                                    // The book list is fetched once, after the first non-empty
                                    // list result, and only while it is still empty.
                                    if (topicBookInfoList.size() == 0) {
                                        getTopicBook();
                                    }
                                }
                            }
                        }
                    }
                }

                @Override
                public void onFailures(Exception e) {
                    ToastLepUtils.showShort(context, "请求超时");
                    // Only a failed load-more in list mode rolls page back, so the next attempt
                    // asks for the same page again. A failed first page leaves page at 1.
                    if (position != -1 && page > 1 && adapter != null) {
                        page--;
                        adapter.loadMoreFail();
                    }
                }

                @Override
                public void onError(String msg) {
                    StringTUtils.requestBackLogShow(context, msg);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void getTopicBook() {
        try {
            JSONObject mJsonObject = StringTUtils.OuterParametersTokenData(context);
            mJsonObject.put("data", new JSONObject());
            request.upLoadData(mJsonObject.toString(), lelConsts.GET_TOPIC_ALLBOOK, "list", new lelCommonRequestCallback<List<TopicBooLongkInfo>>() {
                @Override
                public void onSuccess(List<TopicBooLongkInfo> topBookStrList) throws JSONException {
                    // A null or empty response leaves the current book list as it is. Otherwise
                    // the list is rebuilt: the all-books entry with an empty id, then each server
                    // book with its numeric id as a string. For example, two server books give
                    // three entries, and index 1 is the first server book.
                    if (topBookStrList != null && topBookStrList.size() > 0) {
                        if (topicBookInfoList.size() != 0) {
                            topicBookInfoList.clear();
                        }
                        if (topBookStrList == null) {
                            return;
                        }
                        if (topBookStrList.size() > 0) {
                            TopicBookInfo topicBookInfo = new TopicBookInfo();
                            topicBookInfo.setBookName(getString(com.cyvalia.common.R.string.all_book));
                            topicBookInfo.setBookId("");
                            topicBookInfoList.add(topicBookInfo);
                            for (int i = 0; i < topBookStrList.size(); i++) {
                                TopicBookInfo topicBookInfo1 = new TopicBookInfo();
                                topicBookInfo1.setBookName(topBookStrList.get(i).getBookName());
                                topicBookInfo1.setBookId(Long.toString(topBookStrList.get(i).getBookId()));
                                topicBookInfoList.add(topicBookInfo1);
                            }
                            // The list was changed in place, so the dialog's adapter has to be
                            // notified to show the new entries.
                            wrongListDialog.getAdapter().notifyDataSetChanged();
                        }
                    }
                }

                @Override
                public void onFailures(Exception e) {
                    ToastLepUtils.showShort(context, "请求超时");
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

    private void setAdapterTopics() {
        // The adapter and layout manager are set up on the first call only; later calls pass the
        // same backing list again through setNewData. The listeners below are set again on every
        // call.
        if (adapter == null) {
            adapter = new TopicListAdapter(R.layout.topicw_item, topicWrongEntities, context);
            rvTopicList.setLayoutManager(new LinearLayoutManager(context));
            rvTopicList.setAdapter(adapter);
        } else {
            adapter.setNewData(topicWrongEntities);
        }

        // The page is advanced before the request is made. With no book selected it falls back to
        // all books in list mode.
        adapter.setOnLoadMoreListener(() -> {
            page++;
            TopicBookInfo topicBookInfo = wrongListDialog.getAdapter().getSelectSingle();
            if (topicBookInfo != null) {
                getTopicInfoForW(topicBookInfo.getBookId(), wrongListDialog.getAdapter().getSelectIndex());
            } else {
                getTopicInfoForW("", 0);
            }
        });

        // Tapping a row opens the lesson controller with into-type 1, that entry's answer and the
        // error flag set.
        adapter.setOnItemClickListener((adapter, view, i) -> {
            LessonIntoData data = new LessonIntoData();
            data.setIntoTyple(1);
            data.setQuestion(topicWrongEntities.get(i).getAnswer());
            data.setError(true);
            ARouter.getInstance().build("/lesson/LessonControllerActivity")
                    .withSerializable("LESSONCONTROLLERDATA", data)
                    .navigation();
        });

        // The delete icon only records the entry's id and row index, then asks for confirmation;
        // the request itself is made from the dialog callback in initBg.
        adapter.setOnItemChildClickListener((adapter, view, position) -> {
            int id = view.getId();
            if (id == R.id.rlDelete) {
                questionId = topicWrongEntities.get(position).getInfo().getEntityId();
                deleteIndex = position;
                dialog.show();
            }
        });
    }

    /**
     * The position is the row index captured when the delete icon was tapped. On success that row
     * is removed from the adapter, and an emptied list switches to the empty-state views.
     */
    private void deleteWrongItem(long questionId, int position) {
        try {
            showLoading();
            JSONObject mJsonObject = StringTUtils.OuterParametersTokenData(context);
            JSONObject mJsonObjects = new JSONObject();
            mJsonObjects.put("entityId", questionId);
            mJsonObject.put("data", mJsonObjects);
            request.upLoadData(mJsonObject.toString(), lelConsts.DELETE_TOPIC_ITEM, "", new lelCommonRequestCallback<String>() {
                @Override
                public void onRequsetResultUI() {
                    hideLoading();
                    srTopicList.setRefreshing(false);
                }

                @Override
                public void onSuccess(String s) throws JSONException {
                    adapter.remove(position);
                    if (adapter.getData().size() == 0) {
                        rlNoTopic.setVisibility(View.VISIBLE);
                        rlWrongExercise.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onFailures(Exception e) {
                    ToastLepUtils.showShort(context, "请求超时");
                }

                @Override
                public void onError(String msg) {
                    StringTUtils.requestBackLogShow(context, msg);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setAdapterBooks() {
        // This activity is passed as the listener, so confirmListener runs when the user confirms
        // a book. clickTag(0) is applied to index 0, which becomes the all-books entry once the
        // books load.
        wrongListDialog = new WrongListDialog(this, getString(com.cyvalia.common.R.string.select_book), topicBookInfoList, this);
        wrongListDialog.getAdapter().clickTag(0);
    }

    /**
     * The title starts as the all-books text. Once books are loaded, a selection index of -1 shows
     * entry 0, and any other index shows that book's name.
     */
    private void showBookTitle() {
        tvTopicBookName.setText(getString(com.cyvalia.common.R.string.all_book));
        if (topicBookInfoList == null || topicBookInfoList.size() == 0) {
            return;
        }
        if (wrongListDialog.getAdapter().getSelectIndex() == -1) {
            tvTopicBookName.setText(topicBookInfoList.get(0).getBookName());
        } else {
            tvTopicBookName.setText(topicBookInfoList.get(wrongListDialog.getAdapter().getSelectIndex()).getBookName());
        }
    }

    private void initBg() {
        // Deletes only when the user confirms, and dismisses the dialog in either case.
        dialog = new CommomDialogText(context, com.cyvalia.common.R.style.dialog, getString(com.cyvalia.common.R.string.msg_remove_question), (dialog, confirm) -> {
            if (confirm) {
                deleteWrongItem(questionId, deleteIndex);
            }
            dialog.dismiss();
        });
        dialog.setNegativeButton(getString(com.cyvalia.common.R.string.cancel));
        dialog.setPositiveButton(getString(com.cyvalia.common.R.string.ok));
        // Both radii are converted from dp to pixels and repeated eight times in each array,
        // giving 17dp rounding for the book picker and 23dp for the practice button.
        float radius = AppUtils.dpToPx(this, 17.0F);
        float radius1 = AppUtils.dpToPx(this, 23.0F);

        float[] radii = {radius, radius, radius, radius, radius, radius, radius, radius};
        float[] radii1 = {radius1, radius1, radius1, radius1, radius1, radius1, radius1, radius1};
        DrawableGetUtil.setBackground(DrawableGetUtil.getNeedDrawable(radii, context.getResources().getColor(com.cyvalia.common.R.color.basic_bg_corner1)), rlChoseBook);
        DrawableGetUtil.setBackground(DrawableGetUtil.getNeedDrawable(radii1, context.getResources().getColor(com.cyvalia.common.R.color.color_main)), rlWrongExercise);
    }

    public void backPage(View view) {
        finish();
    }

    /**
     * Existing rows are cleared at once so the previous book's questions disappear before the new
     * request. Page is reset to 1 and the first page for the newly selected book is requested.
     */
    @Override
    public void confirmListener() {
        topicWrongEntities.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        page = 1;
        TopicBookInfo topicBookInfo = wrongListDialog.getAdapter().getSelectSingle();
        if (topicBookInfo != null) {
            getTopicInfoForW(topicBookInfo.getBookId(), wrongListDialog.getAdapter().getSelectIndex());
        }
    }
}
