/*
 * Shows a picture-book home page and lists the book's units in a horizontal strip; tapping a unit
 * opens the unit's child page. It reads a NewBookFun from the launch intent, reports the book as
 * recently read when a student token is stored, and dresses the page by the book's theme number.
 * Themes other than 55 first play a guide video; finishing or skipping it starts background music,
 * slides the clouds away and plays the Lottie layer. Theme 55 skips the guide and starts the music
 * at once. Scrolling the content pans the background proportionally, and the media is released on
 * back and on destroy.
 */
package com.cyvalia.lesson.activity.opw;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dueeeke.videocontroller.StandardVideoController;
import com.dueeeke.videoplayer.player.VideoView;
import com.cyvalia.api.entity.book.MyBook;
import com.cyvalia.api.entity.book.NewBookFun;
import com.cyvalia.api.entity.unit.UnitModules;
import com.cyvalia.common.event.ClosePetYlEvent;
import com.cyvalia.common.lepRequest.common.lelConsts;
import com.cyvalia.common.lepRequest.request.lelCommonRequest;
import com.cyvalia.common.lepRequest.request.lelCommonRequestCallback;
import com.cyvalia.common.mvp.BaseActivity;
import com.cyvalia.common.tool.audio.BgAudioKt;
import com.cyvalia.common.util.StringTUtils;
import com.cyvalia.common.util.ToastLepUtils;
import com.cyvalia.common.util.book.GetBookCommon;
import com.cyvalia.common.view.fallinganimal.CherryView;
import com.cyvalia.common.view.fallinganimal.TreeView;
import com.cyvalia.common.view.scrollview.ObservableScrollView;
import com.cyvalia.lesson.R;
import com.cyvalia.lesson.adapter.opw.OpwBookAdapter;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;

// 绘本玩法主页面
public class OpwActivity extends BaseActivity {
    ImageView ivOpwBg;
    HorizontalScrollView OpwSvBg;
    private Context context;
    LottieAnimationView lottitOpwAnim1;
    ImageView ivOpwBookTips;
    ImageView ivOpwBookTipsLin;
    LinearLayout llOpwBookRVGuid;
    ImageView ivOpwSecondBookTipsNotId;
    RelativeLayout llOpwBookRVGuidSec;
    RecyclerView rvOpwBookList;
    private NewBookFun fun;
    private TranslateAnimation translateAnim1, translateAnim2;
    VideoView vvOpwGuid;
    TextView tvOpwClick;
    ImageView ivOpwBookGuidYun1, ivOpwBookGuidYun2;
    ObservableScrollView obsOpwContent;
    ImageView ivOpwDongHua;
    private OpwBookAdapter opwAdapter;
    ImageView ivOpwBookBack;
    ImageView ivOpwBookProjectionSBtn;
    ImageView ivOpwBookHelp;
    ImageView ivOpwBookLog;
    TextView tvOpwBookName;
    private LottieAnimationView lottieView;
    private lelCommonRequest commonRequest;
    private MyBook book;
    private String bookName;
    ImageView ivOpwLanghua;
    /**
     * Screen width and height in pixels, and the scaled background width; setThemeNewFun sets them
     * and the scroll listener reads them to pan the background.
     */
    private int width, heigth, widthSvBg;
    private CherryView cherryView;
    RelativeLayout rlShowFaillingAn;
    /**
     * Holds the book's theme number; setGuidLoad and setThemeNewFun both read it from the book.
     */
    private int themeType;
    private TreeView treeView;


    @Override
    public int onBindLayout() {
        return R.layout.activity_opw;
    }

    @Override
    public void initView() {
        // initData passes this context to toasts, Glide and the request helper.
        context = this;

        ivOpwBg = findViewById(R.id.ivOpwBg);
        OpwSvBg = findViewById(R.id.OpwSvBg);
        lottitOpwAnim1 = findViewById(R.id.lottitOpwAnim1);
        ivOpwBookTips = findViewById(R.id.ivOpwBookTips);
        ivOpwBookTipsLin = findViewById(R.id.ivOpwBookTipsLin);
        llOpwBookRVGuid = findViewById(R.id.llOpwBookRVGuid);
        ivOpwSecondBookTipsNotId = findViewById(R.id.ivOpwSecondBookTipsNotId);
        llOpwBookRVGuidSec = findViewById(R.id.llOpwBookRVGuidSec);
        rvOpwBookList = findViewById(R.id.rvOpwBookList);
        obsOpwContent = findViewById(R.id.obsOpwContent);
        ivOpwLanghua = findViewById(R.id.ivOpwLanghua);
        ivOpwDongHua = findViewById(R.id.ivOpwDongHua);
        ivOpwBookBack = findViewById(R.id.ivOpwBookBack);//返回键
        ivOpwBookProjectionSBtn = findViewById(R.id.ivOpwBookProjectionSBtn);//同屏键
        ivOpwBookHelp = findViewById(R.id.ivOpwBookHelp);//点击帮助键
        tvOpwBookName = findViewById(R.id.tvOpwBookName);
        ivOpwBookLog = findViewById(R.id.ivOpwBookLog);
        ivOpwBookGuidYun1 = findViewById(R.id.ivOpwBookGuidYun1);
        ivOpwBookGuidYun2 = findViewById(R.id.ivOpwBookGuidYun2);
        vvOpwGuid = findViewById(R.id.vvOpwGuid);
        tvOpwClick = findViewById(R.id.tvOpwClick);
        rlShowFaillingAn = findViewById(R.id.rlShowFaillingAn);


    }

    @Override
    public void initData() {
        // Any missing intent data or missing book shows an error toast and returns early, so the
        // rest of the page is left unconfigured.
        NewBookFun serializableExtra = (NewBookFun) getIntent().getSerializableExtra("BookFunOrNewData");
        fun = serializableExtra;
        if (fun == null) {
            ToastLepUtils.showShort(context, getString(com.cyvalia.common.R.string.msg_get_data_error));
            return;
        }
        book = fun.getBook();
        if (book == null) {
            ToastLepUtils.showShort(context, getString(com.cyvalia.common.R.string.msg_get_data_error));
            return;
        }
        commonRequest = lelCommonRequest.getInstance();

        /**
         *  引导页加载之前，addBgAudio  为背景音乐
         */
        if (book.getThemType() != 55) {
            // The comma-separated list is built from the raw ipUrl before setBookGif replaces it;
            // a null ipUrl throws NullPointerException here.
            List<String> asList = Arrays.asList(Objects.requireNonNull(book.getIpUrl()).split(","));
            book.setIpUrls(asList);
            book.setIpUrl(GetBookCommon.setBookGif(book.getIpUrl()));
            book.setIpIconUrl(GetBookCommon.setBookGif(book.getIpIconUrl()));
            setGuidLoad();//引导页
        } else {
            BgAudioKt.addBgAudio(OpwActivity.this, "bookinnerphonics_bg.mp3");
            vvOpwGuid.setVisibility(View.GONE);
            ivOpwBookGuidYun1.setVisibility(View.GONE);
            ivOpwBookGuidYun2.setVisibility(View.GONE);
        }
        // Reporting the book runs before theming, so the loading indicator can appear while the
        // page is still being set up.
        setLatestBook();//设置最近学习数据
        setThemeNewFun();

        Glide.with(context).load(fun.getLogo()).diskCacheStrategy(DiskCacheStrategy.ALL).into(ivOpwBookLog);//设置机构Log
        // A book without its own publisher image falls back to the organisation logo.
        if (TextUtils.isEmpty(book.getPublisherUrl())) {
            book.setPublisherUrl(fun.getLogo());//机构Icom
        }
        bookName = book.getBookName();
        if (!TextUtils.isEmpty(bookName)) {
            tvOpwBookName.setText(bookName);//书本名字
        }
        List<UnitModules> unitModules = fun.getUnitModules();
        // A null unit list leaves the strip without an adapter, so items cannot be tapped.
        if (unitModules != null) {
            setAdapter(unitModules);
        }


    }

    @Override
    public void initListener() {
        super.initListener();
        //返回键
        ivOpwBookBack.setOnClickListener(view -> {
            onDestoryAllMedia();//清除播放器数据
            finish();//退出当前页面
        });

        //观察引导页播放状态
        vvOpwGuid.addOnStateChangeListener(new VideoView.OnStateChangeListener() {
            @Override
            public void onPlayerStateChanged(int playerState) {

            }

            @Override
            public void onPlayStateChanged(int playState) {
                // Completion leads into the normal page; a playback error closes the page instead.
                switch (playState) {
                    case VideoView.STATE_PLAYBACK_COMPLETED:
                        //播放完成
                        completeGuid();
                        break;
                    case VideoView.STATE_ERROR:
                        //播放出错
                        finish();
                        break;
                }
            }
        });
        //引导页关闭点击事件
        tvOpwClick.setOnClickListener(view -> {
            completeGuid();
        });
//同屏键
        ivOpwBookProjectionSBtn.setOnClickListener(v -> {

        });
        //       点击帮助键
        ivOpwBookHelp.setOnClickListener(v -> ARouter.getInstance().build("/main/JurisdictionActivity").navigation());

    }

    /**
     * The visibility check makes this run at most once: the first call releases the player and
     * hides it, so a later call, for example a tap after the video ended, only hides the skip
     * text.
     */
    private void completeGuid() {
        if (vvOpwGuid.getVisibility() == View.VISIBLE) {
            vvOpwGuid.release();
            vvOpwGuid.setVisibility(View.GONE);

            //切换书本背景音乐
            BgAudioKt.addBgAudio(OpwActivity.this, "bookinnerphonics_bg.mp3");
            // Clouds are animated only after the guide, so they cover the page while the video
            // plays.
            setAnimation();//设置云朵移动动画
            lottitOpwAnim1.setVisibility(View.VISIBLE);
            lottitOpwAnim1.playAnimation();//播放动画所有层的动画效果
        }
        tvOpwClick.setVisibility(View.GONE);

    }

    private void setAnimation() {


        // The cast requires both animation resources to be translate animations, or a
        // ClassCastException is thrown.
        translateAnim1 = (TranslateAnimation) AnimationUtils.loadAnimation(this, com.cyvalia.common.R.anim.left_out);
        ivOpwBookGuidYun1.setAnimation(translateAnim1);
        translateAnim2 = (TranslateAnimation) AnimationUtils.loadAnimation(this, com.cyvalia.common.R.anim.right_out);
        ivOpwBookGuidYun2.setAnimation(translateAnim2);
        translateAnim1.start();
        translateAnim2.start();
        // The listener is only on the left animation; its end hides both clouds, which assumes
        // both animations last the same time.
        translateAnim1.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                ivOpwBookGuidYun1.setVisibility(View.GONE);
                ivOpwBookGuidYun2.setVisibility(View.GONE);//动画播放完之后隐藏
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });


    }

    /**
     * Sets up a looping Lottie animation from an asset JSON file and its image folder; if Lottie
     * rejects the arguments, the stack trace is printed and the view keeps its previous state.
     */
    private void initLottie(String lottieName, String lottieImg, LottieAnimationView lottieAnimationView) {
        try {
            // Keeps a reference to the view that was set up last.
            lottieView = lottieAnimationView;
            lottieAnimationView.loop(true);//循环播放
            lottieAnimationView.setAnimation(lottieName);
            lottieAnimationView.setImageAssetsFolder(lottieImg);
            lottieAnimationView.playAnimation();
            lottieAnimationView.setVisibility(View.VISIBLE);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    //章节列表适配
    private void setAdapter(List<UnitModules> data) {
        // The first call builds the horizontal layout manager and adapter; later calls only swap
        // in new data.
        if (opwAdapter == null) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);

            layoutManager.setSmoothScrollbarEnabled(true);
            layoutManager.setAutoMeasureEnabled(true);
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

            rvOpwBookList.setLayoutManager(layoutManager);
            rvOpwBookList.setHasFixedSize(true);
            rvOpwBookList.setNestedScrollingEnabled(false);

            // The theme number is passed on so the adapter can style items per theme.
            opwAdapter = new OpwBookAdapter(R.layout.opwbook_item, data, book.getThemType());
            rvOpwBookList.setAdapter(opwAdapter);
            opwAdapter.setOnItemClickListener((adapter, view, position) -> {
                // position indexes into data, the list that was captured when the adapter was
                // created; null entries are ignored.
                UnitModules unitModules = data.get(position);
                if (unitModules == null) {
                    return;
                }
                // Both the unit and the whole book go to the child page as serializable extras.
                ARouter.getInstance().build("/lesson/OpwChildActivity")
                        .withSerializable("OpwChildData", unitModules)
                        .withSerializable("OpwChildDataBook", book)
                        .navigation();
            });

        } else {
            //有数据绑定，直接刷新
            opwAdapter.setNewData(data);
        }

    }

    //设置引导页
    private void setGuidLoad() {
        StandardVideoController controller = new StandardVideoController(this);
        //根据包名和资源名获取视频的Uri
        String url = "android.resource://" + getPackageName() + "/";
//        绘本视频url
        themeType = book.getThemType();
        // Themes 38 to 41 each have their own guide video; every other theme, 18 included, uses
        // the default one.
        if (themeType == 38) {
            url = url + com.cyvalia.common.R.raw.opw_guid2;
        } else if (themeType == 39) {
            url = url + com.cyvalia.common.R.raw.opw_guid3;
        } else if (themeType == 40) {
            url = url + com.cyvalia.common.R.raw.opw_guid4;
        } else if (themeType == 41) {
            url = url + com.cyvalia.common.R.raw.opw_guid5;
        } else {
            url = url + com.cyvalia.common.R.raw.opw_guid;
        }

        vvOpwGuid.setVideoController(controller);
        vvOpwGuid.setScreenScaleType(11);
        vvOpwGuid.setUrl(url);
        // Playback starts at once; completion or an error is handled by the state listener set in
        // initListener.
        vvOpwGuid.start();

    }

    //主题动画设置
    private void setThemeNewFun() {

        //设置背景
        int opwBg = R.mipmap.opw_bg1;
        themeType = book.getThemType();
        // Only theme 18 shows the extra wave image together with the seagull animation.
        if (themeType == 18) {
            ivOpwLanghua.setVisibility(View.VISIBLE);
            opwBg = R.mipmap.opw_bg1;
            setTips(R.mipmap.opw_chuan, 18);
            initLottie("seagulls/data.json", "seagulls/images", lottitOpwAnim1);

        } else if (themeType == 38) {
            opwBg = R.mipmap.opw_bg21;
            setTips(R.mipmap.opw_tuolaji, 38);
            //初始化动画
            playAnima(38);
        } else if (themeType == 39) {
            opwBg = R.mipmap.opw_bg31;
            setTips(R.mipmap.opw_qiche, 39);
            playAnima(39);

        } else if (themeType == 40) {
            opwBg = R.mipmap.opw_bg41;
            setTips(R.mipmap.opw_huochetou, 40);
            initLottie("dandelion/dandeliondata.json", "dandelion/images", lottitOpwAnim1);

        } else if (themeType == 41) {
            opwBg = R.mipmap.opw_bg51;
            setTips(R.mipmap.opw_feiji, 41);
            initLottie("callball/balloon.json", "callball/images", lottitOpwAnim1);

        } else if (themeType == 55) {
            opwBg = com.cyvalia.common.R.drawable.opw_bg2;
            setTips(com.cyvalia.common.R.drawable.opw_train, 55);
        }
        //加载动画图标
        Glide.with(context).asGif().load(book.getIpUrl())
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .into(ivOpwDongHua);


        // 获取当前屏幕信息
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // The display's pixel size is read so the background can be fitted to the screen height.
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        width = dm.widthPixels;
        heigth = dm.heightPixels;
//        动态设置图片大小
        BitmapFactory.Options options1 = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decoding fills only outWidth and outHeight, so the ratio is
        // computed without loading the pixels.
        options1.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(), opwBg, options1);
        float ratio = (float) options1.outWidth / options1.outHeight; /// 图片宽高比
        ViewGroup.LayoutParams layoutParams = ivOpwBg.getLayoutParams();
        // The background is scaled to the screen height while keeping its aspect ratio; a 2000x800
        // image on a 1080-pixel-high screen gives ratio 2.5 and a width of 2700.
        layoutParams.width = (int) (heigth * ratio);//图片的宽度
        layoutParams.height = heigth;//图片的高度
        ivOpwBg.setLayoutParams(layoutParams);
        ivOpwBg.setImageResource(opwBg);

        // Holds that same scaled width for the pan calculation below.
        widthSvBg = (int) (heigth * ratio);
        //        监听滑动，背景按比例跟随滚动
        obsOpwContent.setScrollViewListener((scrollView, x, y, oldx, oldy) -> {
            // The fraction scrolled through the content is applied to the background's overflow.
            // Example: child 3000 wide, view 1000 gives diff 2000; scrollX 500 gives 0.25; with
            // widthSvBg 2700 and a 1080 screen, the background moves to 0.25 * 1620 = 405.
            View view = scrollView.getChildAt(0);
            int diff = (view.getMeasuredWidth() - scrollView.getWidth());
            int ScrollX = scrollView.getScrollX();
            float v = (float) ScrollX / (float) diff;
            int i = (int) (v * (widthSvBg - width));
            OpwSvBg.scrollTo(i, 0);
        });

    }

    /**
     * Sets the tips image and moves the guide layout by theme. The casts require those views to
     * sit in a RelativeLayout, a LinearLayout and a RelativeLayout, or a ClassCastException is
     * thrown.
     */
    private void setTips(int resid, int typle) {
        ivOpwBookTips.setImageResource(resid);
        //设置需求布局参数
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) llOpwBookRVGuid.getLayoutParams();
        LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) ivOpwBookTipsLin.getLayoutParams();
        RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) rvOpwBookList.getLayoutParams();

        // Themes 38 to 41 change the margin objects in place without calling setLayoutParams;
        // theme 18 and unlisted themes keep the layout's margins.
        if (typle == 38) {
            layoutParams.bottomMargin = 0;
            layoutParams1.bottomMargin = (int) getResources().getDimension(com.cyvalia.common.R.dimen.dp_75);
            layoutParams1.leftMargin = (int) getResources().getDimension(com.cyvalia.common.R.dimen.dp_m_23);
        } else if (typle == 39) {
            layoutParams.bottomMargin = 0;
            layoutParams1.leftMargin = (int) getResources().getDimension(com.cyvalia.common.R.dimen.dp_m_20);
        } else if (typle == 40) {
            layoutParams.bottomMargin = 0;
            layoutParams1.leftMargin = (int) getResources().getDimension(com.cyvalia.common.R.dimen.dp_m_3);
        } else if (typle == 41) {
            layoutParams.bottomMargin = 0;
            layoutParams1.leftMargin = (int) getResources().getDimension(com.cyvalia.common.R.dimen.dp_m_27);
        } else if (typle == 55) {
            llOpwBookRVGuidSec.setVisibility(View.VISIBLE);
            llOpwBookRVGuid.setVisibility(View.INVISIBLE);
            tvOpwClick.setVisibility(View.GONE);
            ivOpwDongHua.setVisibility(View.GONE);
            layoutParams2.leftMargin = (int) getResources().getDimension(com.cyvalia.common.R.dimen.dp_m_20);
            rvOpwBookList.setLayoutParams(layoutParams2);
        }


    }

    /**
     * FUNCTION: setLatestBook 上报最近学习书本
     */

    private void setLatestBook() {
        // With no student token stored, nothing is reported and no loading indicator is shown.
        SharedPreferences sharedPreferences = getSharedPreferences("StudentUser", MODE_PRIVATE);
        String stringl = sharedPreferences.getString("studentToken_v2", "");
        if (TextUtils.isEmpty(stringl)) {
            return;
        }

        try {
            // The book id is sent as a string inside a data object nested in the common token
            // parameters.
            String bookId2 = book.getBookId() + "";
            JSONObject data = new JSONObject();
            data.put("bookId", bookId2);
            JSONObject jsonObject = StringTUtils.OuterParametersTokenData(context);
            jsonObject.put("data", data);
            // The loading indicator shown here is hidden in onRequsetResultUI.
            showLoading();
            commonRequest.upLoadData(jsonObject.toString(),
                    lelConsts.UPDATE_LATES_READBOOK,
                    "", new lelCommonRequestCallback<String>() {

                        @Override
                        public void onSuccess(String jsonData) throws JSONException {
                        }

                        @Override
                        public void onFailures(Exception e) {
                            // A failed request is shown as a timeout message, and a server error
                            // shows its own message.
                            StringTUtils.requestBackLogShow(context, "请求超时");
                        }

                        @Override
                        public void onError(String message) {
                            StringTUtils.requestBackLogShow(context, message);
                        }

                        @Override
                        public void onRequsetResultUI() {
                            hideLoading();
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    // 添加主题飘落动画
    private void playAnima(int themType) {
        // The container is shown for every theme that calls this, but only themes 38 and 39 add a
        // falling view to it.
        rlShowFaillingAn.setVisibility(View.VISIBLE);
        if (themType == 38) {
            treeView = new TreeView(context);
            rlShowFaillingAn.addView(treeView);
        } else if (themType == 39) {
            cherryView = new CherryView(context, com.cyvalia.common.R.mipmap.yinghua);
            rlShowFaillingAn.addView(cherryView);
        }
    }

    @Override
    public void onBackPressed() {
        // The activity finishes first; the player and animation are released afterwards.
        super.onBackPressed();
        onDestoryAllMedia();//退出当前界面时，杀死视频
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // Every startActivity call from this page, including unit navigation, uses the right-in
        // and left-in transition.
        overridePendingTransition(com.cyvalia.common.R.anim.right_in, com.cyvalia.common.R.anim.left_in);
    }

    /**
     * FUNCTION: onDestoryAllMedia退出当前界面时，杀死视频
     */
    private void onDestoryAllMedia() {
        // Uses the same visibility guard as completeGuid, so a player that was already released
        // and hidden is not released again when back and destroy both run.
        if (vvOpwGuid.getVisibility() == View.VISIBLE) {
            vvOpwGuid.release();
            vvOpwGuid.setVisibility(View.GONE);

        }
        if (lottitOpwAnim1.isAnimating())//动画在播放
        {
            lottitOpwAnim1.cancelAnimation();//取消动画

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The guide resumes only while it is still showing, that is, before it completed or was
        // skipped.
        if (vvOpwGuid.getVisibility() == View.VISIBLE) {
            vvOpwGuid.resume();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (vvOpwGuid.getVisibility() == View.VISIBLE) {
            vvOpwGuid.pause();
        }
        // The falling views are destroyed on stop and are not rebuilt in onResume.
        if (treeView != null) {
            treeView.destory();
        }
        if (cherryView != null) {
            cherryView.destory();
        }
    }

    /**
     * Delivered on the main thread; a ClosePetYlEvent closes this page.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onClosePetSignupSucEvent(ClosePetYlEvent event) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Makes sure the media is released even when the page is destroyed without a back press.
        onDestoryAllMedia();//退出当前界面时，杀死视频
    }
}
