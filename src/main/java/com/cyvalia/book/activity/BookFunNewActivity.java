/*
 * Shows a book's theme page: a horizontal list of unit modules over a theme-specific background
 * that scrolls with a parallax effect, with optional Lottie decorations, falling snow or tree
 * particles, a guide video, and an advert block with a preview video and a buy/redirect button.
 * The NewBookFun intent extra supplies all data. initView binds views, reports the book as
 * recently read, applies the theme and fills the advert; initData then sets the logo and name and
 * posts the adapter setup. initScreen stores the screen and background widths that the scroll
 * listener later uses. EventBus messages re-fetch the book detail and refresh the adapter.
 */
package com.cyvalia.book.activity;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.danikula.videocache.HttpProxyCacheServer;
import com.dueeeke.videocontroller.StandardVideoController;
import com.dueeeke.videocontroller.component.ErrorView;
import com.dueeeke.videocontroller.component.PrepareView;
import com.dueeeke.videoplayer.player.VideoView;
import com.cyvalia.api.RetrofitManager;
import com.cyvalia.api.entity.book.MyBook;
import com.cyvalia.api.entity.book.NewBookFun;
import com.cyvalia.api.entity.order.OrderId;
import com.cyvalia.api.entity.unit.UnitModules;
import com.cyvalia.book.R;
import com.cyvalia.book.adapter.NewBookFunAdapter;
import com.cyvalia.common.activity.OnLineIntoActivity;
import com.cyvalia.common.app.ConfigApplication;
import com.cyvalia.common.constant.ARouterCommonKt;
import com.cyvalia.common.event.ClosePetYlEvent;
import com.cyvalia.common.event.ODReceiveEvent;
import com.cyvalia.common.event.msg.EvenBusMsg;
import com.cyvalia.common.lepRequest.common.lelConsts;
import com.cyvalia.common.lepRequest.request.lelCommonRequest;
import com.cyvalia.common.lepRequest.request.lelCommonRequestCallback;
import com.cyvalia.common.mvp.BaseActivity;
import com.cyvalia.common.util.Des3Util;
import com.cyvalia.common.util.StringTUtils;
import com.cyvalia.common.util.ToastLepUtils;
import com.cyvalia.common.util.book.GetBookCommon;
import com.cyvalia.common.util.cache.ProxyVideoCacheManager;
import com.cyvalia.common.util.display.DisplayUtil;
import com.cyvalia.common.util.sp.SharedPrefUtils;
import com.cyvalia.common.view.fallinganimal.SnowView;
import com.cyvalia.common.view.fallinganimal.TreeView;
import com.cyvalia.common.view.scrollview.ObservableScrollView;
import com.cyvalia.common.view.videoview.ShandardVideoContralls;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;

/**
 * initData reads fun and book, which initView assigns, so initData only does work after initView
 * has run with a valid extra.
 */
public class BookFunNewActivity extends BaseActivity {
    HorizontalScrollView NewBookFunSvBg;
    RecyclerView rvNewBookFunList;
    ObservableScrollView NewBookFunContent;
    ImageView ivNewBookFunBack;
    TextView tvNewBookFunName;
    ImageView ivNewBookFunLog;
    ImageView ivNewBookFunEarth;
    ImageView ivNewBookFunGrassBg;
    HorizontalScrollView NewBookFunGrassSvBg;
    ImageView ivNewBookFunBgImg;
    LottieAnimationView lottieNewBookFunHulk;
    LottieAnimationView lottieNewBookFunairplane;
    LottieAnimationView lottieNewBookFuncoaster;
    LottieAnimationView lottieNewBookFunLamp;
    LottieAnimationView lottieNewBookFunDandelion;
    LottieAnimationView lottieNewBookFunWindmill;
    LottieAnimationView lottieNewBookFunDubble;
    ImageView ivSpaceman;
    ImageView ivNewBookFunBg;
    ImageView ivNewBookProjectionSBtn;
    LottieAnimationView lottieNewBookFunseagulls;
    ProgressBar downProgressBar;
    RelativeLayout rlShowFaillingAn;
    RelativeLayout rlProgressAll;
    TextView tvProgress;
    ImageView ivNewBookFunHelp;
    ImageView ivOpwBookGuidYun1;
    LottieAnimationView lottieBigEnglishPlane;
    TextView tvBookFunNewKuang;
    TextView tvBookFunNewAdvTitle;
    ImageView ivBookFunNewAdvBg;
    TextView tvBookFunLevAdvVideo;
    TextView tvBookFunNewAdvBuy;
    RelativeLayout rlBookFunNewAdvert;
    RelativeLayout rlBookFunNewVideoBg;
    VideoView plvBookFunNewVideo;
    ImageView ivBookFunNewVideoClose;

    VideoView vvNewBookFunGuid;
    ImageView ivOpwBookGuidYun2;
    /**
     * Screen size in pixels, filled by initScreen; heigth scales the background images and width
     * is subtracted from their widths to get the parallax range.
     */
    private int width;
    private int heigth;
    private LottieAnimationView lottieView;
    /**
     * Request envelope built by setLatestBook and sent as a string to the update-latest-book
     * endpoint.
     */
    private JSONObject object;
    private String bookName;
    private lelCommonRequest commonRequest;
    private TranslateAnimation translateAnim1;
    private TranslateAnimation translateAnim2;
    /**
     * Only one of snowView and treeView is created, depending on the theme; both are kept so
     * onDestroy can call destory on whichever exists.
     */
    private SnowView snowView;
    private TreeView treeView;
    /**
     * Copy of book.getThemType() that picks the background, decorations and guide video; value 9
     * also enables the second (grass) parallax layer.
     */
    private int themeType;

    private MyBook book;
    private NewBookFunAdapter funAdapter;
    private BookFunNewActivity context;
    private NewBookFun fun;
    TextView tvNewBookFunClick;
    /**
     * Starts as 1 and is overwritten by the advert unit's redirect type; a value other than 1, 2
     * or 3 makes the buy button do nothing.
     */
    private int recType = 1; //1下单，2跳转本书详情，3h5地址
    /**
     * Advert preview URL; when non-empty, setVideoInfo prepares the player and cache proxy and the
     * preview button is shown.
     */
    private String videoUrl;
    private String unitId;
    private static final int SETTING_CODE = 1;
    /**
     * Pixel widths of the scaled background and grass images, set by initScreen; each minus the
     * screen width is how far its layer can scroll.
     */
    private int widthSvBg, widthSvBgGress;
    /**
     * Created lazily by setVideoInfo, which only runs when videoUrl is non-empty, the same
     * condition that shows the preview button whose handler uses it.
     */
    private HttpProxyCacheServer cacheServer;

    @Override
    public int onBindLayout() {
        return R.layout.activity_book_fun_new;
    }

    @Override
    public void initView() {
        // Views are bound first so that the early returns below still leave every field non-null
        // for onDestroy and onBackPressed.
        context = this;
        ivNewBookFunBg = findViewById(R.id.ivNewBookFunBg);
        NewBookFunSvBg = findViewById(R.id.NewBookFunSvBg);
        rvNewBookFunList = findViewById(R.id.rvNewBookFunList);
        NewBookFunContent = findViewById(R.id.NewBookFunContent);
        ivNewBookFunBack = findViewById(R.id.ivNewBookFunBack);
        tvNewBookFunName = findViewById(R.id.tvNewBookFunName);
        ivNewBookFunLog = findViewById(R.id.ivNewBookFunLog);
        ivNewBookFunEarth = findViewById(R.id.ivNewBookFunEarth);
        ivNewBookFunGrassBg = findViewById(R.id.ivNewBookFunGrassBg);
        NewBookFunGrassSvBg = findViewById(R.id.NewBookFunGrassSvBg);
        lottieNewBookFunHulk = findViewById(R.id.lottieNewBookFunHulk);
        lottieNewBookFunairplane = findViewById(R.id.lottieNewBookFunairplane);
        lottieNewBookFuncoaster = findViewById(R.id.lottieNewBookFuncoaster);
        lottieNewBookFunLamp = findViewById(R.id.lottieNewBookFunLamp);
        lottieNewBookFunDandelion = findViewById(R.id.lottieNewBookFunDandelion);
        lottieNewBookFunWindmill = findViewById(R.id.lottieNewBookFunWindmill);
        lottieNewBookFunDubble = findViewById(R.id.lottieNewBookFunDubble);
        ivNewBookFunBgImg = findViewById(R.id.ivNewBookFunBgImg);
        ivSpaceman = findViewById(R.id.ivSpaceman);
        rlShowFaillingAn = findViewById(R.id.rlShowFaillingAn);
        // The download progress views come from the common module's ids; they are handed to
        // OnLineIntoActivity in setAdapter and updated by setDownProgress and playOrCancleDialog.
        downProgressBar = findViewById(com.cyvalia.common.R.id.downProgressBar);
        rlProgressAll = findViewById(com.cyvalia.common.R.id.rlProgressAll);
        tvProgress = findViewById(com.cyvalia.common.R.id.tvProgress);
        ivNewBookProjectionSBtn = findViewById(R.id.ivNewBookProjectionSBtn);
        lottieNewBookFunseagulls = findViewById(R.id.lottieNewBookFunseagulls);
        ivNewBookFunHelp = findViewById(R.id.ivNewBookFunHelp);
        vvNewBookFunGuid = findViewById(R.id.vvNewBookFunGuid);
        tvNewBookFunClick = findViewById(R.id.tvNewBookFunClick);
        ivOpwBookGuidYun1 = findViewById(R.id.ivOpwBookGuidYun1);
        ivOpwBookGuidYun2 = findViewById(R.id.ivOpwBookGuidYun2);
        tvBookFunNewKuang = findViewById(R.id.tvBookFunNewKuang);
        tvBookFunNewAdvTitle = findViewById(R.id.tvBookFunNewAdvTitle);
        ivBookFunNewAdvBg = findViewById(R.id.ivBookFunNewAdvBg);
        tvBookFunLevAdvVideo = findViewById(R.id.tvBookFunLevAdvVideo);
        tvBookFunNewAdvBuy = findViewById(R.id.tvBookFunNewAdvBuy);
        rlBookFunNewAdvert = findViewById(R.id.rlBookFunNewAdvert);
        plvBookFunNewVideo = findViewById(R.id.plvBookFunNewVideo);
        ivBookFunNewVideoClose = findViewById(R.id.ivBookFunNewVideoClose);
        rlBookFunNewVideoBg = findViewById(R.id.rlBookFunNewVideoBg);
        lottieBigEnglishPlane = findViewById(R.id.lottieBigEnglishPlane);

        // Without a NewBookFun extra or a book inside it, initView stops here, so setListener
        // never runs and no button or scroll listener is attached.
        fun = (NewBookFun) getIntent().getSerializableExtra("BookFunOrNewData");
        if (fun == null) {
            return;
        }
        book = fun.getBook();
        if (book == null) {
            return;
        }
        // commonRequest must be set before setLatestBook, which sends its request through it.
        commonRequest = lelCommonRequest.getInstance();
        setLatestBook();
        // setThemeNewFun ends in initScreen for most themes, which sets width and widthSvBg before
        // setListener registers the listener that reads them.
        setThemeNewFun(book);

        //设置广告位
        if (fun.getAdvertisingUnit() == null || fun.getAdvertisingUnit().getUnitId() == null) {
            rlBookFunNewAdvert.setVisibility(View.GONE);
        } else {
            rlBookFunNewAdvert.setVisibility(View.VISIBLE);
            tvBookFunNewAdvTitle.setText(fun.getAdvertisingUnit().getFirstTitle());
            Glide.with(BookFunNewActivity.this).load(fun.getAdvertisingUnit().getUnitIcon())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(ivBookFunNewAdvBg);
            videoUrl = fun.getAdvertisingUnit().getVideoUrl();
            recType = fun.getAdvertisingUnit().getRedirectType();
            // The preview player and cache proxy are prepared only when a video URL exists;
            // without one the preview button stays hidden.
            if (!TextUtils.isEmpty(videoUrl)) {
                setVideoInfo();
                tvBookFunLevAdvVideo.setVisibility(View.VISIBLE);
            } else {
                tvBookFunLevAdvVideo.setVisibility(View.GONE);
            }
            // unitId is sent with the order request in getOrderId when recType is 1.
            unitId = fun.getAdvertisingUnit().getUnitId();
        }
        setListener();
    }

    @Override
    public void initData() {
        // Same guard as initView: no data means nothing is loaded and the loader is never shown.
        if (fun == null || book == null) {
            return;
        }
        Glide.with(context).load(fun.getLogo())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(ivNewBookFunLog);
        // An empty publisher URL falls back to the theme logo; the same book object is later
        // passed to the adapter, so the adapter sees the logo URL.
        if (TextUtils.isEmpty(book.getPublisherUrl())) {
            book.setPublisherUrl(fun.getLogo());
        }

        bookName = book.getBookName();
        if (!TextUtils.isEmpty(bookName)) {
            tvNewBookFunName.setText(bookName);
        }
        List<UnitModules> modules = fun.getUnitModules();
        if (modules != null) {

            // The loader shown here is hidden by the delayed runnable in setAdapter; post defers
            // setup until the list view is attached, so item sizes are available when scrolling is
            // restored.
            showLoading();
            rvNewBookFunList.post(() -> setAdapter(modules));
        }
    }

    private void setListener() {
        // Moves the background layers in proportion to how far the content has scrolled, giving a
        // parallax effect.
        NewBookFunContent.setScrollViewListener((view, scrollX, scrollY, oldX, oldY) -> {
            // off is the content's maximum horizontal scroll: the child's measured width minus the
            // viewport width.
            int off = view.getChildAt(0).getMeasuredWidth() - view.getWidth();

            // Parallax runs only when the scroll range exceeds 550 pixels; shorter content leaves
            // the background still and the division below never uses a zero range.
            if (off > 550) {
                float offset1 = widthSvBg - width;
                float offset2 = view.getScrollX();
                float offset3 = off;

                // Example: widthSvBg 3000 and width 1080 give a range of 1920; with off 4000 and
                // scrollX 2000 the ratio is 0.5, so the background scrolls to 960.
                NewBookFunSvBg.scrollTo((int) (offset1 * (offset2 / offset3)), 0);
                if (themeType == 9) {
                    // Theme 9 moves its grass layer by the same ratio over that layer's own range,
                    // widthSvBgGress minus the screen width.
                    float v = (widthSvBgGress - width) * (view.getScrollX() / offset3);
                    NewBookFunGrassSvBg.scrollTo((int) v, 0);
                }
            }

        });

        ivNewBookFunBack.setOnClickListener(v -> {
            onBackPressed();
        });

        ivNewBookProjectionSBtn.setOnClickListener(v -> {
        });

        ivNewBookFunHelp.setOnClickListener(v -> {
            ARouter.getInstance().build("/main/JurisdictionActivity").navigation();
        });

        // The guide video ends the guide on completion through completeGuid; a playback error
        // closes the whole activity.
        vvNewBookFunGuid.addOnStateChangeListener(new VideoView.OnStateChangeListener() {
            @Override
            public void onPlayerStateChanged(int playerState) {
            }

            @Override
            public void onPlayStateChanged(int playState) {
                switch (playState) {
                    case VideoView.STATE_PLAYING: //播放中
                        break;
                    case VideoView.STATE_PLAYBACK_COMPLETED://播放完成
                        completeGuid();
                        break;
                    case VideoView.STATE_ERROR://播放错误
                        finish();
                        break;
                }
            }
        });
        // The skip label ends the guide early; completeGuid handles it the same way as a finished
        // video.
        tvNewBookFunClick.setOnClickListener(v -> {
            completeGuid();
        });
        tvBookFunLevAdvVideo.setOnClickListener(v -> {
            // The preview starts inside the callback passed to clickAudioPermissions, and it plays
            // through the cache proxy URL rather than the raw URL.
            clickAudioPermissions(() -> {
                if (!TextUtils.isEmpty(videoUrl)) {
                    String proxyUrl = cacheServer.getProxyUrl(videoUrl);
                    plvBookFunNewVideo.setUrl(proxyUrl);
                    plvBookFunNewVideo.start();
                    rlBookFunNewVideoBg.setVisibility(View.VISIBLE);
                } else {
                    ToastLepUtils.showShort(this, getString(com.cyvalia.common.R.string.zanwushipin));
                }
            });
        });
        // The buy button dispatches on recType: 1 requests an order id and opens payment, 2 opens
        // this book's detail page, 3 opens the advert's web URL.
        tvBookFunNewAdvBuy.setOnClickListener(v -> {
            if (recType == 1) {
                getOrderId();
            } else if (recType == 2) {
                ARouter.getInstance().build(ARouterCommonKt.startBookDetailActivity(this))
                        .withString("bookId", book.getBookId() + "").navigation();
            } else if (recType == 3) {
                // Redirect type 3 needs a URL on the advert unit; when it is empty, a data-error
                // toast is shown and nothing opens.
                if (TextUtils.isEmpty(fun.getAdvertisingUnit().getRedirectUrl())) {
                    ToastLepUtils.showShort(context, getString(com.cyvalia.common.R.string.msg_data_error));
                    return;
                }
                ARouter.getInstance().build(ARouterCommonKt.startWebActivity(this))
                        .withString("url", fun.getAdvertisingUnit().getRedirectUrl()).navigation();
            }
        });
        // Closing the preview releases the player before hiding the overlay, the same steps as
        // onBackPressed and playback completion.
        ivBookFunNewVideoClose.setOnClickListener(v -> {
            plvBookFunNewVideo.release();
            rlBookFunNewVideoBg.setVisibility(View.GONE);

        });
    }

    /**
     * The first call builds the layout, decoration and adapter and restores the saved scroll
     * position; later calls from the EventBus handlers only swap the data.
     */
    private void setAdapter(List<UnitModules> modules) {

        if (funAdapter == null) {
            // OnLineIntoActivity receives the download progress views, and the adapter uses it for
            // item downloads.
            OnLineIntoActivity onLine = new OnLineIntoActivity(context);
            onLine.setDownloadUI(downProgressBar, tvProgress, rlProgressAll);
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            layoutManager.setSmoothScrollbarEnabled(true);
            layoutManager.setAutoMeasureEnabled(true);
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            rvNewBookFunList.setLayoutManager(layoutManager);
            rvNewBookFunList.setHasFixedSize(true);
            // Nested scrolling is off because the list sits inside NewBookFunContent, which does
            // the horizontal scrolling and drives the parallax.
            rvNewBookFunList.setNestedScrollingEnabled(false);
            rvNewBookFunList.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    super.getItemOffsets(outRect, view, parent, state);
                    // Every item except the first gets a 25dp left gap; the restore loop below
                    // adds the same gap per item.
                    if (parent.getChildPosition(view) != 0) {
                        outRect.left = (int) context.getResources().getDimension(com.cyvalia.common.R.dimen.dp_25);
                    }
                }
            });
            funAdapter = new NewBookFunAdapter(R.layout.newbookfun_item,
                    modules, context, book, fun, onLine);
            rvNewBookFunList.setAdapter(funAdapter);

            // 延迟恢复上次浏览的位置
            Handler handler = new Handler();
            // After one second the loader is hidden and the outer scroll view jumps back to the
            // last viewed item.
            handler.postDelayed(new Runnable() {
                public void run() {

                    hideLoading();
                    // The saved index is keyed by book id and theme type, so each book and theme
                    // pair keeps its own position; a missing key gives 0 and no scroll.
                    int position = SharedPrefUtils.getInstance(RetrofitManager.mContext)
                            .getInt("nbc_scroll_"
                                            + book.getBookId() + "_" + book.getThemType(),
                                    0);
                    int x = 0;
                    // x is the sum of the widths of items before the saved index, plus a 25dp gap
                    // for each. Example: position 2, widths 600 and 700, gap 75px gives
                    // 600+75+700+75 = 1450. An index past the end counts every item.
                    for (int i = 0; i < modules.size(); i++) {
                        if (i < position) {
                            x += funAdapter.getItem(i).getItemWidth()
                                    + DisplayUtil.dip2px(25f);
                        }
                    }
                    NewBookFunContent.scrollTo(x, 0);
                }
            }, 1000);

        } else {

            // Replacing data keeps the existing adapter, decoration and scroll position.
            funAdapter.setNewData(modules);

        }

    }

    /**
     * Scales the background image to the screen height while keeping its aspect ratio, and records
     * the resulting width as the parallax range.
     */
    private void initScreen(int bgNum) {
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        width = dm.widthPixels;
        heigth = dm.heightPixels;
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // inJustDecodeBounds reads only the image size; no bitmap is allocated.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(), bgNum, opts);
        float width1 = opts.outWidth;
        float heigth1 = opts.outHeight;
        float bili = width1 / heigth1;
        ViewGroup.LayoutParams layoutParams = ivNewBookFunBg.getLayoutParams();
        // Example: a 4000x1200 image gives a ratio of 3.333; on a 1080px-high screen the view
        // becomes 3600px wide.
        layoutParams.width = (int) (heigth * bili);
        ivNewBookFunBg.setLayoutParams(layoutParams);
        ivNewBookFunBg.setImageResource(bgNum);
        widthSvBg = (int) (heigth * bili);
        // Theme 9 scales its second grass image the same way and stores that width in
        // widthSvBgGress.
        if (themeType == 9) {
            BitmapFactory.Options opts1 = new BitmapFactory.Options();
            opts1.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(getResources(),
                    R.mipmap.newbookfunotherbglianzi, opts1);
            float width2 = opts1.outWidth;
            float heigth2 = opts1.outHeight;
            float bili1 = width2 / heigth2;
            ViewGroup.LayoutParams layoutParams1 = ivNewBookFunGrassBg.getLayoutParams();
            layoutParams1.width = (int) (heigth * bili1);
            ivNewBookFunGrassBg.setLayoutParams(layoutParams1);
            ivNewBookFunGrassBg.setImageResource(R.mipmap.newbookfunotherbglianzi);
            widthSvBgGress = (int) (heigth * bili1);

        }

    }

    /**
     * Public hooks that toggle the loader, the download progress text and bar, and the progress
     * panel.
     */
    public void playOrCancleAninaton(boolean flag) {
        if (flag) {
            showLoading();
        } else {
            hideLoading();
        }
    }

    public void setDownProgress(int percent) {
        // The bar and text show 100 minus the argument: an input of 30 displays 70 and "70%".
        downProgressBar.setProgress(100 - percent);
        tvProgress.setText(100 - percent + "%");
    }

    public void playOrCancleDialog(boolean flag) {
        if (flag) {
            rlProgressAll.setVisibility(View.VISIBLE);
        } else {
            rlProgressAll.setVisibility(View.GONE);
        }
    }

    /**
     * Maps the theme type to a background resource and decorations, then calls initScreen. Themes
     * 5 and 6 return before initScreen, so width and widthSvBg stay 0 and the parallax listener
     * scrolls the background to 0.
     */
    private void setThemeNewFun(MyBook book) {
        int bgNum = 0;
        themeType = book.getThemType();
        if (themeType == 1) {
            bgNum = R.mipmap.book_main_function1;
            //执行动画
            initLottie("airplane_bg/data.json", lottieNewBookFunairplane);
            //显示动画
            initLottie("roller_coaster/data.json", lottieNewBookFuncoaster);

        } else if (themeType == 2) {
            bgNum = R.mipmap.book_main_function2;

        } else if (themeType == 3) {
            bgNum = R.mipmap.book_main_function3;
            //显示动画
            ivNewBookFunEarth.setVisibility(View.VISIBLE);
        } else if (themeType == 4) {
            bgNum = R.mipmap.book_main_function4;
            //执行动画
            initLottie("HulkMan/HulkMan.json", lottieNewBookFunHulk);

        } else if (themeType == 5) {
            // Theme 5 shows the image in ivNewBookFunBgImg with falling snow; theme 6 does the
            // same with the tree particles.
            bgNum = R.mipmap.book_main_function5;
            ivNewBookFunBgImg.setVisibility(View.VISIBLE);
            ivNewBookFunBgImg.setImageResource(bgNum);
            playAnmation(true);
            return;
        } else if (themeType == 6) {
            bgNum = R.mipmap.book_main_function6;
            ivNewBookFunBgImg.setVisibility(View.VISIBLE);
            ivNewBookFunBgImg.setImageResource(bgNum);
            playAnmation(false);
            return;
        } else if (themeType == 7) {
            bgNum = R.mipmap.newbookfunothers;
            // Theme 7 runs two looping Lottie animations; only the windmill, started last, is
            // tracked in lottieView.
            initLottie("bubble/bubbledata.json", lottieNewBookFunDubble);
            initLottie("windmill/windmilldata.json", lottieNewBookFunWindmill);

        } else if (themeType == 9) {
            // Theme 9 shows the grass scroll layer, which initScreen sizes and the scroll listener
            // moves.
            bgNum = R.mipmap.newbookfunotherbg;
            NewBookFunGrassSvBg.setVisibility(View.VISIBLE);
            initLottie("lamp/lampdata.json", lottieNewBookFunLamp);
        } else if (themeType == 10) {
            bgNum = R.mipmap.newbookfunotherbgss;

        } else if (themeType == 11) {
            bgNum = R.mipmap.newbookfunotherbg11;
        } else if (themeType == 16) {
            bgNum = R.mipmap.newbookfunotherbg16;
        } else if (themeType == 17) {
            bgNum = R.mipmap.newbookfunotherbg17;
        } else if (themeType == 19) {
            bgNum = R.mipmap.newbookfunotherbg19;
        } else if (themeType == 20) {
            bgNum = R.mipmap.newbookfunotherbg20;
        } else if (themeType == 24) {
            bgNum = R.mipmap.newbookfunotherbg24;
            playAnmation(false);
        } else if (themeType == 25) {
            bgNum = R.mipmap.newbookfunotherbg25;

            initLottie("bubble/bubbledatas.json", lottieNewBookFunDubble);
        } else if (themeType == 26) {
            bgNum = R.mipmap.newbookfunotherbg26;
        } else if (themeType == 27) {
            bgNum = R.mipmap.newbookfunotherbg27;
        } else if (themeType == 28) {
            bgNum = R.mipmap.newbookfunotherbg28;
        } else if (themeType == 29) {
            bgNum = R.mipmap.newbookfunotherbg29;
        } else if (themeType == 30) {
            bgNum = R.mipmap.newbookfunotherbg30;
        } else if (themeType == 31) {
            bgNum = R.mipmap.newbookfunotherbg31;
        } else if (themeType == 32) {
            // Themes 32, 33, 34 and 43 to 48 play a guide video that covers the page until it
            // finishes or is skipped.
            bgNum = R.mipmap.newbookfunotherbg32;
            setGuidLoad();
        } else if (themeType == 33) {
            bgNum = R.mipmap.newbookfunotherbg33;
            setGuidLoad();
        } else if (themeType == 34) {
            bgNum = R.mipmap.newbookfunotherbg34;
            setGuidLoad();
        } else if (themeType == 42) {
            bgNum = R.mipmap.newbookfunotherbg42;
        } else if (themeType == 43) {
            bgNum = R.mipmap.newbookfunotherbg43;
            setGuidLoad();
        } else if (themeType == 44) {
            bgNum = R.mipmap.newbookfunotherbg44;
            setGuidLoad();
        } else if (themeType == 45) {
            bgNum = R.mipmap.newbookfunotherbg45;
            setGuidLoad();
        } else if (themeType == 46) {
            bgNum = R.mipmap.newbookfunotherbg46;
            setGuidLoad();
        } else if (themeType == 47) {
            bgNum = R.mipmap.newbookfunotherbg47;
            setGuidLoad();
        } else if (themeType == 48) {
            bgNum = R.mipmap.newbookfunotherbg48;
            setGuidLoad();
        } else if (themeType == 49) {
            // From theme 49 on, several backgrounds come from the common module's drawables;
            // initScreen decodes them the same way as mipmaps.
            bgNum = com.cyvalia.common.R.drawable.newbookfunotherbg49;
        } else if (themeType == 50) {
            bgNum = com.cyvalia.common.R.drawable.newbookfunotherbg50;
        } else if (themeType == 51) {
            bgNum = com.cyvalia.common.R.drawable.newbookfunotherbg51;
        } else if (themeType == 52) {
            bgNum = com.cyvalia.common.R.drawable.newbookfunotherbg52;
        } else if (themeType == 54) {
            bgNum = com.cyvalia.common.R.drawable.newbookfunotherbg54;
            playAnmation(false);
        } else if (themeType == 58) {
            bgNum = com.cyvalia.common.R.drawable.newbookfunotherbg58;
        } else if (themeType == 59) {
            bgNum = com.cyvalia.common.R.drawable.newbookfunotherbg59;
        } else if (themeType == 63) {
            bgNum = com.cyvalia.common.R.drawable.bigenglish_bg;
            initLottie("bigenglish/data.json", lottieBigEnglishPlane);
        } else if (themeType == 65) {
            bgNum = R.mipmap.newbookfunotherbg65;
        } else if (themeType == 66) {
            bgNum = R.mipmap.newbookfunotherbg66;
        } else if (themeType == 67) {
            bgNum = R.mipmap.newbookfunotherbg67;
        } else if (themeType == 73) {
            // Theme 73 shows the image in ivNewBookFunBgImg plus the spaceman, and still runs
            // initScreen, so the same image also fills the scrolling background.
            bgNum = com.cyvalia.common.R.drawable.ic_multi_cover_book_bg;
            ivNewBookFunBgImg.setVisibility(View.VISIBLE);
            ivSpaceman.setVisibility(View.VISIBLE);
            ivNewBookFunBgImg.setImageResource(bgNum);
        } else if (themeType == 74) {
            bgNum = R.mipmap.newbookfunotherbg74;
        } else if (themeType == 75) {
            bgNum = R.mipmap.newbookfunotherbg75;
        } else {
            // Any theme not listed above uses the theme 1 background and its airplane and
            // roller-coaster animations.
            bgNum = R.mipmap.book_main_function1;

            //显示动画,执行动画
            initLottie("airplane_bg/data.json", lottieNewBookFunairplane);
            //显示动画,执行动画
            initLottie("roller_coaster/data.json", lottieNewBookFuncoaster);

        }


        initScreen(bgNum);
    }

    /**
     * Shows the particle overlay and adds a SnowView when the flag is true, otherwise a TreeView;
     * the view is stored so onDestroy can release it.
     */
    private void playAnmation(boolean flag) {
        rlShowFaillingAn.setVisibility(View.VISIBLE);
        if (flag) {
            snowView = new SnowView(context);
            rlShowFaillingAn.addView(snowView);
        } else {
            treeView = new TreeView(context);
            rlShowFaillingAn.addView(treeView);
        }
    }

    /**
     * Each call overwrites lottieView, so onStop and onResume pause and resume only the last
     * animation started; for theme 1 that is the roller coaster.
     */
    private void initLottie(String rawUrl, LottieAnimationView lottieView) {
        try {
            this.lottieView = lottieView;
            this.lottieView.loop(true);
            this.lottieView.setAnimation(rawUrl);
            this.lottieView.playAnimation();// 播放
            // Visibility is set last, so if setAnimation throws, the view stays in its layout
            // visibility and the exception is only printed.
            this.lottieView.setVisibility(View.VISIBLE);

        } catch (IllegalArgumentException illegalArgumentException) {
            illegalArgumentException.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // lottieView is null for themes that start no Lottie animation.
        if (lottieView == null) return;

        lottieView.cancelAnimation();

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (lottieView == null) return;

        lottieView.playAnimation();  // 播放
    }

    /**
     * 设置最近该过的学习的数据
     */
    private void setLatestBook() {
        // The student token is read from the "StudentUser" preferences; an empty token means the
        // user is not logged in and no request is sent.
        String studentToken = getSharedPreferences("StudentUser",
                Context.MODE_PRIVATE).getString("studentToken_v2", "");
        if (TextUtils.isEmpty(studentToken)) return;//没登录
        try {
            String bookId = book.getBookId() + "";
            com.alibaba.fastjson.JSONObject jsonData = new com.alibaba.fastjson.JSONObject();//业务参数
            jsonData.put("bookId", bookId);

            // The envelope comes from OuterParametersTokenData, and the business fields go under
            // "data" with bookId as a string.
            object = StringTUtils.OuterParametersTokenData(context);
            object.put("data", jsonData);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The loader shown here is hidden in onRequsetResultUI; a successful response is ignored,
        // and failures and errors only show a message.
        showLoading();
        commonRequest.upLoadData(object.toString(), lelConsts.UPDATE_LATES_READBOOK,
                "", new lelCommonRequestCallback<String>() {
                    @Override
                    public void onRequsetResultUI() {
                        hideLoading();
                    }

                    @Override
                    public void onSuccess(String s) throws JSONException {

                    }

                    @Override
                    public void onFailures(Exception e) {
                        StringTUtils.requestBackLogShow(context, "请求超时");
                    }

                    @Override
                    public void onError(String msg) {
                        StringTUtils.requestBackLogShow(context, msg);
                    }
                });
    }

    /**
     * Runs on the main thread because it calls finish.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onClosePetSignupSucEvent(ClosePetYlEvent event) {
        finish();
    }

    /**
     * Releases the adapter's downloads, the particle views and both players; the guide player is
     * released only if still visible, since completeGuid already released and hid it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (funAdapter != null) funAdapter.deletDownload();
        if (snowView != null) snowView.destory();
        if (treeView != null) treeView.destory();
        plvBookFunNewVideo.release();
        if (vvNewBookFunGuid.getVisibility() == View.VISIBLE) {
            vvNewBookFunGuid.release();
        }
    }

    /**
     * Re-fetches the book detail; the adapter update is posted to the list view so it runs on the
     * UI thread.
     */
    @Subscribe
    public void onOdReceiveMsg(ODReceiveEvent eventBusMsg) {
        showLoading();
        //重新获取书本数据
        new GetBookCommon().getBookDetail(book, context, new GetBookCommon.OnGetBookInfoCallBack() {
            @Override
            public void getCompelete() {
                hideLoading();
            }

            @Override
            public void getCompeletSuccess(Object o) {
                // fun is replaced, but the advert fields copied in initView keep their earlier
                // values.
                fun = (NewBookFun) o;
                List<UnitModules> modules = fun.getUnitModules();
                if (modules != null) {
                    showLoading();
                    rvNewBookFunList.post(() -> {
                        setAdapter(modules);
                        hideLoading();
                    });
                }
            }
        });
    }


    /**
     * Same refresh as onOdReceiveMsg, but only when the message reports a login.
     */
    @Subscribe
    public void onReceiveMsg(EvenBusMsg eventBusMsg) {
        if (!eventBusMsg.isLogin()) return;
        showLoading();
        //重新获取书本数据
        new GetBookCommon().getBookDetail(book, context, new GetBookCommon.OnGetBookInfoCallBack() {
            @Override
            public void getCompelete() {
                hideLoading();
            }

            @Override
            public void getCompeletSuccess(Object o) {
                fun = (NewBookFun) o;
                List<UnitModules> modules = fun.getUnitModules();
                if (modules != null) {
                    showLoading();
                    rvNewBookFunList.post(() -> {
                        setAdapter(modules);
                        hideLoading();
                    });
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // While the advert video overlay is showing, back closes it and releases its player
        // instead of the default back handling.
        if (rlBookFunNewVideoBg.getVisibility() == View.VISIBLE) {
            rlBookFunNewVideoBg.setVisibility(View.GONE);
            plvBookFunNewVideo.release();
            return;
        }
        super.onBackPressed();
    }

    /**
     * Shows the guide video and skip label, and plays a raw resource through an android.resource
     * URI; themes 32 to 34 use a different raw file than the default.
     */
    private void setGuidLoad() {
        vvNewBookFunGuid.setVisibility(View.VISIBLE);
        tvNewBookFunClick.setVisibility(View.VISIBLE);
        StandardVideoController controller = new StandardVideoController(this);
        String videoPath = "android.resource://" + getPackageName() + "/"
                + com.cyvalia.common.R.raw.popaset;
        if (themeType == 32) {
            videoPath = "android.resource://" + getPackageName() + "/"
                    + com.cyvalia.common.R.raw.pearson;
        } else if (themeType == 33) {
            videoPath = "android.resource://" + getPackageName() + "/"
                    + com.cyvalia.common.R.raw.pearson;
        } else if (themeType == 34) {
            videoPath = "android.resource://" + getPackageName() + "/"
                    + com.cyvalia.common.R.raw.pearson;
        }
        themeType = book.getThemType();

        vvNewBookFunGuid.setVideoController(controller);//设置控制器
        vvNewBookFunGuid.setScreenScaleType(11);
        vvNewBookFunGuid.setUrl(videoPath);
        vvNewBookFunGuid.start();
    }

    /**
     * Both the skip label and video completion call this; the visibility check makes the release
     * and cloud animation run once, while the label is always hidden.
     */
    private void completeGuid() {
        if (vvNewBookFunGuid.getVisibility() == View.VISIBLE) {
            vvNewBookFunGuid.release();
            vvNewBookFunGuid.setVisibility(View.GONE);
            //执行云朵动画
            setAnimation();
        }
        tvNewBookFunClick.setVisibility(View.GONE);
    }

    /**
     * Two cloud images slide out to the left and right; the end listener on the first animation
     * hides both clouds.
     */
    private void setAnimation() {
        ivOpwBookGuidYun1.setVisibility(View.VISIBLE);
        ivOpwBookGuidYun2.setVisibility(View.VISIBLE);

        //云朵向两侧移出
        translateAnim1 = (TranslateAnimation) AnimationUtils.loadAnimation(this, com.cyvalia.common.R.anim.left_out);
        ivOpwBookGuidYun1.setAnimation(translateAnim1);

        translateAnim2 = (TranslateAnimation) AnimationUtils.loadAnimation(this, com.cyvalia.common.R.anim.right_out);
        ivOpwBookGuidYun2.setAnimation(translateAnim2);
        translateAnim1.start();
        translateAnim2.start();
        // Attaching the listener after start still works because a view animation only begins
        // advancing when the view is next drawn.
        translateAnim1.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                ivOpwBookGuidYun1.setVisibility(View.GONE);
                ivOpwBookGuidYun2.setVisibility(View.GONE);

            }
        });

    }

    private void setVideoInfo() {
        // The null check makes setup run once, so the controller and state listener are attached
        // to the preview player only once.
        if (cacheServer != null) return;
        cacheServer = ProxyVideoCacheManager.getProxy(this);
        ShandardVideoContralls controller = new ShandardVideoContralls(this);
        controller.addControlComponent(new PrepareView(this));
        controller.addControlComponent(new ErrorView(this));
        plvBookFunNewVideo.addOnStateChangeListener(mOnStateChangeListener);
        plvBookFunNewVideo.setVideoController(controller);//设置控制器
    }

    /**
     * When the advert preview finishes, the player is released and the overlay hidden, the same
     * steps as the close button.
     */
    private VideoView.OnStateChangeListener mOnStateChangeListener = new VideoView.SimpleOnStateChangeListener() {
        @Override
        public void onPlayStateChanged(int playState) {
            if (playState == VideoView.STATE_PLAYBACK_COMPLETED) {
                plvBookFunNewVideo.release();
                rlBookFunNewVideoBg.setVisibility(View.GONE);
            }
        }

        @Override
        public void onPlayerStateChanged(int playerState) {
        }
    };

    /**
     * Requests an order for this book and advert unit, with requestSource 1, then opens the
     * payment page with the order id.
     */
    private void getOrderId() {
        showLoading();
        try {
            JSONObject json = StringTUtils.OuterParametersTokenData(this);
            JSONObject jsonData;
            jsonData = new JSONObject();//业务参数
            jsonData.put("bookId", book.getBookId());
            jsonData.put("unitId", unitId);
            jsonData.put("requestSource", 1);
            json.put("data", jsonData);
            lelCommonRequest.getInstance().upLoadData(json.toString(),
                    lelConsts.GET_BOOK_ORDERID, "out",
                    new lelCommonRequestCallback<OrderId>() {
                        @Override
                        public void onRequsetResultUI() {
                            hideLoading();
                        }

                        @Override
                        public void onSuccess(OrderId dataBeanX) throws Exception {
                            // A null order id response opens nothing; the loader is still hidden
                            // by onRequsetResultUI.
                            if (dataBeanX != null) {
                                String pUserToken = ConfigApplication.instance.getPUserToken();
                                if (TextUtils.isEmpty(pUserToken)) {
                                    pUserToken = "";
                                } else {
                                    // A non-empty parent token is Des3-encoded with spaces
                                    // removed; an empty token is sent as an empty value.
                                    pUserToken = Des3Util.encode(pUserToken).replace(" ", "");
                                }
                                // Example result: HTMLWEB_BUSYINFO + "?token=<encoded>&<common
                                // params>&orderId=123" is passed as the "url" extra to the pay
                                // detail route.
                                String s = "?token=" + pUserToken + "&"
                                        + lelConsts.HtmlComParam(RetrofitManager.mContext);
                                s += "&orderId=" + dataBeanX.getOrderId();
                                ARouter.getInstance().build(ARouterCommonKt.startPayDetailActivity(ConfigApplication.instance)).withString("url",
                                        lelConsts.HTMLWEB_BUSYINFO + s).navigation();
                            }


                        }

                        @Override
                        public void onFailures(Exception e) {
                            StringTUtils.requestBackLogShow(getContext(), "请求超时");
                        }

                        @Override
                        public void onError(String msg) {
                            StringTUtils.requestBackLogShow(getContext(), msg);
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

}
