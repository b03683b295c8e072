/*
 * Shows one book's modules as a horizontal list over a themed background, and sends each tapped
 * module to a lesson, read-along or picture-book screen. initView reads the NewBookFun from the
 * intent, applies the theme (parallax themes also size the background through initScreen) and
 * builds the adapter. initData then reports the book as recently read. Read-along and picture-book
 * modules need a zip: fileFun fills zipName, urlZip and localFiles for the tapped row, and if no
 * extracted folder exists, DownLoadAndDecZip downloads decZipToFile/bookName/zipName.zip and
 * unpacks it into the folder beside it. Cancelling from the close button or onStop deletes the
 * partial zip and folder, and a login message on EventBus refetches the book and reruns initView.
 */
package com.cyvalia.book.activity;

import android.animation.Animator;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.facebook.stetho.common.LogUtil;
import com.cyvalia.api.entity.book.ModuleInfo;
import com.cyvalia.api.entity.book.MyBook;
import com.cyvalia.api.entity.book.NewBookFOther;
import com.cyvalia.api.entity.book.NewBookFun;
import com.cyvalia.api.entity.book.ReadDetailData;
import com.cyvalia.api.entity.lesson.LessonIntoData;
import com.cyvalia.api.http.RxAdapter;
import com.cyvalia.book.R;
import com.cyvalia.book.adapter.BookFunAdapter;
import com.cyvalia.common.dialog.CommomDialogText;
import com.cyvalia.common.event.msg.EvenBusMsg;
import com.cyvalia.common.kt.APIktKt;
import com.cyvalia.common.lepBase.BaseUploadActivity;
import com.cyvalia.common.lepRequest.common.lelConsts;
import com.cyvalia.common.lepRequest.request.lelCommonRequest;
import com.cyvalia.common.lepRequest.request.lelCommonRequestCallback;
import com.cyvalia.common.util.Des3Util;
import com.cyvalia.common.util.StringTUtils;
import com.cyvalia.common.util.TimeUtils;
import com.cyvalia.common.util.ToastLepUtils;
import com.cyvalia.common.util.TypefaceUtil;
import com.cyvalia.common.util.book.BookIntoLimit;
import com.cyvalia.common.util.book.GetBookCommon;
import com.cyvalia.common.util.downutil.IProgress;
import com.cyvalia.common.util.version.APKVersionCodeUtils;
import com.cyvalia.common.view.fallinganimal.SnowView;
import com.cyvalia.common.view.fallinganimal.TreeView;
import com.cyvalia.common.view.layoutmanager.FullyLinearLayoutManager;

import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;

public class BookFunModuleActivity extends BaseUploadActivity {

    ImageView ivGuideBook;//外星人
    private View rlDownShadow;//遮罩层

    ImageView ivGuideExit;//返回键

    RelativeLayout rlGuideBook;//引导页

    LottieAnimationView lottieAirplane;
    LottieAnimationView lottieRollerCoaster;

    ImageView bookfunBack;
    TextView tvBookName;
    ImageView bookTypleName;
    TextView tvDate;

    RelativeLayout rlDate;
    ImageView bookDetailEnter;
    RecyclerView moduleRecyclerview;//items
    RelativeLayout rlBookFunction;
    RelativeLayout guideView;

    RelativeLayout rlShowFaillingAn;//特效层 下雪的

    TextView tvTips;//底层 标题
    ProgressBar downProgressBar;//进度条 进度
    ImageView ivCloseDown;//取消下载叉号
    RelativeLayout rlProgressAll;//进度条 的全部区域
    TextView tvProgress;//进度条 底部 进度

    ImageView horBg;
    HorizontalScrollView hSvBg;//父布局
    HorizontalScrollView horSv;
    ImageView ivEarth;//地球
    LottieAnimationView lottieHulk;
    ImageView ivBookFunModBgImg;
    ImageView ivBookFunProjectionSBtn;
    ImageView ivBookFunProjectionSHelp;

    private String bookName;


    private static final int SETTING_CODE = 1;//设置
    private JSONObject object;
    private View clickView;
    /**
     * Screen height in pixels, set by initScreen; the background image is scaled to exactly this
     * height.
     */
    private int heigth;//屏幕的高度
    /**
     * Horizontal offset pushed to hSvBg on each scroll of horSv, so the background follows the
     * module list at its own rate.
     */
    private float distance;
    private lelCommonRequest commonRequest;
    private Context context;
    private String token;
    /**
     * Zip address of the module last passed to fileFun; doInBackground reads it, and when it is
     * null no download is attempted.
     */
    private String urlZip;//下载的地址
    /**
     * Root folder for all module zips and extracted folders; each book gets a subfolder named
     * after bookName.
     */
    private String decZipToFile;
    /**
     * Set from the tapped row in controlClickandPic and shown or hidden again by the download task
     * as it starts, fails or finishes.
     */
    private View aniViewClick;//动画
    private ImageView downArrow;//下载箭头
    /**
     * Null until the first confirmed download; onKeyDown, the close button and onStop check
     * whether it is RUNNING.
     */
    private DownLoadAndDecZip task;//异步操作
    /**
     * Built as enName + unitName + "&" + version, for example "Read" + "Unit1" + "&" + 3 gives
     * "ReadUnit1&3". It names both the extracted folder and its ".zip", and setAdapter, fileFun
     * and the task all read and write this one field.
     */
    private String zipName;
    /**
     * Absolute paths of every subfolder of decZipToFile/bookName, rebuilt by each fileFun call; a
     * module counts as downloaded when its folder path is in this list.
     */
    private List<String> localFiles;//存放模块文件夹
    /**
     * Starts as STATU (1) and is replaced by setTheme with the book's raw theme value, which is
     * also handed to BookFunAdapter.
     */
    private int themeType=STATU;

    private BookFunAdapter bookFunAdapter;//适配器
    private MediaPlayer player;//音效
    private String appVersion;

    /**
     * UPDATE marks a progress message whose second value is a percent; it is distinct from
     * NETWORK_ERROR, which shares the value 1 with STATU.
     */
    private static final int UPDATE = 2;
    private static final int STATU =1;

    /**
     * First publishProgress value that tells onProgressUpdate to restore the tapped row, cancel
     * the task and show the download error toast.
     */
    private static final int NETWORK_ERROR = 1;
    /**
     * Width of the background after scaling to screen height; minus the screen width, it gives the
     * furthest the background can scroll.
     */
    private int widthSvBg;
    /**
     * Set true only on a download error and reset when doInBackground starts; onPostExecute then
     * shows the row's animation view again.
     */
    private boolean isCancel = false;
    private String source;
    private int imgBg;
    /**
     * Scrollable range of horSv, recomputed on every scroll as child width minus visible width.
     */
    private int contentWide=0;
    /**
     * Screen width in pixels, set by initScreen.
     */
    private int width;
    private   MyBook book;

    // 新的 图书详情数据
    private NewBookFun newBookFun;
    /**
     * Falling-leaf or snow views are kept in fields so that onDestroy can call destory on them.
     */
    private TreeView treeView;
    /**
     * Created the first time a locked module is tapped and reused after that.
     */
    private BookIntoLimit limit;
    private SharedPreferences preferences;
    /**
     * Raw student token read from the "StudentUser" preferences on each child click; an empty
     * value leaves token null.
     */
    private String tokenStr;
    private SnowView snowView;


    /**
     * Supplies the layout that the base activity inflates.
     */
    @Override
    public int onBindLayout() {
        return R.layout.activity_book_fun;
    }

    /**
     * Binds views, then loads book data, theme, module list and title. It can run more than once,
     * because onReceiveMsg calls it again after a login.
     */
    @Override
    public void initView() {
       // Keeps the screen on for as long as this window is showing.
       getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        context = this;
        ivGuideBook = (ImageView) findViewById(R.id.ivGuideBook);
        ivGuideExit = (ImageView) findViewById(R.id.ivGuideExit);
        rlGuideBook = (RelativeLayout) findViewById(R.id.rlGuideBook);
        lottieAirplane = (LottieAnimationView) findViewById(R.id.lottie_airplane);
        lottieRollerCoaster = (LottieAnimationView) findViewById(R.id.lottie_roller_coaster);
        bookfunBack = (ImageView) findViewById(R.id.bookfun_back);
        tvBookName = (TextView) findViewById(R.id.tvBookName);
        bookTypleName = (ImageView) findViewById(R.id.bookTypleName);
        tvDate = (TextView) findViewById(R.id.tvDate);
        rlDate = (RelativeLayout) findViewById(R.id.rlDate);
        bookDetailEnter = (ImageView) findViewById(R.id.bookDetailEnter);
        moduleRecyclerview = (RecyclerView) findViewById(R.id.moduleRecyclerview);
        rlBookFunction = (RelativeLayout) findViewById(R.id.rlBookFunction);
        guideView = (RelativeLayout) findViewById(R.id.guideView);
        horBg = (ImageView) findViewById(R.id.horBg);
        hSvBg = (HorizontalScrollView) findViewById(R.id.hSvBg);
        horSv = (HorizontalScrollView) findViewById(R.id.horSv);
        ivEarth = (ImageView) findViewById(R.id.ivEarth);
        lottieHulk = (LottieAnimationView) findViewById(R.id.lottieHulk);
        ivBookFunModBgImg = (ImageView) findViewById(R.id.ivBookFunModBgImg);
        rlShowFaillingAn = (RelativeLayout) findViewById(R.id.rlShowFaillingAn);
        tvTips = (TextView) findViewById(com.cyvalia.common.R.id.tvTips);
        downProgressBar = (ProgressBar) findViewById(com.cyvalia.common.R.id.downProgressBar);
        ivCloseDown = (ImageView) findViewById(com.cyvalia.common.R.id.ivCloseDown);
        rlProgressAll = (RelativeLayout) findViewById(com.cyvalia.common.R.id.rlProgressAll);
        tvProgress = (TextView) findViewById(com.cyvalia.common.R.id.tvProgress);
        ivBookFunProjectionSBtn = (ImageView) findViewById(R.id.ivBookFunProjectionSBtn);
        ivBookFunProjectionSHelp = (ImageView) findViewById(R.id.ivBookFunProjectionSHelp);
        // The null check keeps a repeat initView call from creating a second player; onDestroy
        // releases this one.
        if (player == null) {
            player = new MediaPlayer();
        }
        decZipToFile = lelConsts.BOOKDOWNLOAD_PATH + "LELstudentUnit";
        // The permission request is given an empty callback, so nothing below waits on its result.
        clickAudioPermissions(() -> {
        });

        commonRequest = lelCommonRequest.getInstance();
        // On the first call the data comes from the intent extra "BookFunOrNewData"; after
        // onReceiveMsg has stored fresh data, that data is kept.
        if (newBookFun == null) {
            newBookFun = (NewBookFun) getIntent().getSerializableExtra("BookFunOrNewData");
        }
        // Without book data the screen keeps its bare layout: no theme, module list or title is
        // set.
        if (newBookFun==null){
            return;
        }

        book = newBookFun.getBook();
        if (book==null){
            return;
        }

        // Any font value other than 1 swaps the app's default typeface for the bundled
        // DidactGothic font.
        if (book.getFontName() != 1) {
            TypefaceUtil.replaceSystemDefaultFont(this, "fonts/DidactGothic-Regular-2.ttf");
        }

        bookName = book.getBookName();
        //图片 加载
        Glide.with(context)
                .load(newBookFun.getLogo())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(bookTypleName);

        // Falls back to the series logo, so the lesson route in controlClickandPic case 5 always
        // has a logo to pass as BookLogo.
        if (TextUtils.isEmpty(book.getPublisherUrl())){
            book.setPublisherUrl(newBookFun.getLogo());
        }

        // 顶部图片层
        setTheme(book);
        //获取图书详情
        getBookDetail(newBookFun);

        String vData = null;
        if(!TextUtils.isEmpty(bookName)){
            tvBookName.setText(bookName);
        }else{
            tvBookName.setText("");
        }

        // vData stays null when the book has no valid date, so the date label text is only filled
        // when a date formats to non-empty text; rlDate is left invisible either way.
        if(book.getValidDate()!=null){
            vData = TimeUtils.getYMdTime(book.getValidDate());
        }

        if(!TextUtils.isEmpty(vData)){
            rlDate.setVisibility(View.INVISIBLE);
            tvDate.setText(getString(com.cyvalia.common.R.string.book_fun_model_prefix_period_valid) + vData);
        }else{
            rlDate.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * Runs after initView, so book is already set when setLatestBook checks it.
     */
    @Override
    public void initData() {
        //更新最近阅读的图书
        setLatestBook();
    }

    /**
     * Scales the background to screen height while keeping its aspect ratio. inJustDecodeBounds
     * reads only the image size without building a bitmap. For example, a 2000x500 image on a
     * 1080-pixel-high screen gives a ratio of 4.0, a height of 1080 and a width of 4320, and that
     * width is stored in widthSvBg for the parallax scroll.
     */
    private void initScreen(int imgBg) {
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        width = dm.widthPixels;
        heigth = dm.heightPixels;
        //获取原始背景图的宽高
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(), imgBg, options);
        float humx = options.outWidth / (float) options.outHeight;//图片宽高比
        //缩放到屏幕高
        ViewGroup.LayoutParams lp = horBg.getLayoutParams();
        lp.width = (int) (heigth * humx);
        lp.height = heigth;
        horBg.setLayoutParams(lp);
        widthSvBg = (int) (heigth * humx);
    }


    /**
     * On a login message, refetches the book detail for the current book and rebuilds the screen
     * through initView with the new data; the loading view is hidden when the request completes.
     */
    @Subscribe
    public void onReceiveMsg(EvenBusMsg msg) {
        if (msg.isLogin()) {
            showLoading();
            new GetBookCommon().getBookDetail(book, context, new GetBookCommon.OnGetBookInfoCallBack() {
                @Override
                public void getCompelete() {
                    hideLoading();
                }

                @Override
                public void getCompeletSuccess(Object neBookData) {
                    NewBookFun bfd = (NewBookFun) neBookData;
                    newBookFun  = bfd;
                    initView();
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Starts the looping airplane and roller-coaster animations from asset JSON files; it is used
     * by theme 1 and by unknown theme values.
     */
    private void initLottieTeone() {
        lottieAirplane.setAnimation("airplane_bg/data.json");
        lottieAirplane.loop(true);
        lottieRollerCoaster.setAnimation("roller_coaster/data.json");
        lottieRollerCoaster.loop(true);

        lottieAirplane.setVisibility(View.VISIBLE);
        lottieRollerCoaster.setVisibility(View.VISIBLE);
        lottieAirplane.playAnimation();
        lottieRollerCoaster.playAnimation();
    }

    /**
     * 功能:上传最近阅读的图书
     */
    private void setLatestBook() {
        // Runs only for a book that has a valid date. It posts {"bookId": id as text} under "data"
        // inside the token parameters, ignores the success body, and shows any error or timeout
        // message through requestBackLogShow.
        if(book!=null && book.getValidDate()!=null){

            try {
                String selfBookId ="";
                selfBookId = book.getBookId() + "";
                com.alibaba.fastjson.JSONObject rfObject = new com.alibaba.fastjson.JSONObject();
                rfObject.put("bookId", selfBookId);
                object = StringTUtils.OuterParametersTokenData(context);
                object.put("data", rfObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            showLoading();
            commonRequest.upLoadData(object.toString(), lelConsts.UPDATE_LATES_READBOOK, "", new lelCommonRequestCallback<String>() {
                /**
                 * 请求网络完成（不用管请求成功或失败）
                 */
                @Override
                public void onRequsetResultUI() {
                    hideLoading();
                }

                /**
                 * 失败
                 */
                @Override
                public void onFailures(Exception e) {
                    StringTUtils.requestBackLogShow(context,"请求超时");
                }

                /**
                 * 请求失败
                 */
                @Override
                public void onError(String msg) {
                    StringTUtils.requestBackLogShow(context,msg);
                }

                @Override
                public void onSuccess(String result) throws JSONException {
                }
            });
        }
    }

    //处理返回键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //下载和解压时屏蔽按键
        if (task != null) {
            // While a download is RUNNING every key, including back, is consumed, so the user
            // cannot leave mid-download with the hardware keys.
            AsyncTask.Status status = task.getStatus();
            if (status == AsyncTask.Status.RUNNING) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);

    }

    @Override
    public void initListener() {
        super.initListener();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Parallax link, available only from API 23, where View scroll listeners exist. The
            // list's scroll fraction is mapped onto the background's extra width. Example:
            // widthSvBg 4320, width 1080, contentWide 2000 and scrollX 1000 give distance = 3240 ×
            // 0.5 = 1620.
            horSv.setOnScrollChangeListener((v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
                contentWide = ((HorizontalScrollView) v).getChildAt(0).getMeasuredWidth() - v.getWidth();
                distance = (widthSvBg - width) * ((float) v.getScrollX() / contentWide);
                hSvBg.scrollTo((int) distance, 0);
            });
        }


        // 返回
        bookfunBack.setOnClickListener(v -> {
            finish();
        });

        //引导页的外星人
        bookDetailEnter.setOnClickListener(v -> {
            // Opens the guide: the module area and list are hidden and the guide is revealed with
            // a circular animation.
            rlGuideBook.setVisibility(View.VISIBLE);
            rlBookFunction.setVisibility(View.INVISIBLE);
            moduleRecyclerview.setVisibility(View.INVISIBLE);
            showView();
        });

        //引导页的退出
        ivGuideExit.setOnClickListener(v -> {
            // Closes the guide and shows the module area again with a circular reveal on
            // rlBookFunction.
            rlBookFunction.setVisibility(View.VISIBLE);
            rlGuideBook.setVisibility(View.INVISIBLE);
            moduleRecyclerview.setVisibility(View.VISIBLE);
            hideView();
        });

        //取消下载
        ivCloseDown.setOnClickListener(v -> {
            // Cancels a running download from the close icon. The row is made clickable again, the
            // shadow returns, cancel(true) interrupts the worker, and calling onCancelled directly
            // deletes the partial zip and folder at once.
            if (task != null) {
                LogUtil.e("tag", "onStop");
                if (task != null) {
                    AsyncTask.Status status = task.getStatus();
                    if (status == AsyncTask.Status.RUNNING) {
                        clickView.setClickable(true);
                        rlProgressAll.setVisibility(View.INVISIBLE);
                        rlDownShadow.setVisibility(View.VISIBLE);
                        task.cancel(true);
                        task.onCancelled();

                    }
                }
            }

        });

        ivBookFunProjectionSBtn.setOnClickListener(v -> {
        });

        // The help icon opens the permissions screen through its ARouter path.
        ivBookFunProjectionSHelp.setOnClickListener(v -> {
                ARouter.getInstance().build("/main/JurisdictionActivity").navigation();
        });



    }


    /**
     * From API 21, reveals rlBookFunction in a circle centred on that view's centre. The radius is
     * the distance from the window origin to that centre; for example, a centre at (540, 960)
     * gives about 1101 pixels. Older versions just hide the guide.
     */
    private void hideView() {
        if (Build.VERSION.SDK_INT >= 21) {
            //获取中心点的坐标，包括x和y
            int[] location = new int[2];
            rlBookFunction.getLocationInWindow(location);
            int x = location[0] + rlBookFunction.getWidth() / 2;
            int y = location[1] + rlBookFunction.getHeight() / 2;
            //获取最大半径
            double radius = Math.hypot(x, y);//根据直角三角形 勾股定理 斜边最长
            //创建动画，并且获取动画，画出我们看到的内圆
            Animator mAnimator = ViewAnimationUtils.createCircularReveal(rlBookFunction, x, y, 0, (float) radius);
            //加速减速插值器
            mAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            // The animation is started before the listener is attached, and every listener
            // callback is empty, so nothing runs when it ends.
            mAnimator.setDuration(1000).start();

            //设置动画监听事件 监听我们画的内的圆隐藏
            mAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationCancel(Animator arg0) {
                }

                @Override
                public void onAnimationEnd(Animator arg0) {

                }

                @Override
                public void onAnimationRepeat(Animator arg0) {
                }

                @Override
                public void onAnimationStart(Animator arg0) {
                }
            });

        } else {//其他屏幕的适配
            rlGuideBook.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Mirror of hideView: reveals rlGuideBook, but uses rlBookFunction's centre and radius,
     * because that view is the one measured. Before API 21 the guide is simply made visible.
     */
    private void showView() {
        if (Build.VERSION.SDK_INT >= 21) {

            //获取中心点的坐标，包括x和y
            int[] location = new int[2];
            rlBookFunction.getLocationInWindow(location);
            int x = location[0] + rlBookFunction.getWidth() / 2;
            int y = location[1] + rlBookFunction.getHeight() / 2;
            //获取最大半径
            double radius = Math.hypot(x, y);//根据直角三角形 勾股定理 斜边最长

            //创建动画，并且获取动画，画出我们看到的内圆
            Animator mAnimator = ViewAnimationUtils.createCircularReveal(rlGuideBook, x, y, 0, (float) radius);
            //加速减速插值器
            mAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            mAnimator.setDuration(1000).start();

            //设置动画监听事件 这里监听我们画的内的圆显示
            mAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationCancel(Animator arg0) {
                }

                @Override
                public void onAnimationEnd(Animator arg0) {

                }

                @Override
                public void onAnimationRepeat(Animator arg0) {
                }

                @Override
                public void onAnimationStart(Animator arg0) {

                }
            });

        } else {//其他屏幕的适配
            rlGuideBook.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Maps the book's theme value to a background. Themes 1–4 and unknown values draw into the
     * scrolling horBg and end in initScreen. Themes 5, 6 and 20 use the fixed full-screen image (5
     * and 6 with falling snow or leaves) and return before initScreen, so they get no parallax
     * sizing. Only 3 shows the earth image and only 4 plays the Hulk animation.
     */
    private void setTheme(MyBook book) {
        themeType = book.getThemType();
        if(themeType == 1){//图片加载
            horBg.setImageResource(R.mipmap.book_main_function1);
            imgBg = R.mipmap.book_main_function1;
            initLottieTeone();
        }else if(themeType == 2){
            horBg.setImageResource(R.mipmap.book_main_function2);
            imgBg = R.mipmap.book_main_function2;
        }else if(themeType == 3){
            horBg.setImageResource(R.mipmap.book_main_function3);
            ivEarth.setVisibility(View.VISIBLE);
            imgBg = R.mipmap.book_main_function3;
        }else if(themeType == 4){
            horBg.setImageResource(R.mipmap.book_main_function4);
            imgBg = R.mipmap.book_main_function4;
            initHulkLottie();
        }else if(themeType == 5){
            ivBookFunModBgImg.setVisibility(View.VISIBLE);
            ivBookFunModBgImg.setImageResource(R.mipmap.book_main_function5);
            playAnmation(true);//下雪动画
            return;
        }else if(themeType == 6){
            ivBookFunModBgImg.setVisibility(View.VISIBLE);
            ivBookFunModBgImg.setImageResource(R.mipmap.book_main_function6);
            playAnmation(false);//落叶动画
            return;
        }
        else if(themeType == 20){
            ivBookFunModBgImg.setVisibility(View.VISIBLE);
            ivBookFunModBgImg.setImageResource(R.mipmap.newbookfunotherbg20);
            return;
        }
        else {
            horBg.setImageResource(R.mipmap.book_main_function1);
            imgBg = R.mipmap.book_main_function1;
            initLottieTeone();
        }
        // imgBg holds the resource just chosen, which initScreen measures to size horBg.
        initScreen(imgBg);
    }

    /**
     * Loops the HulkMan asset animation, used only by theme 4.
     */
    private void initHulkLottie() {
        lottieHulk.loop(true);
        lottieHulk.setAnimation("HulkMan/HulkMan.json");
        lottieHulk.setVisibility(View.VISIBLE);
        lottieHulk.playAnimation();
    }

    /**
     * Makes the effects layer visible and adds one new SnowView or TreeView to it; the view is
     * kept in its field for onDestroy.
     */
    private void playAnmation(boolean isSnow) {
        rlShowFaillingAn.setVisibility(View.VISIBLE);
        if (isSnow) {//做下雪效果
            snowView = new SnowView(context);
            rlShowFaillingAn.addView(snowView);
        } else {//树叶
            treeView = new TreeView(context);
            rlShowFaillingAn.addView(treeView);
        }

    }

    /**
     * 获取图书详情
     *
     * @param data 图书详情数据
     */
    private void getBookDetail(NewBookFun data) {
        // With no modules in the data, a loading-resources toast is shown and no adapter is built.
        if (data.getOther()!=null && data.getOther().size()>0) {
            setAdapter(data.getOther(),context);
        } else {
            ToastLepUtils.showLong(context, getString(com.cyvalia.common.R.string.book_fun_resource_loading));
        }

    }


    //模块的适配器
    private void setAdapter(List<NewBookFOther> modelsBeans, Context context) {
        // The first call sets up a horizontal layout manager, removes empty module folders and
        // creates the adapter; later calls only swap the adapter's data. The listeners below are
        // attached on every call.
        if (bookFunAdapter == null) {
            FullyLinearLayoutManager linearLayoutManager = new FullyLinearLayoutManager(this);
            linearLayoutManager.setSmoothScrollbarEnabled(true);
            linearLayoutManager.setAutoMeasureEnabled(true);
            linearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
            moduleRecyclerview.setLayoutManager(linearLayoutManager);

            //清除空的模块文件夹及对应的zip文件
            for(int i=0;i<modelsBeans.size();i++) {
                zipName = newBookFun.getOther().get(i).getEnName().toString() + newBookFun.getOther().get(i).getUnitName() +
                        "&" + newBookFun.getOther().get(i).getVersion();
                File file = new File(decZipToFile + "/" + bookName + "/" + zipName);
                File file1 = new File(decZipToFile + "/" + bookName + "/" + zipName + ".zip");//zip文件

                //如果当前模块对应的存放资源的文件夹为空
                if (file.exists() && file.listFiles().length == 0) {
                    file.delete();
                    if (file1.exists()) {
                        file1.delete();
                    }
                }
            }
            bookFunAdapter = new BookFunAdapter(modelsBeans, context, bookName,themeType);
            moduleRecyclerview.setAdapter(bookFunAdapter);
            moduleRecyclerview.setHasFixedSize(true);
            moduleRecyclerview.setNestedScrollingEnabled(false);
        } else {
            bookFunAdapter.setNewData(modelsBeans);
        }

        // Each setAdapter call adds one more touch listener; its handler only installs an empty
        // child-position listener on the adapter.
        moduleRecyclerview.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                bookFunAdapter.setOnChildPositionListener((position1, adapter1, view1, viewType) -> { });
            }
        });


        bookFunAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            // On every child click the stored token is read again and encoded with Des3Util, with
            // spaces stripped, and source and app version are refreshed. If encoding throws, token
            // keeps its previous value.
            preferences = context.getSharedPreferences("StudentUser", MODE_PRIVATE);
            tokenStr = preferences.getString("studentToken_v2","");
            source = "ANDROID";
            appVersion = APKVersionCodeUtils.getVerName(context);

            try {
                if (TextUtils.isEmpty(tokenStr)){
                    token =null;
                }else {
                    token = Des3Util.encode(tokenStr);
                    token = token.replaceAll(" ", "");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Only the lock overlay acts here: BookIntoLimit checks access for this book.
            if (view.getId()==R.id.rlNewBFChildItemLock){//锁定的模块
                if (limit==null){
                    limit = new BookIntoLimit(context);
                }
                limit.CheckBookLimit(book);
            }
        });

        bookFunAdapter.setOnItemClickListener((adapter, viewClick, position) -> {
                controlClickandPic(viewClick, position, adapter);
        });

    }


    /**
     * Dispatches on the row's view type. Types 1, 2 and 6 fetch module detail from the server, 3
     * and 4 open or download a zip resource, and 5 starts a lesson; other types do nothing.
     * clickView is stored so the download task can lock and unlock that row.
     */
    private void controlClickandPic(View viewClick, int position, BaseQuickAdapter adapter) {
        if (newBookFun == null) return;
        clickView = viewClick;
        switch (adapter.getItemViewType(position)) {
            case 1://模块内容
            case 2:
            case 6:
                if (newBookFun.getOther().get(position)!=null){
                    getQueryData(newBookFun.getOther().get(position).getModuleId(), newBookFun.getOther().get(position).getUnitName());
                }
                break;
            case 3://听和读
                // fileFun must run first, because it sets zipName, localFiles and urlZip, which
                // the check below and the download task rely on.
                fileFun(position);
                if (newBookFun.getOther().get(position).getZipUrl() == null) {
                    LogUtil.e("click_read", "没有点读跟读资源");
                } else {
                    // Keeps this row's animation, arrow and shadow views in fields, so the task's
                    // progress callbacks can change them later.
                    aniViewClick = adapter.getViewByPosition(moduleRecyclerview, position, R.id.imageView_animation);//对应的动画的id，这里是位置
                    downArrow = (ImageView) adapter.getViewByPosition(moduleRecyclerview, position, R.id.download_arrow);//下载箭头
                    rlDownShadow = adapter.getViewByPosition(moduleRecyclerview, position, R.id.rl_down_shadow_read);//遮罩层
                    // An extracted folder for this exact name and version opens the reader, with
                    // the path relative to the download root; otherwise the user is asked to
                    // confirm a download.
                    if (localFiles.contains(decZipToFile + "/" + bookName + "/" + zipName)) {
                        aniViewClick.setVisibility(View.INVISIBLE);
                        rlDownShadow.setVisibility(View.INVISIBLE);
                        ReadDetailData data = new ReadDetailData();
                        data.setModuleCode(newBookFun.getOther().get(position).getModuleCode());
                        data.setTemplateCode(newBookFun.getOther().get(position).getTemplateCode());
                        data.setBook(book);
                        data.setModuleId(newBookFun.getOther().get(position).getModuleId() + "");
                        ARouter.getInstance().build("/lesson/ReadDeilFunActivity")
                                .withSerializable("ReadDetailData",data)
                                .withString("zipFileName", bookName + "/" + zipName)
                                .navigation();
                    } else {
                        new CommomDialogText(this, com.cyvalia.common.R.style.Dialog_Fullscreen, getString(com.cyvalia.common.R.string.msg_confirm_to_download), (dialog, confirm) -> {
                            if (confirm) {
                                dialog.dismiss();
                                // A new task is made for each confirmation, because an AsyncTask
                                // instance can be executed only once.
                                task = new DownLoadAndDecZip();
                                task.execute();
                            } else {
                                dialog.dismiss();
                            }
                        }).show();
                    }
                }
                break;
            case 4://绘本详情的点击事件
                // Same flow as case 3, but it uses the picture-book row's view ids and opens
                // PicDetailActivity with only the zip path.
                fileFun(position);
                if (newBookFun.getOther().get(position).getZipUrl() == null) {
                    LogUtil.e("click_read", "没有资源");
                } else {
                    aniViewClick = adapter.getViewByPosition(moduleRecyclerview, position, R.id.imageView_animation_pic);//对应的动画的id，这里是位置
                    rlDownShadow = adapter.getViewByPosition(moduleRecyclerview, position, R.id.rl_down_shadow);//遮罩层
                    downArrow = (ImageView) adapter.getViewByPosition(moduleRecyclerview, position, R.id.pic_download_arrow);//箭头的

                    if (localFiles.contains(decZipToFile + "/" + bookName + "/" + zipName)) {
                        aniViewClick.setVisibility(View.INVISIBLE);
                        rlDownShadow.setVisibility(View.INVISIBLE);
                        ARouter.getInstance().build("/book/PicDetailActivity")
                                .withString("zipFileName", bookName + "/" + zipName)
                                .navigation();
                    } else {
                        new CommomDialogText(this, com.cyvalia.common.R.style.Dialog_Fullscreen, getString(com.cyvalia.common.R.string.msg_confirm_to_download), (dialog, confirm) -> {
                            if (confirm) {
                                dialog.dismiss();
                                task = new DownLoadAndDecZip();
                                task.execute();
                            } else {
                                dialog.dismiss();
                            }
                        }).show();
                    }
                }
                break;
            case 5://课程内容
                // Into-type 2 plus the module's content, module and template codes and the book's
                // name, logo and id are packed into one serializable object for the lesson
                // controller.
                LessonIntoData lessonIntoData = new LessonIntoData();
                lessonIntoData.setIntoTyple(2);
                lessonIntoData.setContentId(newBookFun.getOther().get(position).getContentId());
                lessonIntoData.setBookName(book.getBookName());
                lessonIntoData.setBookLogo(book.getPublisherUrl());
                lessonIntoData.setBookId(book.getBookId());
                lessonIntoData.setModeCode(newBookFun.getOther().get(position).getModuleCode());
                lessonIntoData.setTemplateCode(newBookFun.getOther().get(position).getTemplateCode());
                lessonIntoData.setIsPlayQAAudio(true);
                ARouter.getInstance().build("/lesson/LessonControllerActivity")
                        .withSerializable("LESSONCONTROLLERDATA",lessonIntoData)
                        .navigation();
                break;
            default:
                break;
        }
    }

    /**
     * 获取模块内部的详细内容
     *
     * @param moduleId 模块id
     */
    private void getQueryData(int moduleId, String unitName) {
        // Asks for the module's detail as one page of up to 999 items, then routes by module type.
        // A null body shows an error toast; the loading view is hidden on both error and
        // completion.
        try {
            showLoading();
            org.json.JSONObject object = new org.json.JSONObject();
            object.put("moduleId", moduleId + "");
            object.put("pageCount", 999);
            object.put("pageNum", 1);
            mCommonService.postGetModuleDetail(APIktKt.GetRequestBody(this,object))
                    .compose(RxAdapter.exceptionTransformer())
                    .compose(RxAdapter.schedulersTransformer())
                    .subscribe(new Observer<ModuleInfo>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(ModuleInfo jo) {
                            if (jo == null) {
                                ToastLepUtils.showShort(context, getString(com.cyvalia.common.R.string.msg_get_data_error));
                            } else {
                                // The unit name is not in the server response, so it is copied
                                // from the tapped row before routing.
                                jo.setUnitName(unitName);
                                //普通题型刷新
                                isCompareInto(jo, moduleId);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            StringTUtils.requestBackLogShow(context,e.getMessage());
                            hideLoading();
                        }

                        @Override
                        public void onComplete() {
                            hideLoading();
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * 跳到模块中的内容
     *  @param data     模块信息
     * @param moduleId 模块id
     */
    private void isCompareInto(ModuleInfo data, int moduleId) {
        // Attaches the book and module id, then opens the screen for module type 1, 2 or 6; any
        // other type opens nothing.
        data.setBook(book);
        data.setModuleId(moduleId);
        switch (data.getModuleTypeId()) {
            case 1://听音
                ARouter.getInstance().build("/lesson/EarTrain3Activity")
                        .withSerializable("moduleInfo", data)
                        .navigation();
                break;
            case 2:
                ARouter.getInstance().build("/lesson/TeacherVideo3Activity")
                        .withSerializable("moduleInfo", data)
                        .navigation();
                break;
            case 6:
                ARouter.getInstance().build("/lesson/TeacherWord3Activity")
                        .withSerializable("moduleInfo", data)
                        .navigation();

                break;
        }
    }

    /**
     * 处理文件夹操作的抽取的方法
     */
    private void fileFun(int posion) {
        // Sets zipName for the row, rebuilds localFiles from the subfolders of
        // decZipToFile/bookName, and stores the row's zip address in urlZip. When the book folder
        // does not exist yet, localFiles stays empty, so the module counts as not downloaded.
        zipName = newBookFun.getOther().get(posion).getEnName().toString() + newBookFun.getOther().get(posion).getUnitName() +
                "&" + newBookFun.getOther().get(posion).getVersion();
        localFiles = new ArrayList<>();
        File file = new File(decZipToFile + "/" + bookName);
        if (file.isDirectory()) {//判断是不是文件夹
            File[] files = file.listFiles();
            for (int j = 0; j < files.length; j++) {//遍历本地存放文件夹的目录
                // Only directories are recorded; a leftover zip file in the same folder does not
                // count as downloaded.
                if (files[j].isDirectory()) {
                    String absolutePath = files[j].getAbsolutePath();
                    LogUtil.e("本地文件地址---", absolutePath.toString());
                    localFiles.add(absolutePath);
                } else {
                    System.out.println("文件：" + files[j].getPath());
                }
            }

        }
        urlZip = newBookFun.getOther().get(posion).getZipUrl();//下载地址

    }

    //获得zip文件解压后的大小
    private static long getZipSize(File filePath) {
        // Sums the uncompressed sizes of all entries, which is the denominator for extraction
        // progress. An IOException yields 0, and an entry whose size is unknown reports -1 from
        // getSize.
        long totalSize = 0;
        try (ZipFile zf = new ZipFile(filePath)) {
            long size = 0;
            for (Enumeration<?> entries = zf.entries(); entries.hasMoreElements(); ) {
                ZipEntry ze = ((ZipEntry) entries.nextElement());
                size += ze.getSize();
            }
            totalSize = size;
        } catch (IOException e) {
        }
        return totalSize;
    }

    /**
     * Leaving the screen abandons a running download the same way the close icon does: partial
     * files are deleted and the row is restored.
     */
    @Override
    protected void onStop() {
        super.onStop();
        LogUtil.e("tagonStop", "onStop");
        if (task != null) {
            AsyncTask.Status status = task.getStatus();
            if (status == AsyncTask.Status.RUNNING) {
                LogUtil.e("tagonStop", "delete");
                rlProgressAll.setVisibility(View.INVISIBLE);
                clickView.setClickable(true);
                rlDownShadow.setVisibility(View.VISIBLE);
                task.cancel(true);
                task.onCancelled();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters from EventBus, stops the falling-effect views and releases the MediaPlayer,
        // then clears its field.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        LogUtil.e("tag", "onStop");
        if (treeView != null) {
            treeView.destory();
        }
        if (snowView != null) {
            snowView.destory();
        }
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public boolean addLottieLoading() {
        return true;
    }

    // 下面是异步的操作


    /**
     * 用来下载和解压zip文件
     */
    private class DownLoadAndDecZip extends AsyncTask<String, Integer, byte[]> {
        /**
         * Runs on the UI thread before the download: it keeps the screen on, shows the progress
         * area at 0% and makes the tapped row unclickable until the task ends.
         */
        @Override
        protected void onPreExecute() {
            BookFunModuleActivity.this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            super.onPreExecute();
            rlProgressAll.setVisibility(View.VISIBLE);
            downProgressBar.setProgress(0);
            tvProgress.setText("0%");
            clickView.setClickable(false);
        }

        /**
         * values[0] selects the message kind; only UPDATE reads values[1], the percent shown in
         * both the bar and the label.
         */
        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            switch (values[0]) {
                case NETWORK_ERROR:
                    // Puts the row back in its not-downloaded look, unlocks it and hides the
                    // progress area before cancelling.
                    rlDownShadow.setVisibility(View.VISIBLE);
                    aniViewClick.setVisibility(View.VISIBLE);
                    downArrow.setVisibility(View.VISIBLE);
                    isCancel = true;
                    clickView.setClickable(true);
                    rlProgressAll.setVisibility(View.INVISIBLE);
                    task.cancel(true);
                    task.onCancelled();
                    Toast.makeText(BookFunModuleActivity.this, getString(com.cyvalia.common.R.string.msg_error_download), Toast.LENGTH_SHORT).show();
                    break;
                case UPDATE:
                    downProgressBar.setProgress(values[1]);
                    tvProgress.setText(values[1] + "%");
                    LogUtil.e("++++++", "下--载进度为：" + values[1] + "%");
                    break;
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            File file1 = new File(decZipToFile + "/" + bookName+ "/" + zipName + ".zip");
            File file = new File(decZipToFile + "/" + bookName+ "/" + zipName);
            if (file1.exists()) {
                file1.delete();
            }
            if (file.exists()) {
                deleteDir(file);
            }
            LogUtil.e("取消", "onCancelled");
        }

        @Override
        protected void onPostExecute(byte[] bytes) {
            LogUtil.e("Tag", "onPostExecute");
            BookFunModuleActivity.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            super.onPostExecute(bytes);

            rlProgressAll.setVisibility(View.INVISIBLE);
            clickView.setClickable(true);
            if (aniViewClick != null) {
                if (aniViewClick.getVisibility() == View.VISIBLE) {
                    aniViewClick.setVisibility(View.INVISIBLE);//动画
                    rlDownShadow.setVisibility(View.INVISIBLE);//阴影
                }
            }
            if (isCancel) {//失败的话显示点击的按钮
                aniViewClick.setVisibility(View.VISIBLE);//动画
            }
        }

        @Override
        protected byte[] doInBackground(String... params) {
            isCancel = false;
            try {

                // 解压目标文件夹
                File zipCreate = new File(decZipToFile + "/" + bookName+ "/"+ zipName);
                if (!zipCreate.exists()) {//文件夹如果不存在创建文件夹
                    zipCreate.mkdirs();
                }
                File file = new File(decZipToFile + "/" + bookName+ "/" + zipName + ".zip");
                // A zip left on disk is unpacked again without any network access; files already
                // extracted are skipped by upZipFile.
                if (file.exists()) {//如果文件存在
                    upZipFile(file, zipCreate.getAbsolutePath(), new IProgress() {
                        @Override
                        public void onError(String desc) {
                            StringTUtils.requestBackLogShow(BookFunModuleActivity.this,desc);
                        }

                        @Override
                        public void onDone() {
                        }

                        @Override
                        public void onProgress(int percents) {
                        }
                    });
                    return null;
                } else {
                    file.setReadable(true);
                    file.setWritable(true);
                    file.setExecutable(true);
                }
                // Each pass either returns after unpacking or throws, so the loop body runs at
                // most once, and a null urlZip skips straight to the final return.
                while (urlZip != null) {
                    URL url = new URL(urlZip);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    // Connect and read timeouts are 60 seconds each.
                    conn.setConnectTimeout(1000 * 60);
                    conn.setReadTimeout(1000 * 60);
                    conn.connect();

                    long allLength;
                    try (InputStream inputStream = conn.getInputStream();
                         FileOutputStream fos = new FileOutputStream(file)) {
                        allLength = conn.getContentLength();
                        long currentLength = 0;
                        byte[] buffer = new byte[1024];
                        int len = 0;

                        while ((len = inputStream.read(buffer)) != -1) {
                            currentLength += len;
                            // Percent of the advertised length so far; for example, 512000 of
                            // 2048000 bytes gives 25.
                            long downBapercent = (currentLength * 100) / allLength;

                            LogUtil.e("下载", currentLength + "-----" + allLength + "---" + downBapercent);
                            publishProgress(UPDATE, (int) downBapercent);
                            fos.write(buffer, 0, len);
                        }
                        fos.flush();
                    } finally {
                        conn.disconnect();
                    }
                    // Extraction starts when the file on disk has exactly the advertised length,
                    // or when no length was sent. A file of any other length is deleted and the
                    // download ends with an error.
                    if (allLength < 0 || allLength == file.length()) {
                        File outfile = new File(zipCreate.getAbsolutePath());//解压到的文件夹
                        upZipFile(file, outfile.getAbsolutePath(), new IProgress() {
                            @Override
                            public void onError(String desc) {
                                StringTUtils.requestBackLogShow(BookFunModuleActivity.this,desc);
                            }
                            @Override
                            public void onDone() {
                            }
                            @Override
                            public void onProgress(int percents) {
                            }
                        });
                        LogUtil.e("upzipfile------", "下载文件成功！！"+outfile.getAbsolutePath());
                        return null;
                    } else {//下载不完整，删除zip文件
                        file.delete();
                        // Thrown into the catch below, which deletes the partial files and reports
                        // a download error.
                        throw new IOException("Incomplete download");
                    }
                }
            } catch (Exception ex) {
                // Any failure, including a bad URL, a timeout, a short file or a rejected zip
                // entry, deletes the partial zip and folder and sends NETWORK_ERROR to the UI
                // thread.
                ex.printStackTrace();
                onCancelled();
                publishProgress(NETWORK_ERROR, 1);//网络异常
            }
            return null;
        }

        /**
         * 删除文件夹
         *
         * @param file
         */
        public void deleteDir(File file) {
            // Deletes depth-first, children before their folder, because File.delete fails on a
            // non-empty directory.
            if (!file.exists()) {
                return;
            } else {
                if (file.isDirectory()) {
                    File[] files = file.listFiles();
                    if (files == null || files.length == 0) {
                        file.delete();
                    }
                    for (int i = 0; i < files.length; i++) {
                        deleteDir(files[i]);
                    }
                }
                file.delete();
            }
        }

        /**
         * 解压zip到指定的路径
         *
         * @param zipfile ZIP的名称
         * @param folder  要提取的目标
         * @param iProgr  解压进度回调
         * @throws IOException  IO错误时抛出
         */
        @SuppressWarnings("rawtypes")
        public void upZipFile(File zipfile, String folder, IProgress iProgr) throws IOException {
            // Writes each file entry under folder, skipping directory entries and files that
            // already exist. Each entry is checked to stay inside the target, both by its raw name
            // and by its decoded path. Progress runs from 80 to 100: with zipSize 1000 and 500
            // bytes written, 80 + 500 × 20 / 1000 = 90. The callbacks passed in from
            // doInBackground are empty except onError.
            String decodedStr = "";
            long zipSize = getZipSize(zipfile);//zip文件的大小
            long decSize = 0;//解压时的大小
            File desDir = new File(folder);
            if (!desDir.exists()) {
                desDir.mkdirs();
            }
            ZipFile zf = new ZipFile(zipfile);
            for (Enumeration<?> entries = zf.entries(); entries.hasMoreElements(); ) {
                ZipEntry entry = ((ZipEntry) entries.nextElement());
                if (entry.isDirectory()) { //这里是文件夹
                    // Directory entries only produce a decoded name; the folders are created later
                    // by getRealFileName when a file inside them is written.
                    String dirstr = folder + entry.getName();
                    LogUtil.e("dirstr", dirstr);
                    decodedStr = new String(dirstr.getBytes("8859_1"), "GB2312");
                    File decodedFile = new File(decodedStr);
                    continue;
                }

                // 这里是zip的文件
                if (!isInsideDir(desDir, new File(desDir, entry.getName()))) {
                    zf.close();
                    throw new IOException("Invalid zip entry: " + entry.getName());
                }
                File file = getRealFileName(folder, entry.getName());
                if (!isInsideDir(desDir, file)) {
                    zf.close();
                    throw new IOException("Invalid zip entry: " + entry.getName());
                }
                // Existing files are left as they are, so extracting over an earlier partial run
                // keeps the files already there.
                if (file.exists()) {
                    //已经存在就不解压了
                    continue;
                }
                try (OutputStream os = new BufferedOutputStream(new FileOutputStream(getRealFileName(folder, entry.getName())));
                     InputStream is = new BufferedInputStream(zf.getInputStream(entry))) {

                    int readLen = 0;
                    byte[] buf = new byte[1024];
                    while ((readLen = is.read(buf, 0, 1024)) != -1) {
                        os.write(buf, 0, readLen);
                        decSize += readLen;
                        int decpercent = (int) (80 + (decSize * 20) / zipSize);
                        iProgr.onProgress(decpercent);
                    }
                } catch (IOException e) {
                    // The zip is closed before the error is rethrown, because the loop exits here
                    // without reaching the close at the end.
                    zf.close();
                    throw e;
                }
            }
            iProgr.onDone();
            zf.close();
            LogUtil.e("-=-=-==-=-=", "删除zip文件：" + zipfile.getAbsolutePath().toString());
        }

        /**
         * Compares canonical paths, so ".." and symbolic links are resolved. Appending the
         * separator stops "/a/b" from matching "/a/bc".
         */
        private boolean isInsideDir(File dir, File target) throws IOException {
            String base = dir.getCanonicalPath();
            String path = target.getCanonicalPath();
            return path.equals(base) || path.startsWith(base + File.separator);
        }

        /**
         * Splits the entry name on "/", re-reads every segment's ISO-8859-1 bytes as GB2312 so
         * Chinese names survive, and creates the parent folders. Example: "img/p1.png" creates
         * baseDir/img and returns baseDir/img/p1.png; a name without "/" returns baseDir/name.
         */
        public File getRealFileName(String baseDir, String absFileName) {
            String[] dirs = absFileName.split("/");
            File ret = new File(baseDir);
            String substr = null;
            if (dirs.length > 1) {
                for (int i = 0; i < dirs.length - 1; i++) {
                    substr = dirs[i];
                    try {
                        substr = new String(substr.getBytes("8859_1"), "GB2312");

                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    ret = new File(ret, substr);

                }

                if (!ret.exists())
                    ret.mkdirs();
                substr = dirs[dirs.length - 1];
                try {
                    substr = new String(substr.getBytes("8859_1"), "GB2312");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                ret = new File(ret, substr);
                return ret;
            } else {
                substr = absFileName;
                try {
                    substr = new String(substr.getBytes("8859_1"), "GB2312");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                return new File(ret, substr);
            }
        }

    }

}
