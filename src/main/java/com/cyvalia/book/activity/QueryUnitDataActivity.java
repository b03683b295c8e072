/*
 * An Android screen that lists a unit's child lessons in a horizontal list over a background image
 * that scrolls along with the list, and opens the lesson the user taps. initData reads the lesson
 * object from the intent, picks styling from the book's apiUrl, sizes the background in
 * initScreen, then requests the unit list, whose response sets each child's type and feeds
 * setAdapter. A tap requests template data in getQueryData, and isCompareInto fills that data in
 * before handing it to OnLineIntoActivity. The isClick flag blocks further taps while a request is
 * running. The shared unitChildsOut list and index let onResume mark the tapped unit done when the
 * REPORT_READ_UPDAPA preference is true.
 */
package com.cyvalia.book.activity;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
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

import com.cyvalia.api.entity.book.MyBook;
import com.cyvalia.api.entity.book.UnitInfoBean;
import com.cyvalia.api.entity.online.OsLeesonChild;
import com.cyvalia.api.entity.online.QueryTemplateOut;
import com.cyvalia.api.entity.online.UnitChildsOut;
import com.cyvalia.api.http.RxAdapter;
import com.cyvalia.book.R;
import com.cyvalia.book.adapter.QueryUnitDataAdapter;
import com.cyvalia.common.activity.OnLineIntoActivity;
import com.cyvalia.common.event.OPWBookChangeEvent;
import com.cyvalia.common.kt.APIktKt;
import com.cyvalia.common.lepBase.BaseUploadActivity;
import com.cyvalia.common.lepRequest.common.lelConsts;
import com.cyvalia.common.lepRequest.request.lelCommonRequest;
import com.cyvalia.common.lepRequest.request.lelCommonRequestCallback;
import com.cyvalia.common.util.AreaUtilKt;
import com.cyvalia.common.util.StringTUtils;
import com.cyvalia.common.util.ToastLepUtils;
import com.cyvalia.common.util.sp.SharedPrefStuUtils;
import com.cyvalia.common.view.scrollview.ObservableScrollView;

import io.reactivex.rxjava3.annotations.NonNull;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class QueryUnitDataActivity extends BaseUploadActivity {


    ObservableScrollView horSv;   //滚动的recycle
    HorizontalScrollView hSvBg;  //背景
    RecyclerView rvWordfun;   //数据展示recycle
    ImageView horBg;   //背景图片
    ImageView ivWFLog;
    ProgressBar downProgressBar;    //下载图片时加载进度条
    TextView tvProgress;            //下载图片时的进度百分比
    RelativeLayout rlProgressAll;   //总的布局
    ImageView ivWFBack;
    TextView tvWFName;


    /**
     * Set by initScreen to the scaled background width; the scroll listener subtracts the screen
     * width from it to get how far the background can move.
     */
    private int widthSvBg;  //背景图的宽度
    private int width;      //屏幕的宽度
    private int heigth;     //屏幕的高度
    private QueryUnitDataAdapter adapter;
    private final static int SETTING_CODE = 1;

    private Context context;
    private MyBook book;  //书本
    private OsLeesonChild osLeesonChild;      //子列表数据对象
    private List<UnitChildsOut> unitChildsOut;
    private OnLineIntoActivity intoUtils;
    private lelCommonRequest commonRequest;

    /**
     * Set true on a tap and cleared by the request's UI callback, by the locked-unit branch and by
     * onResume, so a second tap during a request is ignored.
     */
    private boolean isClick; //是否可以点击
    /**
     * Position of the last tapped item, read by onResume to update that item's status and the next
     * one's.
     */
    private int index;      //当前点击的index
    /**
     * Background drawable that initScreen decodes; initData swaps it for apiUrl 18 before
     * initScreen runs, so that order must stay.
     */
    private int res = R.mipmap.wordfunbg;

    @Override
    public int onBindLayout() {
        return R.layout.activity_query_unit_data;
    }

    @Override
    public void initView() {
        context = this;
        // Clears the report flag on entry so a value left by an earlier screen does not mark a
        // unit complete on the first onResume.
        SharedPrefStuUtils.getInstance(this).putBoolean("REPORT_READ_UPDAPA", false);
        hSvBg = findViewById(R.id.hSvBg);
        rvWordfun = findViewById(R.id.rvWordfun);
        horSv = findViewById(R.id.horSv);
        ivWFBack = findViewById(R.id.ivWFBack);
        tvWFName = findViewById(R.id.tvWFName);
        horBg =  findViewById(R.id.horBg);
        ivWFLog =  findViewById(R.id.ivWFLog);
        downProgressBar = findViewById(com.cyvalia.common.R.id.downProgressBar);
        tvProgress = findViewById(com.cyvalia.common.R.id.tvProgress);
        rlProgressAll = findViewById(com.cyvalia.common.R.id.rlProgressAll);

        clickAudioPermissions(() -> {
        });
        setListener();
    }

    @Override
    public void initData() {
        // With no lesson extra or no book, the method returns early: no background sizing, no
        // request and no title.
        osLeesonChild = (OsLeesonChild) getIntent().getSerializableExtra("OsLessonToData");
        if(osLeesonChild == null){
            return;
        }
        book = osLeesonChild.getMyBook();
        if(book == null){
            return;
        }

        // apiUrl 3 shows the logo, 19 swaps the back icon, 18 swaps the background image; any
        // other value keeps the defaults.
        if(book.getApiUrl() == 3){
            ivWFLog.setVisibility(View.VISIBLE);

        }else if(book.getApiUrl() == 19){
            ivWFBack.setImageResource(com.cyvalia.common.R.drawable.ic_back);

        }else if(book.getApiUrl() == 18){

            res = R.drawable.ic_one_thousand_words_bg;
        }
        initScreen();

        commonRequest = lelCommonRequest.getInstance();
        intoUtils = new OnLineIntoActivity(context);
        getQueryUnitDataInfo();

        tvWFName.setText(osLeesonChild.getCnName());

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-enables taps whenever the screen comes back, even if a request callback did not clear
        // the flag.
        isClick = false;
        // 阅读报告已上报：标记当前单元完成，并解锁下一单元
        if(SharedPrefStuUtils.getInstance(context).getBoolean("REPORT_READ_UPDAPA", false)){

            SharedPrefStuUtils.getInstance(context).putBoolean("REPORT_READ_UPDAPA", false);
            SharedPrefStuUtils.getInstance(context).putBoolean("REPORTBOOK_READ_UPDAPA", true);

            // Status 1 marks the tapped unit done and status 2 unlocks the next; e.g. index 2 of 5
            // items sets item 2 to 1 and item 3 to 2, while the last item has no next to unlock.
            unitChildsOut.get(index).setStatus(1);
            if(index < unitChildsOut.size() - 1){
                unitChildsOut.get(index + 1).setStatus(2);
            }
            if(adapter == null){
                return;
            }
            // The adapter exists only after the first successful load, hence the null check above.
            adapter.setNewData(unitChildsOut);
        }
    }

    /**
     * 获取单元数据
     */
    private void getQueryUnitDataInfo(){
        try {
            showLoading();
            JSONObject jb = new JSONObject();
            jb.put("token", "");
            jb.put("unitCode", osLeesonChild.getCode());
            // The request body is built from the JSON object, then the schedulers transformer and
            // the exception transformer from RxAdapter are applied before subscribing.
            mCommonService.postQueryUnitInfo(APIktKt.GetRequestBody(QueryUnitDataActivity.this,jb))
                    .compose(RxAdapter.schedulersTransformer())
                    .compose(RxAdapter.exceptionTransformer())
                    .subscribe(new Observer<String>(){
                        @Override
                        public void onSubscribe(@NonNull Disposable d) {

                        }

                        @Override
                        public void onNext(@NonNull String s) {
                            if(s == null){
                                return ;
                            }
                            // A null response or a failed decode ends silently, leaving the
                            // current list and the loading view as they are until onComplete.
                            UnitInfoBean unitInfoBean  = APIktKt.dataDecode(context,s,UnitInfoBean.class);
                            if(unitInfoBean == null){
                                return ;
                            }
                            unitChildsOut = unitInfoBean.unitChildsOut;
                            // apiUrl is checked before themType, so a book with apiUrl 18 and
                            // themType 60 gets type 3; the mapping is 18 to 3, 19 to 2, themType
                            // 60 to 1, otherwise 0.
                            for(int i = 0;i<unitChildsOut.size();i++){
                                if(book.getApiUrl() == 18){
                                    unitChildsOut.get(i).setType(3);
                                }else if(book.getApiUrl() == 19){
                                    unitChildsOut.get(i).setType(2);
                                }else if(book.getThemType() == 60){
                                    unitChildsOut.get(i).setType(1);
                                } else{
                                    unitChildsOut.get(i).setType(0);
                                }
                            }
                            setAdapter();
                        }

                        @Override
                        public void onError(@NonNull Throwable e) {
                            // Loading is hidden only here and in onComplete, not in onNext.
                            hideLoading();
                            StringTUtils.requestBackLogShow(context,e.getMessage());
                        }

                        @Override
                        public void onComplete() {
                            hideLoading();
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setAdapter(){

        // The first load builds a horizontal LinearLayoutManager and the adapter; later loads,
        // such as after a book change event, only swap the data.
        if (adapter == null) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            layoutManager.setSmoothScrollbarEnabled(true);
            layoutManager.setAutoMeasureEnabled(true);
            layoutManager. setOrientation(LinearLayoutManager.HORIZONTAL);
            rvWordfun.setLayoutManager(layoutManager);
            adapter = new QueryUnitDataAdapter(unitChildsOut);
            rvWordfun.setAdapter(adapter);
            rvWordfun.setHasFixedSize(true);
            rvWordfun.setNestedScrollingEnabled(false);
        }else{
            adapter.setNewData(unitChildsOut);
        }
        // The click listener is set again on every load, replacing the previous one.
        adapter.setOnItemClickListener((adapter, view, position) -> {

            if(isClick){
                return;
            }
            isClick = true;
            // This local shadows the field, so the outer list is reached through the qualified
            // name.
            UnitChildsOut unitChildsOut = QueryUnitDataActivity.this.unitChildsOut.get(position);
            index = position;
            // Status 3 counts as locked and only shows a toast, except for apiUrl 19 books, which
            // may open any unit.
            if(unitChildsOut.getStatus() == 3 && book.getApiUrl() != 19){
                ToastLepUtils.showShort(context,getString(com.cyvalia.common.R.string.query_unit_tip_complete_before));
                isClick = false;
                return;
            }
            getQueryData(unitChildsOut);
        });
    }


    private void getQueryData(UnitChildsOut unitChildsOut){
        try {
            showLoading();

            // The body is the token parameters from StringTUtils plus a data object holding the
            // module code and the book id.
            com.alibaba.fastjson.JSONObject jb = StringTUtils.OuterParametersToken(context);
            com.alibaba.fastjson.JSONObject jbT = new com.alibaba.fastjson.JSONObject();
            jbT.put("moduleCode", unitChildsOut.getLessonModuleCode());
            jbT.put("bookId", book.getBookId());
            jb.put("data", jbT);

            commonRequest.upLoadData(jb.toString(), lelConsts.GET_QUERYDATA, "templateOut", new lelCommonRequestCallback<QueryTemplateOut>() {
                @Override
                public void onRequsetResultUI() {
                    // Called from the request callback to re-enable taps and hide loading.
                    isClick = false;
                    hideLoading();

                }

                @Override
                public void onSuccess(QueryTemplateOut queryTemplateOut) throws JSONException {
                    // A null result shows the data-error toast instead of opening anything.
                    if(queryTemplateOut == null){
                        ToastLepUtils.showShort(context,getString(com.cyvalia.common.R.string.msg_data_error));
                        return;
                    }
                    isCompareInto(queryTemplateOut,unitChildsOut);
                }

                @Override
                public void onFailures(Exception e) {
                    StringTUtils.requestBackLogShow(context,"请求超时");
                }

                @Override
                public void onError(String result) {
                    StringTUtils.requestBackLogShow(context,result);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    private void setListener(){
        ivWFBack.setOnClickListener(v -> finish());
        horSv.setScrollViewListener((scrollView, x, y, oldx, oldy) -> {

            // Maps the list's scroll range onto the background's; e.g. content 3000 px in a 1000
            // px view gives y_len 2000, a 2400 px background on a 1080 px screen gives maxX 1320,
            // so scrollX 1000 moves the background to 660.
            int y_len = scrollView.getChildAt(0).getMeasuredWidth() - scrollView.getWidth();
            int maxX = widthSvBg - width;
            float temp = maxX * ((float) scrollView.getScrollX() / (float) y_len);
            hSvBg.scrollTo((int) temp, 0);

        });
    }

    /**
     * 初始化界面
     */
    private void initScreen() {
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        width = displayMetrics.widthPixels; //屏幕宽度
        heigth = displayMetrics.heightPixels; //屏幕高度


        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the image bounds are decoded, so outWidth and outHeight are filled without loading
        // the bitmap.
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeResource(getResources(), res, options);

        //根据比例来定义长宽
        float bg_scale = (float) options.outWidth / (float) options.outHeight;
        ViewGroup.LayoutParams lp = horBg.getLayoutParams();

        // The background is stretched to full screen height while keeping its aspect ratio; e.g. a
        // 2000×1000 image on a 1080 px tall screen gets width 2160.
        int bg_with = (int) (heigth * bg_scale);
        lp.width = bg_with;
        horBg.setImageResource(res);
        horBg.setLayoutParams(lp);
        //设置滑动距离
        widthSvBg = bg_with;
    }

    private void isCompareInto(QueryTemplateOut queryTemplateOut,UnitChildsOut unitChildsOut){
        // keyPath becomes the INTODATA extra joined to the module code with an underscore, or
        // "Default" when the extra is missing or empty.
        String INTODATA = getIntent().getStringExtra("INTODATA");
        queryTemplateOut.setKeyPath(!TextUtils.isEmpty(INTODATA)
                ? (INTODATA + "_" + unitChildsOut.getLessonModuleCode())
                : "Default");
        queryTemplateOut.setModuleCode(unitChildsOut.getLessonModuleCode());
        queryTemplateOut.setStaus(unitChildsOut.getStatus());
        queryTemplateOut.setBook(book);
        queryTemplateOut.setBookType(4);
        try {
            // A unit code that is not a whole number (or is null) falls back to unit id 0.
            queryTemplateOut.setUnitId(Integer.valueOf(unitChildsOut.getCode()));
        } catch (Exception error) {
            queryTemplateOut.setUnitId(0);
        }
        // The title follows the app language: English name first, then the Ft name, otherwise the
        // Cn name.
        queryTemplateOut.setQueryTempTitle(AreaUtilKt.languageEn(this) ? unitChildsOut.getEnName() : AreaUtilKt.languageFt(this) ? unitChildsOut.getFtName() : unitChildsOut.getCnName());

        // When the server gives no module id, the lesson's module code is used instead.
        if(TextUtils.isEmpty(queryTemplateOut.getModuleId())){
            queryTemplateOut.setModuleId(unitChildsOut.getLessonModuleCode());
        }

        // For template T044 with status 2, reading information is reported before the lesson
        // opens.
        if(queryTemplateOut.getTemplateCode().equals("T044") && queryTemplateOut.getStaus() == 2){
            StringTUtils.ReportReadInformation(queryTemplateOut,context);
        }
        // The progress views are handed over before opening so OnLineIntoActivity can show
        // download progress in this screen.
        intoUtils.setDownloadUI(downProgressBar, tvProgress, rlProgressAll);
        intoUtils.IntoActivityByTemplateCode(queryTemplateOut, bean1 -> {
        });
    }

    /* 书本变更后重新加载单元数据 */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OPWBookChangeEvent(OPWBookChangeEvent ob) {
        // Reloads the unit list; setAdapter then swaps the new data into the existing adapter.
        getQueryUnitDataInfo();
    }

    @Override
    public boolean addLottieLoading() {
        return true;
    }
}
