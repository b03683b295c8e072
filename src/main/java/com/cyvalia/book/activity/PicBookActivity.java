/*
 * Shows one book's lessons and opens the chosen lesson's content. The book comes from the
 * launching Intent, and a first request fills a horizontal list of lessons. Tapping a free lesson
 * stores its code and name, then repeats the request with that code to fill a sliding dialog list.
 * Tapping a free item there fetches its template and routes to a screen by template code, while
 * the shared isClickBack flag blocks repeat taps during that fetch. Items whose free flag is 0 go
 * to the book limit check instead, and background audio follows onResume, onStop and onDestroy.
 */
package com.cyvalia.book.activity;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.qqtheme.framework.widget.StrokeTextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cyvalia.api.entity.book.MyBook;
import com.cyvalia.api.entity.online.QueryTemplateOut;
import com.cyvalia.api.entity.spark.QueryBookBean;
import com.cyvalia.api.entity.spark.SparkBookPojo;
import com.cyvalia.api.http.ResponseThrowable;
import com.cyvalia.api.http.RxAdapter;
import com.cyvalia.book.R;
import com.cyvalia.book.adapter.PicBookAdapter;
import com.cyvalia.book.adapter.PicBookChildAdapter;
import com.cyvalia.common.activity.OnLineIntoActivity;
import com.cyvalia.common.app.ConfigApplication;
import com.cyvalia.common.kt.APIktKt;
import com.cyvalia.common.lepRequest.common.lelConsts;
import com.cyvalia.common.lepRequest.request.lelCommonRequest;
import com.cyvalia.common.lepRequest.request.lelCommonRequestCallback;
import com.cyvalia.common.mvp.BaseActivity;
import com.cyvalia.common.tool.audio.AudioPlayBackground;
import com.cyvalia.common.util.Des3Util;
import com.cyvalia.common.util.StringTUtils;
import com.cyvalia.common.util.ToastUtil;
import com.cyvalia.common.util.book.BookIntoLimit;

import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base class calls onBindLayout, initView and initData; initView must run first because initData
 * and setListener use the views it finds.
 */
public class PicBookActivity extends BaseActivity {

    private Context context;
    ImageView ivPicBookBack;
    StrokeTextView tvPicBookName;
    TextView tvPicBookCopyNotice;
    RecyclerView rvPicBookList;
    private PicBookAdapter adapter;
    private PicBookChildAdapter childAdapter;
    private List<SparkBookPojo> list;
    private List<SparkBookPojo> childList;
    TextView tvPicBookDlogBg;
    ImageView ivPicBookDlogClose;
    RecyclerView rvPicBookDlogList;
    RelativeLayout rlPicBookDlog;
    private TranslateAnimation showAnimation, hideAnimation;
    ImageView ivPicBookProjectionSBtn;
    ImageView ivPicBookFunHelp;
    ProgressBar downProgressBar;
    RelativeLayout rlProgress;
    TextView tvProgress;
    RelativeLayout rlProNotId;
    ImageView ivCloseDown;
    RelativeLayout rlProgressAll;
    private MyBook book;
    /**
     * Empty on the first request; after a lesson tap it holds that lesson's code, so any later
     * getBookDataInfo call sends it.
     */
    private String lessonCode = "";
    private String lessonName = "";
    private AudioPlayBackground playBackground;
    private lelCommonRequest commonRequest;
    private OnLineIntoActivity intoUtils;
    private boolean isClickBack;
    private BookIntoLimit limit;

    @Override
    public int onBindLayout() {
        return R.layout.activity_pic_book;
    }

    @Override
    public void initView() {
        context = this;
        ivPicBookBack = findViewById(R.id.ivPicBookBack);
        tvPicBookName = findViewById(R.id.tvPicBookName);
        tvPicBookCopyNotice = findViewById(R.id.tvPicBookCopyNotice);
        rvPicBookList = findViewById(R.id.rvPicBookList);
        tvPicBookDlogBg = findViewById(R.id.tvPicBookDlogBg);
        ivPicBookDlogClose = findViewById(R.id.ivPicBookDlogClose);
        rvPicBookDlogList = findViewById(R.id.rvPicBookDlogList);
        rlPicBookDlog = findViewById(R.id.rlPicBookDlog);
        downProgressBar = findViewById(com.cyvalia.common.R.id.downProgressBar);
        rlProgress = findViewById(com.cyvalia.common.R.id.rlProgress);
        tvProgress = findViewById(com.cyvalia.common.R.id.tvProgress);
        rlProNotId = findViewById(com.cyvalia.common.R.id.rlProNotId);
        ivCloseDown = findViewById(com.cyvalia.common.R.id.ivCloseDown);
        rlProgressAll = findViewById(com.cyvalia.common.R.id.rlProgressAll);
        ivPicBookProjectionSBtn = findViewById(R.id.ivPicBookProjectionSBtn);
        ivPicBookFunHelp = findViewById(R.id.ivPicBookFunHelp);
    }

    @Override
    public void initData() {
        // A missing "PictBookData" extra leaves book null; the early return then skips the
        // request, list setup and setListener, so no click handlers are attached.
        book = (MyBook) getIntent().getSerializableExtra("PictBookData");
        // Created before the null check, so onResume, onStop and onDestroy still find a player
        // when book is null.
        playBackground = new AudioPlayBackground(context);
        if (book == null) {
            ToastUtil.showToast(getString(com.cyvalia.common.R.string.msg_data_error));
            return;
        }
        // Appending "" turns a null name into the text "null" rather than throwing.
        tvPicBookName.setText(book.getBookName() + "");
        commonRequest = lelCommonRequest.getInstance();
        list = new ArrayList<>();
        childList = new ArrayList<>();
        // The false flag routes the response into the main list, not the dialog.
        getBookDataInfo(false);
        if (!TextUtils.isEmpty(book.getCopyrightNotice())) {
            tvPicBookCopyNotice.setVisibility(View.VISIBLE);
        }
        setListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning from a launched screen reopens the tap gate so child items respond again.
        isClickBack = false;
        playBackground.PlayAudio("backgroundcent.mp3");
    }

    //监听事件
    private void setListener() {
        // Both animations must exist before the close handler and the dialog-opening response use
        // them.
        ShowChlidAnimation();
        HideChlidAnimation();
        ivPicBookBack.setOnClickListener(view -> {
            finish();
        });
        ivPicBookDlogClose.setOnClickListener(view -> {//关闭课程弹框
            tvPicBookDlogBg.setVisibility(View.GONE);
            rlPicBookDlog.setVisibility(View.GONE);
            rlPicBookDlog.startAnimation(hideAnimation);
        });
        ivPicBookProjectionSBtn.setOnClickListener(view -> {//投屏模式

        });
        ivPicBookFunHelp.setOnClickListener(view -> {//帮助
            ARouter.getInstance().build("/main/JurisdictionActivity").navigation();
        });
        tvPicBookCopyNotice.setOnClickListener(view -> {//版权声明
            if (intoUtils == null) {
                intoUtils = new OnLineIntoActivity(context);
            }
            QueryTemplateOut templateOut = new QueryTemplateOut();
            // Spaces, commas, colons and exclamation marks are stripped: for name "Hello, World!"
            // and bookId 12 the key becomes "HelloWorld_copyrightnotice12"; a name made only of
            // those characters yields "Default".
            String re = book.getBookName().replaceAll(" ", "").replaceAll(",", "").replaceAll(":", "").replaceAll("!", "");
            if(!TextUtils.isEmpty(re)){
                re = re + "_copyrightnotice" + book.getBookId();
            }else{
                re ="Default";
            }
            templateOut.setModuleCode(book.getBookId()+"");
            templateOut.setDownLoadPtah(book.getCopyrightNotice());
            templateOut.setVersion(book.getCopyrightNoticeVersion());
            templateOut.setQueryTempTitle(getString(com.cyvalia.common.R.string.banquansengming));
            templateOut.setKeyPath(re);
            templateOut.setTemplateCode("Q001");
            intoUtils.setDownloadUI(downProgressBar, tvProgress, rlProgressAll);
            // The callback flag is inverted into isClickBack: true reopens the child-tap gate,
            // false closes it.
            intoUtils.IntoActivityByTemplateCode(templateOut, b -> {
                if (b) {
                    isClickBack = false;
                } else {
                    isClickBack = true;
                }
            });
        });

    }

    /**
     * isSecond picks the target: false refills list through setAdapter, true refills childList
     * through setChildAdapter and slides the dialog in.
     */
    private void getBookDataInfo(boolean isSecond) {
        try {
            showLoading();
            JSONObject object = new JSONObject();
            object.put("apiUrl", book.getApiUrl());
            object.put("bookId", book.getBookId());
            object.put("lessonCode", lessonCode);
            // The user token is encoded with Des3Util before it joins the body, and
            // AssembleRequestBady then builds the final JSON sent as UTF-8.
            object.put("token", Des3Util.encode(ConfigApplication.instance.getPUserToken()));
            JSONObject object1 = APIktKt.AssembleRequestBady(context, object);
            RequestBody bady1 = RequestBody.create(object1.toString(), MediaType.parse("application/json; charset=utf-8"));
            // Loading is hidden only in onError or onComplete, not in onNext.
            mCommonService.postQueryBook(bady1)
                    .compose(RxAdapter.schedulersTransformer())
                    .compose(RxAdapter.exceptionTransformer())
                    .subscribe(new Observer<Object>() {
                        @Override
                        public void onSubscribe(Disposable disposable) {
                        }

                        @Override
                        public void onNext(Object o) {
                            QueryBookBean bean = APIktKt.dataDecode(context, o.toString(), QueryBookBean.class);
                            // An undecodable response shows an error toast and leaves the current
                            // lists and dialog unchanged.
                            if (bean == null) {
                                ToastUtil.showToast(context.getString(com.cyvalia.common.R.string.msg_data_error));
                                return;
                            }
                            if (isSecond) {
                                // The same list instance is cleared and refilled because the
                                // adapter was built on it.
                                if (childList.size() != 0) {
                                    childList.clear();
                                }
                                childList.addAll(bean.ApiOsLessonOut);
                                setChildAdapter();
                                tvPicBookDlogBg.setVisibility(View.VISIBLE);
                                rlPicBookDlog.setVisibility(View.VISIBLE);
                                rlPicBookDlog.startAnimation(showAnimation);
                            } else {
                                if (list.size() != 0) {
                                    list.clear();
                                }
                                list.addAll(bean.ApiOsLessonOut);
                                setAdapter();
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            hideLoading();
                            ResponseThrowable throwable = (ResponseThrowable) e;
                            ToastUtil.showToast(throwable.message);
                        }

                        @Override
                        public void onComplete() {
                            hideLoading();
                        }
                    });
        } catch (Exception e) {
            // Failures while building the JSON body are only printed; no request is sent.
            e.printStackTrace();
        }
    }

    private void setAdapter() {
        // The first call builds the adapter and a horizontal layout manager; later calls only hand
        // the refilled list back through setNewData.
        if (adapter == null) {
            adapter = new PicBookAdapter(R.layout.picbook_item, list, context);
            LinearLayoutManager manager = new LinearLayoutManager(context);
            manager.setOrientation(LinearLayoutManager.HORIZONTAL);
            rvPicBookList.setLayoutManager(manager);
            rvPicBookList.setAdapter(adapter);
            adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    SparkBookPojo out = list.get(position);
                    // A free value of 0 sends the tap to BookIntoLimit with the whole book, and no
                    // lesson request is made.
                    if (out.getFree() == 0) {
                        if (limit == null) limit = new BookIntoLimit(context);
                        limit.CheckBookLimit(book);
                        return;
                    }
                    // Stored before the request because getBookDataInfo reads lessonCode from the
                    // field, and lessonName is used later as the unit name.
                    lessonCode = out.getCode();
                    lessonName = out.getCnName();
                    getBookDataInfo(true);
                }
            });
        } else {
            adapter.setNewData(list);
        }
    }

    private void setChildAdapter() {
        // Same create-once pattern as setAdapter, but with the default vertical layout manager.
        if (childAdapter == null) {
            childAdapter = new PicBookChildAdapter(R.layout.picbookchild_item, childList, context);
            LinearLayoutManager manager = new LinearLayoutManager(context);
            rvPicBookDlogList.setLayoutManager(manager);
            rvPicBookDlogList.setAdapter(childAdapter);
            childAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    SparkBookPojo out = childList.get(position);
                    if (out.getFree() == 0) {
                        if (limit == null) limit = new BookIntoLimit(context);
                        limit.CheckBookLimit(book);
                        return;
                    }
                    // Drops taps while an earlier template query is still pending, so only one
                    // request runs at a time.
                    if (isClickBack) {
                        return;
                    }
                    isClickBack = true;
                    getQueryData(out);
                }
            });
        } else {
            childAdapter.setNewData(childList);
        }
    }

    private void getQueryData(SparkBookPojo out) {
        try {
            showLoading();
            // The fastjson token object carries the common parameters; the lesson's module code
            // and book id are nested under its "data" key.
            com.alibaba.fastjson.JSONObject token = StringTUtils.OuterParametersToken(context);
            com.alibaba.fastjson.JSONObject jsonD = new com.alibaba.fastjson.JSONObject();
            jsonD.put("moduleCode", out.getLessonModuleCode());
            jsonD.put("bookId", book.getBookId());
            token.put("data", jsonD);

            // The response is read under the "templateOut" key into a QueryTemplateOut.
            commonRequest.upLoadData(token.toString(), lelConsts.GET_QUERYDATA, "templateOut", new lelCommonRequestCallback<QueryTemplateOut>() {

                @Override
                public void onRequsetResultUI() {
                    // Runs after the request ends, hiding loading and reopening the tap gate.
                    hideLoading();
                    isClickBack = false;
                }

                @Override
                public void onSuccess(QueryTemplateOut result) {
                    // A null result stops with a toast, so isCompareInto never sees null.
                    if (result == null) {
                        ToastUtil.showToast(getString(com.cyvalia.common.R.string.msg_get_data_error));
                        return;
                    }
                    isCompareInto(result, out);
                }

                @Override
                public void onFailures(Exception e) {
                    // Transport failures show a fixed timeout message; server errors below show
                    // the returned message.
                    StringTUtils.requestBackLogShow(context, "请求超时");
                }

                @Override
                public void onError(String errorMessage) {
                    StringTUtils.requestBackLogShow(context, errorMessage);
                }
            });
        } catch (JSONException e) {
            // Reopens the gate because no callback will run for a request that was never sent.
            isClickBack = false;
            e.printStackTrace();
        }
    }

    /**
     * 跳转
     */
    private void isCompareInto(QueryTemplateOut templateOut, SparkBookPojo out) {
        if (intoUtils == null) {
            intoUtils = new OnLineIntoActivity(context);
        }
        String re = book.getBookName().replaceAll(" ", "").replaceAll(",", "").replaceAll(":", "").replaceAll("!", "");
        if(!TextUtils.isEmpty(re)){
            re = re + "_" + out.getLessonModuleCode();
        }else{
            re ="Default";
        }
        templateOut.setKeyPath(re);
        templateOut.setModuleCode(out.getLessonModuleCode());
        templateOut.setCoverImg(out.getIcon());
        templateOut.setBoolI(book.getBookId());
        templateOut.setBook(book);
        templateOut.setUnitName(lessonName);
        // Falls back to the lesson's module code when the server left moduleId empty.
        if (TextUtils.isEmpty(templateOut.getModuleId())) {
            templateOut.setModuleId(out.getLessonModuleCode());
        }

        // Code "T006" goes to the practice screen with the English name as title and the whole
        // template under the "moduleCode" extra; every other code goes through OnLineIntoActivity.
        if (templateOut.getTemplateCode().equals("T006")) {
            ARouter.getInstance().build("/lesson/PracticeActivity")
                    .withString("title", out.getEnName())
                    .withSerializable("moduleCode", templateOut).navigation();
        } else {
            // Title joins the Chinese and English names with one space.
            templateOut.setQueryTempTitle(out.getCnName() + " " + out.getEnName());
            // Only these six codes get the progress views attached before entry; the rest enter
            // without them.
            if (templateOut.getTemplateCode().equals("T025") || templateOut.getTemplateCode().equals("T026") || templateOut.getTemplateCode().equals("T030")
                    || templateOut.getTemplateCode().equals("T036") || templateOut.getTemplateCode().equals("T013") || templateOut.getTemplateCode().equals("T050")) {
                intoUtils.setDownloadUI(downProgressBar, tvProgress, rlProgressAll);
            }
            // The result is ignored here; the tap gate was already reopened by onRequsetResultUI.
            intoUtils.IntoActivityByTemplateCode(templateOut, b -> {

            });
        }

    }

    private void ShowChlidAnimation() {
        // Slides in from the right: X moves from one full own width to 0 over 700 ms, Y unchanged.
        showAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF,
                0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
        showAnimation.setDuration(700);
    }

    private void HideChlidAnimation() {
        // Mirror of the show animation, moving from 0 to one own width to the right over 700 ms.
        hideAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
                1f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
        hideAnimation.setDuration(700);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the music whenever the screen leaves view; onResume restarts it.
        if(playBackground != null){
            playBackground.setMediaPlayStop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the player, then ends any download that intoUtils started, if it was ever
        // created.
        playBackground.DeleteMediaPlayer();
        if(intoUtils != null){
            intoUtils.OnDestroyDownLoad();
        }
    }
}
