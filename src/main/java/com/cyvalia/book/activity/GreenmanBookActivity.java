/*
 * Shows one week's lessons for a book as a horizontal list over a wide background image, and
 * scrolls the background in proportion to the content. initData reads the NewBookFunOnLine extra,
 * shows the book name and posts a lesson query. The decoded response gets the total's sell type
 * stamped on each lesson and then goes to setAdapter. Item taps open a guide video or the resource
 * screen through ARouter, and the isClick flag, reset in onResume, blocks a second resource
 * navigation. Background music plays while resumed, and a shared-preference flag set elsewhere
 * makes onResume reload the lessons.
 */
package com.cyvalia.book.activity;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.danikula.videocache.HttpProxyCacheServer;
import com.dueeeke.videoplayer.player.VideoView;
import com.cyvalia.api.entity.book.MyBook;
import com.cyvalia.api.entity.book.NewBookFunOnLine;
import com.cyvalia.api.entity.online.OsLessonOut;
import com.cyvalia.api.entity.online.OsLessonOutTotal;
import com.cyvalia.api.entity.online.VideoInfo;
import com.cyvalia.api.http.RxAdapter;
import com.cyvalia.book.R;
import com.cyvalia.book.adapter.OsLessonAdapter;
import com.cyvalia.common.kt.APIktKt;
import com.cyvalia.common.lepBase.BaseUploadActivity;
import com.cyvalia.common.lepRequest.request.lelCommonRequest;
import com.cyvalia.common.tool.audio.AudioPlayCommon;
import com.cyvalia.common.util.StringTUtils;
import com.cyvalia.common.util.cache.ProxyVideoCacheManager;
import com.cyvalia.common.util.sp.SharedPrefStuUtils;
import com.cyvalia.common.view.scrollview.ObservableScrollView;
import com.cyvalia.common.view.textview.StrokeTextView;

import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GreenmanBookActivity extends BaseUploadActivity {


    /**
     * Assigned only in initView, so initData, which builds AudioPlayCommon and reads preferences
     * with it, relies on initView having run first.
     */
    private Context context;

    //背景图
    ImageView ivweekWordBg;
    //背景图ScrollView
    HorizontalScrollView weekWordSvBg;
    RecyclerView rvweekWordList;
    //内容滚动区
    ObservableScrollView weekWordContent;
    //返回
    ImageView ivweekWordBack;
    //课程学习
    TextView tvWeekWordName;
    //切换课程学习
    ImageView ivWeekWordListMore;
    VideoView plvTeachVedio;
    //关闭播放视频
    StrokeTextView tvClose;
    //引导页
    RelativeLayout rlPlayVideoGuidBg;
    //学生按钮
    ImageView ivweekWordSBtn;

    ImageView ivweekWordSHelp;


    //屏幕宽度
    private int width;
    private int heigth;
    //图片背景宽度
    private int widthSvBg;

    //请求
    private lelCommonRequest request;

    /**
     * Taken from the intent data, passed to the adapter and attached to each tapped lesson before
     * navigation.
     */
    private MyBook book;
    /**
     * Created on the first successful response and reused afterwards, so a reload only swaps its
     * data.
     */
    private OsLessonAdapter adapter;

    /**
     * Assigned at the end of initData only when the intent data is present; setStartWeekVedioPlay
     * reads it.
     */
    private HttpProxyCacheServer cacheServer;
    private NewBookFunOnLine funOnLine;

    private AudioPlayCommon common;
    /**
     * Set when the resource screen is opened and cleared in onResume, so one tap opens at most one
     * screen per visit.
     */
    private boolean isClick;//防止多次点击

    @Override
    public int onBindLayout() {
        return R.layout.activity_week_word;
    }



    @Override
    public void initView() {
        context = this;
        ivweekWordBg = findViewById(R.id.ivweekWordBg);
        weekWordSvBg = findViewById(R.id.weekWordSvBg);
        rvweekWordList = findViewById(R.id.rvweekWordList);
        weekWordContent = findViewById(R.id.weekWordContent);
        ivweekWordBack = findViewById(R.id.ivweekWordBack);
        tvWeekWordName = findViewById(R.id.tvWeekWordName);
        ivWeekWordListMore = findViewById(R.id.ivWeekWordListMore);
        plvTeachVedio = findViewById(com.cyvalia.common.R.id.plvTeachVedio);
        tvClose = findViewById(com.cyvalia.common.R.id.tvClose);
        rlPlayVideoGuidBg = findViewById(com.cyvalia.common.R.id.rlPlayVideoGuidBg);


        ivweekWordSBtn = findViewById(R.id.ivweekWordSBtn);
        ivweekWordSHelp = findViewById(R.id.ivweekWordSHelp);


        initScreen();
        setListener();
    }

    @Override
    public void initData() {
        request = lelCommonRequest.getInstance();
        common = new AudioPlayCommon(context);

        // When this extra is missing, the method returns below with no request sent and
        // cacheServer left null, but the report flag is still reset.
        funOnLine = (NewBookFunOnLine) getIntent().getSerializableExtra("BookFunOrNewOnLineData");
        //重置阅读报告更新标记
        SharedPrefStuUtils.getInstance(context).putBoolean("REPORT_READ_UPDAPA", false);

        if (funOnLine == null) return;

        book = funOnLine.getBook();
        if (book != null) {
            tvWeekWordName.setText(book.getBookName());
        }
        //设置课本出版社Url
        if (book != null && TextUtils.isEmpty(book.getPublisherUrl())) book.setPublisherUrl(funOnLine.getPublisherUrl());

        getQueryLessons();

        cacheServer = ProxyVideoCacheManager.getProxy(context);
    }

    //使用Lottie加载动画
    @Override
    public boolean addLottieLoading() {
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared here so that returning from the resource screen allows another tap.
        isClick = false;
        //播放背景音乐
        common.PlayMedia("onlineclassbg.mp3", true);

        // The flag is cleared before reloading, so each time it is set causes only one extra
        // query.
        if (SharedPrefStuUtils.getInstance(context).getBoolean("REPORTBOOK_READ_UPDAPA", false)) {
            SharedPrefStuUtils.getInstance(context).putBoolean("REPORTBOOK_READ_UPDAPA", false);
            getQueryLessons();
        }

        if (adapter != null) adapter.reSeumClick();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with onResume so the looping background music plays only while this screen is in
        // front.
        common.setMediaPlayStop();
    }

    /**
     * 请求本周课程具体
     */
    private void getQueryLessons() {
        try {
            showLoading();
            JSONObject jsonObject = new JSONObject();
            // The book is read again here without a null check; a missing book throws, and the
            // generic catch below hides the loader without sending a request.
            jsonObject.put("token", funOnLine.getToken());//用户登录token
            jsonObject.put("dataType", 1);        //查询本周
            jsonObject.put("lessonCode", funOnLine.getBook().getLessonCode());//第几册
            jsonObject.put("pageNum", 1);    //分页
            // Page 1 with a page size of 999, so one request covers the week.
            jsonObject.put("pageCount", 999);    //分页

            mCommonService.postQueryLessons(APIktKt.GetRequestBody(this, jsonObject))
                    .compose(RxAdapter.exceptionTransformer())
                    .compose(RxAdapter.schedulersTransformer())
                    .subscribe(new Observer<String>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onNext(String s) {
                            // A null body or a failed decode leaves the current list untouched;
                            // the loader is still hidden in onComplete.
                            if (s == null) return;
                            //请求返回参数
                            OsLessonOutTotal osLessonOutTotal = APIktKt.dataDecode(context, s, OsLessonOutTotal.class);
                            if (osLessonOutTotal == null) return;
                            List<OsLessonOut> osLessonOuts = osLessonOutTotal.getApiOsLessonOut();

                            if (osLessonOuts != null) {
                                for (OsLessonOut osLessonOut : osLessonOuts) {
                                    // The sell type arrives once on the total, so it is copied
                                    // onto every lesson so that each item carries it.
                                    osLessonOut.setSellType(osLessonOutTotal.getSellType());
                                }

                                setAdapter(osLessonOuts);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            //访问不到服务器
                            StringTUtils.requestBackLogShow(context, e.getMessage());
                            hideLoading();
                        }

                        @Override
                        public void onComplete() {
                            hideLoading();
                        }
                    });


        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            // Hides the loader that showLoading opened, because no callback will follow once the
            // request fails to build.
            e.printStackTrace();
            hideLoading();
        }
    }

    private void setAdapter(List<OsLessonOut> osLessonOuts) {
        // The first call sets up a horizontal, fixed-size list with nested scrolling off, so the
        // outer ObservableScrollView gets the scroll events. Later calls only replace the data.
        if (adapter == null) {
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
            linearLayoutManager.setSmoothScrollbarEnabled(true);
            //水平排列
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            rvweekWordList.setLayoutManager(linearLayoutManager);
            //禁止RecyclerView嵌套滑动
            rvweekWordList.setNestedScrollingEnabled(false);
            rvweekWordList.setHasFixedSize(true);
            adapter = new OsLessonAdapter(R.layout.oslessonout_item, osLessonOuts, context, book);
            rvweekWordList.setAdapter(adapter);
        } else {
            adapter.setNewData(osLessonOuts);
        }

        // The listener is bound again on every call so that the lambda captures the newest list,
        // and the clicked position is looked up in that list.
        adapter.setOnItemChildClickListener((adapter, view, position) -> {
            OsLessonOut osLessonOut = osLessonOuts.get(position);
            if (osLessonOut == null) return;
            osLessonOut.setBook(book);
            int id = view.getId();
            // The guide icon opens the week video player. The resource area opens the resource
            // screen with the lesson, which by then carries the book.
            if (id == R.id.ivOLItemInductor) {
                //导读视频
                VideoInfo videoInfo = new VideoInfo(osLessonOut.getWeekVideoUrl());
                ARouter.getInstance().build("/lesson/TeachVideosActivity")
                        .withSerializable("VideoPlayInfo", videoInfo)
                        .navigation();
            } else if (id == R.id.rlOLItemWeekResourcr) {
                //开始导读
                if (isClick) return;
                isClick = true;
                ARouter.getInstance().build("/book/ResourceBaseActivity")
                        .withSerializable("ResourceBaseData", osLessonOut).navigation();
            }
        });

    }

    private void setListener() {
        ivweekWordBack.setOnClickListener((view) -> {
            finish();
        });
        weekWordContent.setScrollViewListener((scrollView, x, y, oldx, oldy) -> {
            // l is the content width minus the viewport width, which is the largest scrollX. The
            // background is moved only when the content overflows by more than 500 px.
            int l = scrollView.getChildAt(0).getMeasuredWidth() - scrollView.getWidth();
            if (l > 500) {
                // Maps scrollX from 0..l onto 0..(widthSvBg - width). With widthSvBg 3000, width
                // 1080, l 2000 and scrollX 1000, d = 1920 * 1000 / 2000 = 960.
                float d = (((float) (widthSvBg - width) * scrollView.getScrollX()) / ((float) (l)));
                // 背景随内容按比例滚动
                weekWordSvBg.scrollTo((int) d, 0);
            }
        });
        //关闭播放视频
        tvClose.setOnClickListener((view) -> {
            setStopWeekVedioPlay();
        });

        ivweekWordSBtn.setOnClickListener((view) -> {
        });

        // The help icon only navigates to the permission screen.
        ivweekWordSHelp.setOnClickListener((view) -> {
            ARouter.getInstance().build("/main/JurisdictionActivity")
                    .navigation();
        });

    }


    /**
     * 设置屏幕高度
     */
    private void initScreen() {
        // Both width and height come from the default display's metrics, and the height alone sets
        // the background's size.
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        width = outMetrics.widthPixels;
        heigth = outMetrics.heightPixels;

        BitmapFactory.Options opt = new BitmapFactory.Options();
        // Reads only the image dimensions into opt, so no bitmap is allocated for the measurement.
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(), R.mipmap.book_main_function4, opt);
        // ww is the aspect ratio; a 4000 x 1000 image gives 4, so on a 1080 px tall screen the
        // background becomes 4320 px wide.
        float ww = (float) (opt.outWidth) / ((float) opt.outHeight);
        ViewGroup.LayoutParams params = ivweekWordBg.getLayoutParams();
        params.width = (int) (heigth * ww);
        params.height = heigth;
        ivweekWordBg.setLayoutParams(params);
        ivweekWordBg.setImageResource(R.mipmap.book_main_function4);
        widthSvBg = (int) (heigth * ww);
    }

    private void setStartWeekVedioPlay(String vedioPath) {
        // Plays through the local caching proxy, so cacheServer must already be set by initData.
        String proxyUrl = cacheServer.getProxyUrl(vedioPath);
        plvTeachVedio.setUrl(proxyUrl);
        plvTeachVedio.start();
        rlPlayVideoGuidBg.setVisibility(View.VISIBLE);
    }

    private void setStopWeekVedioPlay() {
        // The visible guide overlay serves as the "video is playing" marker. Releasing only while
        // it is visible means a close followed by onDestroy releases the player once.
        if (rlPlayVideoGuidBg.getVisibility() == View.VISIBLE) {
            rlPlayVideoGuidBg.setVisibility(View.GONE);
            plvTeachVedio.release();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops and releases any video that is still showing when the screen is destroyed.
        setStopWeekVedioPlay();
    }
}
