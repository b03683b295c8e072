/*
 * Shows one book's unit list in a horizontal RecyclerView over a wide background that scrolls in
 * parallax with the content. initData reads a NewBookFunOnLine from the launching intent and stops
 * early if it or its book is missing. It then reports the book to the server as the latest read
 * and fills the name, publisher logo and theme, and hands the unit list to BookFunOnLineAdapter.
 * An EvenBusMsg fetches the book detail again and refreshes the same adapter. Public methods drive
 * the download progress overlay, and destroying the screen tells the adapter to drop its
 * downloads.
 */
package com.cyvalia.book.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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
import com.cyvalia.api.entity.book.MyBook;
import com.cyvalia.api.entity.book.NewBookFunOLChild;
import com.cyvalia.api.entity.book.NewBookFunOnLine;
import com.cyvalia.book.R;
import com.cyvalia.book.adapter.BookFunOnLineAdapter;
import com.cyvalia.common.event.msg.EvenBusMsg;
import com.cyvalia.common.lepRequest.common.lelConsts;
import com.cyvalia.common.lepRequest.request.lelCommonRequest;
import com.cyvalia.common.lepRequest.request.lelCommonRequestCallback;
import com.cyvalia.common.mvp.BaseActivity;
import com.cyvalia.common.util.StringTUtils;
import com.cyvalia.common.util.book.GetBookCommon;
import com.cyvalia.common.view.scrollview.ObservableScrollView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;

public class BookFunOnLineActivity extends BaseActivity {
    ImageView ivBFLLog, ivbFLBg,ivbFLProjectionSBtn,ivbFLProjectionHelp;
    /**
     * Screen size in pixels, set only by initScreen, so both stay 0 for themes without a
     * background image.
     */
    private int width;
    private int heigth;
    TextView tvbFLName;
    RelativeLayout rlProgress,rlProgressAll;
    RecyclerView rvbFLList;
    ObservableScrollView bFLContent;
    HorizontalScrollView bFLSvBg;
    ImageView ivbFLBack,ivCloseDown;
    ProgressBar downProgressBar;
    TextView tvProgress;
    LottieAnimationView lottieBFLDandelion;
    private BookFunOnLineAdapter adapter;
    private Context context;
    private lelCommonRequest commonRequest;
    private MyBook book;
    /**
     * Width of the scaled background image, and 0 when no theme background was set.
     */
    private int widthSvBg;
    private NewBookFunOnLine funOnLine;
    private List<NewBookFunOLChild> childList;
    private static final int SETTING_CODE = 1;

    @Override
    public int onBindLayout() {
        return R.layout.activity_book_fun_on_line;
    }

    @Override
    public void initView() {
        // Keeps the display on for as long as this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        context = this;
        ivbFLBg = findViewById(R.id.ivbFLBg);
        bFLSvBg = findViewById(R.id.bFLSvBg);
        rvbFLList = findViewById(R.id.rvbFLList);
        bFLContent = findViewById(R.id.bFLContent);
        ivbFLBack = findViewById(R.id.ivbFLBack);
        tvbFLName = findViewById(R.id.tvbFLName);
        ivBFLLog = findViewById(R.id.ivBFLLog);
        lottieBFLDandelion = findViewById(R.id.lottieBFLDandelion);
        downProgressBar=findViewById(com.cyvalia.common.R.id.downProgressBar);
        rlProgress=findViewById(com.cyvalia.common.R.id.rlProgress);
        tvProgress=findViewById(com.cyvalia.common.R.id.tvProgress);
        ivCloseDown=findViewById(com.cyvalia.common.R.id.ivCloseDown);
        rlProgressAll=findViewById(com.cyvalia.common.R.id.rlProgressAll);
        ivbFLProjectionSBtn=findViewById(R.id.ivbFLProjectionSBtn);
        ivbFLProjectionHelp=findViewById(R.id.ivbFLProjectionHelp);
        setListener();
        // The callback is empty, so nothing runs here after the permission step.
        clickAudioPermissions(() -> {
        });
    }
    /**
     * Request body built in setLatestBook and sent by the same call.
     */
    private JSONObject object;
    /**
     * 每次进入玄幻书籍详情页面本地保存数据刷新服务器数据
     */
    private void setLatestBook() {
        commonRequest=lelCommonRequest.getInstance();
        // Without a book or a stored token no request is sent.
        if (book==null){
            return;
        }
        SharedPreferences preferences = getSharedPreferences("StudentUser", Context.MODE_PRIVATE);
        String tokenV2 = preferences.getString("studentToken_v2", "");
        if (TextUtils.isEmpty(tokenV2)){
            return;
        }
        try {
            String bookId = book.getBookId() + "";
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("bookId",bookId);
            // The base parameters carry the token, and the book goes under "data", e.g. book id 42
            // becomes data {"bookId":"42"}.
            object=StringTUtils.OuterParametersTokenData(context);
            object.put("data",jsonObject);
        }catch (JSONException e){
            // A JSON error is only printed, and the request below is still sent with whatever body
            // was built.
            e.printStackTrace();
        }
        // Paired with hideLoading in onRequsetResultUI, so the indicator clears on every outcome
        // that reaches that callback.
        showLoading();
        commonRequest.upLoadData(object.toString(), lelConsts.UPDATE_LATES_READBOOK, new lelCommonRequestCallback<JSONObject>()  {
            @Override
            public void onRequsetResultUI() {
                 hideLoading();
            }

            @Override
            public void onFailures(Exception exception) {
                // A network failure shows a fixed timeout message, while a server error shows the
                // server's own text.
                StringTUtils.requestBackLogShow(context,"请求超时");
            }

            @Override
            public void onError(String errorMsg) {
                StringTUtils.requestBackLogShow(context,errorMsg);
            }

            @Override
            public void onSuccess(JSONObject result) throws JSONException {
            }
        },"Common");
    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        // Without this extra the screen shows no name, logo, theme or list.
        funOnLine = (NewBookFunOnLine) intent.getSerializableExtra("BookFunOrNewOnLineData");
        if (funOnLine==null){
            return;
        }
        book = funOnLine.getBook();
        if(book==null){
            return;
        }
        setLatestBook();
        if (!TextUtils.isEmpty(book.getBookName())) {
            tvbFLName.setText(book.getBookName());
        }
        Glide.with(context).load(funOnLine.getPublisherUrl())
                .diskCacheStrategy(DiskCacheStrategy.ALL).into(ivBFLLog);
        if (TextUtils.isEmpty(book.getPublisherUrl())){
            // Copies the publisher URL into the book when it lacks one, so the book handed to the
            // adapter carries it.
            book.setPublisherUrl(funOnLine.getPublisherUrl());
        }
        setThemeByID();
        childList = funOnLine.getUnitList();
        // A null unit list leaves the adapter uncreated.
        if (childList==null)
            return;
        setAdapter();
    }

    private void setThemeByID() {
        int backImg=-1;
        // Only theme type 8 gets a background image and the looping animation; any other type
        // keeps the layout defaults.
        if (book.getThemType()==8) {
            backImg=R.mipmap.newbookfunonlinebg;
            initHulkLottie("dandelion/dandeliondata.json",lottieBFLDandelion);
        }
        if (backImg!=-1) {
            initScreen(backImg);
        }
    }

    private void setListener() {
        bFLContent.setScrollViewListener((androidObservableScrollView, l, t, oldl, oldt) -> {
            // Maps the content scroll fraction onto the background's extra width. With view width
            // 1000 and child width 3000 the range is 2000, so scrollX 500 gives 0.25; a 2400-pixel
            // background on a 1080-pixel screen then scrolls to 330. When the range is 0 and
            // scrollX is 0, the division gives NaN and the int cast yields 0.
            int scrollX = androidObservableScrollView.getWidth();
            int svScrollX = androidObservableScrollView.getChildAt(0).getMeasuredWidth() - scrollX;
            float v = (float) androidObservableScrollView.getScrollX() / svScrollX;
            float v1 = (float) (widthSvBg - width) * v;
            bFLSvBg.scrollTo((int) (v1), 0);
        });

        /**
         * 退出
         */
        ivbFLBack.setOnClickListener((View v) -> finish());

        /**
         * 退出下载
         */
        ivCloseDown.setOnClickListener((View v) ->{
            // Delegates to the adapter, which owns the download.
            adapter.deletDownload();
        });

        ivbFLProjectionSBtn.setOnClickListener((View v) ->{
            //现无投屏
        });
         ivbFLProjectionHelp.setOnClickListener((View v) ->{
           // Opens the "/main/JurisdictionActivity" route through ARouter.
           ARouter.getInstance().build("/main/JurisdictionActivity").navigation();
        });
    }

    /**
     * 设置绘本玄幻书籍列表
     */
    private void setAdapter() {
        // The adapter is created once, and later calls only swap in the new unit list.
        if (adapter == null) {
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
            linearLayoutManager.setSmoothScrollbarEnabled(true);
            linearLayoutManager.setAutoMeasureEnabled(true);
            linearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
            rvbFLList.setLayoutManager(linearLayoutManager);
            adapter = new BookFunOnLineAdapter(R.layout.bfol_item, childList, (BookFunOnLineActivity) context, book,funOnLine);
            rvbFLList.setAdapter(adapter);
            // The outer scroll view handles scrolling because nested scrolling is off, and fixed
            // size skips relayout when items change.
            rvbFLList.setHasFixedSize(true);
            rvbFLList.setNestedScrollingEnabled(false);
        } else {
            adapter.setNewData(childList);
        }
    }

    private void initScreen(int themeID) {
        WindowManager manager = (WindowManager) getSystemService(WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(outMetrics);
        width = outMetrics.widthPixels;
        heigth = outMetrics.heightPixels;
        BitmapFactory.Options options=new BitmapFactory.Options();
        // Only the image dimensions are read, and no bitmap is allocated.
        options.inJustDecodeBounds=true;
        BitmapFactory.decodeResource(getResources(),themeID,options);
        int outHeight=options.outHeight;
        int outWidth=options.outWidth;
        // The image is scaled to the screen height with its aspect ratio kept, e.g. 2000x1000 on a
        // 1080-pixel-high screen gives ratio 2 and width 2160.
        float v = (float) outWidth / outHeight;
        ViewGroup.LayoutParams layoutParams = ivbFLBg.getLayoutParams();
        layoutParams.width = (int) (heigth * v);
        layoutParams.height = heigth;
        ivbFLBg.setLayoutParams(layoutParams);
        ivbFLBg.setImageResource(themeID);
        widthSvBg = (int) (heigth * v);
    }

    public void setDownProgress(int progress){
        // Shows the complement of the value passed in, e.g. 30 sets the bar to 70 and the text to
        // "70%".
        downProgressBar.setProgress(100-progress);
        tvProgress.setText((100-progress)+"%");
    }

    public void playOrCancleDialog(boolean isStart){
      if (isStart){
          rlProgressAll.setVisibility(View.VISIBLE);
      }else {
          rlProgressAll.setVisibility(View.GONE);
      }
    }

    /**
     * @param lottiePath 加载动画路径
     * @param mlottie
     */
    private void initHulkLottie(String lottiePath,LottieAnimationView mlottie) {
        // The animation repeats until the view is gone, since nothing here stops it.
        mlottie.loop(true);
        mlottie.setAnimation(lottiePath);
        mlottie.playAnimation();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            // Passes the same cancel as the close button, so a running download is dropped when
            // the screen goes away.
            adapter.deletDownload();
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * Without a threadMode, EventBus calls this on the thread that posted the message.
     */
    @Subscribe
    public void onReceiveMsg(EvenBusMsg message) {
        showLoading();
        GetBookCommon getBookCommon = new GetBookCommon();
        getBookCommon.getBookDetail(book, context, new GetBookCommon.OnGetBookInfoCallBack() {
            @Override
            public void getCompelete() {
                hideLoading();
            }

            @Override
            public void getCompeletSuccess(Object o) {
                // The result replaces the stored book data, and the list is refreshed only if it
                // has units.
                funOnLine=(NewBookFunOnLine)o;
                childList = funOnLine.getUnitList();
                if (childList==null)
                    return;
                setAdapter();
            }
        });
    }

}
