/*
 * Shows the user's unlocked books as a paged, pull-to-refresh list and lets the user either open a
 * book or swap the book tied to a row's snCode. initData resets to page 1 and calls
 * setMyUnlockedData, which appends each page to bookList and rebinds the adapter through
 * setAdapter. A row tap runs intoBook, which loads the book by id and hands it to GetBookCommon. A
 * child-view tap shows a confirmation overlay; confirming runs checkBook, whose dialog chain ends
 * in ShowSureUpdata replacing that row. The fields bookItem, positionItem and indexBook are
 * written by the click and dialog callbacks and read by the later requests, so that order must
 * hold.
 */
package com.cyvalia.book.activity;

import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toolbar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cyvalia.api.entity.book.ApiBookInfo;
import com.cyvalia.api.entity.book.MyBook;
import com.cyvalia.api.entity.book.SnBookInfo;
import com.cyvalia.api.entity.book.UnLockBookData;
import com.cyvalia.api.entity.book.UnlockBook;
import com.cyvalia.api.http.RxAdapter;
import com.cyvalia.book.R;
import com.cyvalia.book.adapter.MyUnLockAdapter;
import com.cyvalia.common.dialog.ComDialogTextBook;
import com.cyvalia.common.dialog.DialogSNBookList;
import com.cyvalia.common.kt.APIktKt;
import com.cyvalia.common.lepRequest.common.lelConsts;
import com.cyvalia.common.lepRequest.request.lelCommonRequest;
import com.cyvalia.common.lepRequest.request.lelCommonRequestCallback;
import com.cyvalia.common.mvp.BaseActivity;
import com.cyvalia.common.util.StringTUtils;
import com.cyvalia.common.util.ToastUtil;
import com.cyvalia.common.util.book.GetBookCommon;

import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class MyUnlockedActivity extends BaseActivity {
    Toolbar toolbar_root;

    TextView toolbar_title;

    ImageView bt_toolbar_left;

    SwipeRefreshLayout refreshLayout;

    RecyclerView recyclerview;

    TextView tvunlockbooktipCancleBtn;

    TextView tvunlockbooktipTrueBtn;

    RelativeLayout rlunlockbooktip;

    LinearLayout llunlockbookNoData;

    /**
     * Accumulates rows across pages. The same list instance is handed to the adapter, so clearing
     * it on refresh or appending to it in onNext changes the adapter's backing data directly.
     */
    private List<UnlockBook> bookList;
    private MyUnLockAdapter adapter;
    private lelCommonRequest request;
    /**
     * One-based page number sent to the server. Load-more increments it, a failed load-more steps
     * it back, and refresh resets it to 1.
     */
    private int pageNum;
    /**
     * Row most recently tapped by either click listener. checkBook and ShowSureUpdata read its
     * bookId and snCode, so a tap must set it before either runs.
     */
    private UnlockBook bookItem;
    /**
     * Candidate index picked in the list dialog (action 0). The field is never reset, so a later
     * dialog starts from the earlier pick, or from 0 if none was made.
     */
    private int indexBook;
    /**
     * Adapter position of the row whose swap is being confirmed. Only the child-click listener
     * sets it, and ShowSureUpdata uses it to replace that row.
     */
    private int positionItem;
    /**
     * Created lazily on the first successful intoBook, then reused.
     */
    private GetBookCommon common;

    @Override
    public int onBindLayout() {
        return R.layout.activity_my_unlocked;
    }

    @Override
    public void initView() {
        setStatusBarDark("#0C80FB");
        toolbar_root = findViewById(com.cyvalia.common.R.id.toolbar_root);
        toolbar_title = findViewById(com.cyvalia.common.R.id.toolbar_title);
        bt_toolbar_left = findViewById(com.cyvalia.common.R.id.bt_toolbar_left);
        refreshLayout = findViewById(R.id.refreshLayout);
        recyclerview = findViewById(R.id.recyclerview);
        tvunlockbooktipCancleBtn = findViewById(R.id.tvunlockbooktipCancleBtn);
        tvunlockbooktipTrueBtn = findViewById(R.id.tvunlockbooktipTrueBtn);
        rlunlockbooktip = findViewById(R.id.rlunlockbooktip);
        llunlockbookNoData = findViewById(R.id.llunlockbookNoData);
        toolbar_root.setBackgroundColor(getColor(com.cyvalia.common.R.color.color_main));
        toolbar_title.setText(getString(R.string.my_unlocked_title));
        toolbar_title.setTextColor(getColor(com.cyvalia.common.R.color.color_white));
    }

    @Override
    public void initData() {
        request = lelCommonRequest.getInstance();
        bookList = new ArrayList<>();
        pageNum = 1;
        // Requests page 1 as soon as the activity's data is initialised.
        setMyUnlockedData();
    }

    @Override
    public void initListener() {
        super.initListener();
        bt_toolbar_left.setOnClickListener(view -> {
            finish();
        });
        // Refresh clears the list before sending the request, so the page-1 rows appended in
        // onNext do not duplicate old rows. The list stays empty while the request is pending.
        refreshLayout.setOnRefreshListener(() -> {
            pageNum = 1;
            if (bookList.size() != 0) {
                bookList.clear();
            }
            setMyUnlockedData();
        });
        tvunlockbooktipCancleBtn.setOnClickListener(view -> rlunlockbooktip.setVisibility(View.GONE));
        // Confirming hides the overlay and then starts the unlock lookup for the bookItem that the
        // child-click listener stored.
        tvunlockbooktipTrueBtn.setOnClickListener(view -> {
            rlunlockbooktip.setVisibility(View.GONE);
            checkBook();
        });
    }

    /**
     * Wraps {"pageNum": n} with AssembleRequestBady, posts it as UTF-8 JSON, and routes the result
     * through the exception and scheduler transformers before the observer runs.
     */
    private void setMyUnlockedData() {
        try {
            showLoading();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("pageNum", pageNum);
            RequestBody body = RequestBody.create(APIktKt.AssembleRequestBady(this, jsonObject).toString(),
                    MediaType.parse("application/json; charset=utf-8"));
            mCommonService.postGetMyCodeRecord(body)
                    .compose(RxAdapter.exceptionTransformer())
                    .compose(RxAdapter.schedulersTransformer())
                    .subscribe(new Observer<UnLockBookData>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(UnLockBookData unLockBookData) {
                            // Appends this page and rebinds. If the server reports a total of 25
                            // and 10 rows have arrived so far, 10 < 25 calls loadMoreComplete so
                            // paging continues. Once the list reaches 25 rows, loadMoreEnd stops
                            // further load-more calls.
                            UnLockBookData.RecordUnlockBook data = unLockBookData.getRecord();
                            bookList.addAll(data.getData());
                            setAdapter();
                            // setAdapter always assigns adapter on its first call, so this guard
                            // only matters if that method changes.
                            if (adapter == null) return;
                            if (bookList.size() < data.getDataCount()) {
                                adapter.loadMoreComplete();
                            } else {
                                adapter.loadMoreEnd();
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Stops both progress indicators. For a failed load-more, pageNum goes
                            // back so the next attempt re-requests the same page. A failed first
                            // page leaves pageNum at 1.
                            hideLoading();
                            refreshLayout.setRefreshing(false);
                            if (pageNum > 1) {
                                pageNum--;
                                if (adapter != null) adapter.loadMoreFail();
                            }
                        }

                        @Override
                        public void onComplete() {
                            // Loading is hidden here and in onError, not in onNext.
                            hideLoading();
                            refreshLayout.setRefreshing(false);
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置适配器
     */
    private void setAdapter() {
        // The first call creates the adapter over bookList and installs the empty layout. Later
        // calls pass the same list to setNewData.
        if (adapter == null) {
            adapter = new MyUnLockAdapter(R.layout.item_my_unlocked, bookList);
            recyclerview.setLayoutManager(new LinearLayoutManager(this));
            recyclerview.setAdapter(adapter);
            adapter.setEmptyView(R.layout.layout_unlock_book_empty, recyclerview);
            adapter.isUseEmpty(true);
        } else {
            adapter.setNewData(bookList);
        }

        // These listeners are registered again after every page response, and each registration
        // replaces the previous one.
        adapter.setOnLoadMoreListener(() -> {
            pageNum++;
            setMyUnlockedData();
        }, recyclerview);

        // Stores the row and its position, then shows the confirmation overlay. A null row leaves
        // the overlay hidden.
        adapter.setOnItemChildClickListener((adapter, view, position) -> {
            bookItem = bookList.get(position);
            positionItem = position;
            if (bookItem == null) return;
            rlunlockbooktip.setVisibility(View.VISIBLE);
        });

        // Stores the tapped row but not positionItem, so positionItem still refers to the last
        // child-clicked row.
        adapter.setOnItemClickListener((adapter, view, position) -> {
            bookItem = bookList.get(position);
            intoBook();
        });
    }

    private void intoBook() {
        try {
            showLoading();
            // Body is the token parameters from OuterParametersToken, with {"bookId": id} under
            // "data". checkBook and ShowSureUpdata build their bodies the same way.
            com.alibaba.fastjson.JSONObject jsonObject = StringTUtils.OuterParametersToken(this);
            com.alibaba.fastjson.JSONObject bookData = new com.alibaba.fastjson.JSONObject();
            bookData.put("bookId", bookItem.getBookId());
            jsonObject.put("data", bookData);
            request.upLoadData(jsonObject.toString(), lelConsts.GETBOOKSBYBOOKID, "", new lelCommonRequestCallback<MyBook>() {
                @Override
                public void onRequsetResultUI() {
                    hideLoading();
                }

                @Override
                public void onSuccess(MyBook info) throws JSONException {
                    // A null result shows a generic data-error toast and skips navigation.
                    if (info == null) {
                        ToastUtil.showToast(getString(com.cyvalia.common.R.string.msg_get_data_error));
                        return;
                    }
                    if (common == null) {
                        common = new GetBookCommon();
                    }
                    // Loads the book detail first. Only its success callback opens the book
                    // screen, passing both the MyBook and the detail object. The other callback
                    // does nothing.
                    common.getBookDetail(info, MyUnlockedActivity.this, new GetBookCommon.OnGetBookInfoCallBack() {
                        @Override
                        public void getCompeletSuccess(Object obj) {
                            common.IntoCompleteActivity(MyUnlockedActivity.this, info, obj);
                        }

                        @Override
                        public void getCompelete() {

                        }
                    });
                }

                @Override
                public void onFailures(Exception e) {
                    // Transport failures show a fixed timeout message, while onError shows the
                    // text returned by the server.
                    StringTUtils.requestBackLogShow(MyUnlockedActivity.this, "请求超时");
                }

                @Override
                public void onError(String errstr) {
                    StringTUtils.requestBackLogShow(MyUnlockedActivity.this, errstr);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 解锁书籍
     */
    private void checkBook() {
        try {
            showLoading();
            com.alibaba.fastjson.JSONObject jsonObject = StringTUtils.OuterParametersToken(this);
            com.alibaba.fastjson.JSONObject bookData = new com.alibaba.fastjson.JSONObject();
            bookData.put("bookId", bookItem.getBookId());
            jsonObject.put("data", bookData);
            // Requests the list of books that the selected row's book can be swapped for.
            request.upLoadData(jsonObject.toString(), lelConsts.UNLOCK_SN_GETBOOKS, "", new lelCommonRequestCallback<SnBookInfo>() {
                @Override
                public void onRequsetResultUI() {
                    hideLoading();
                }

                @Override
                public void onSuccess(SnBookInfo info) throws JSONException {
                    if (info == null) {
                        ToastUtil.showToast(getString(com.cyvalia.common.R.string.msg_get_data_error));
                        return;
                    }
                    // Dialog actions: 0 records the chosen candidate index, 1 and 3 close the
                    // list, and 2 opens a detail dialog for the candidate at indexBook. If the
                    // user confirms there, ShowSureUpdata receives that candidate and the list
                    // dialog, so the list closes only after the swap succeeds.
                    DialogSNBookList dialog = new DialogSNBookList(MyUnlockedActivity.this,
                            info, com.cyvalia.common.R.style.dialog_bottom_full, (dialog1, action, index) -> {
                        // index对应书籍的位置
                        switch (action) {
                            case 0:
                                indexBook = index;
                                break;
                            case 1:
                                dialog1.dismiss(); // 关闭弹框
                                break;
                            case 2:
                                new ComDialogTextBook(MyUnlockedActivity.this, com.cyvalia.common.R.style.dialog_bottom_full,
                                        info.getApiBookOutList().get(indexBook), true, (dialog2, isUpdata) -> {
                                    if (isUpdata) {
                                        ShowSureUpdata(info.getApiBookOutList().get(indexBook), dialog1);
                                    }
                                    dialog2.dismiss();
                                }).show();
                                break;
                            case 3:
                                dialog1.dismiss(); // 关闭弹框
                                break;
                            default:
                                break;
                        }
                    });
                    dialog.show();
                }

                @Override
                public void onFailures(Exception e) {
                    StringTUtils.requestBackLogShow(MyUnlockedActivity.this, "请求超时");
                }

                @Override
                public void onError(String errstr) {
                    StringTUtils.requestBackLogShow(MyUnlockedActivity.this, errstr);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts fromBookId and snCode from the current row and toBookId from the chosen candidate. It
     * passes "record" as the third argument, where the other two requests pass an empty string.
     */
    private void ShowSureUpdata(ApiBookInfo info, Dialog dialog) {
        try {
            showLoading();
            com.alibaba.fastjson.JSONObject jsonObject = StringTUtils.OuterParametersToken(this);
            com.alibaba.fastjson.JSONObject updataData = new com.alibaba.fastjson.JSONObject();
            updataData.put("fromBookId", bookItem.getBookId());
            updataData.put("toBookId", Long.valueOf(info.getBookId()));
            updataData.put("snCode", bookItem.getSnCode());
            jsonObject.put("data", updataData);
            request.upLoadData(jsonObject.toString(), lelConsts.UNLOCKBOOK_UPDATLIST, "record", new lelCommonRequestCallback<UnlockBook>() {
                @Override
                public void onRequsetResultUI() {
                    hideLoading();
                }

                @Override
                public void onSuccess(UnlockBook info) throws JSONException {
                    // On a non-null result, closes the list dialog and replaces the row at
                    // positionItem with the returned UnlockBook. If the result is null, the dialog
                    // stays open and the list is unchanged.
                    if (info == null) return;
                    if (dialog == null) return;
                    dialog.dismiss();
                    if (adapter == null) return;
                    adapter.setData(positionItem, info);
                }

                @Override
                public void onFailures(Exception e) {
                    StringTUtils.requestBackLogShow(MyUnlockedActivity.this, "请求超时");
                }

                @Override
                public void onError(String errstr) {
                    StringTUtils.requestBackLogShow(MyUnlockedActivity.this, errstr);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
