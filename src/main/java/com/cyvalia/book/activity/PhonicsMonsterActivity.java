/*
 * Shows a textbook's phonics units as a horizontal level map over a wider background that scrolls
 * in parallax, opens a sliding panel listing the modules of a tapped unit, and launches a tapped
 * module. initView binds the views, and initData depends on them: it reads the book data from the
 * Intent, applies the theme (setBookTheme, then initScreen), gives the units alternating types and
 * builds the unit list in setAdapter. Tapping a unit goes through getChlidInformation and then
 * setChildAdapter. Tapping a module goes through getQueryData and isCompareInto, which hands the
 * result to OnLineIntoActivity. Back in onResume, a shared-preference flag decides whether the
 * module last opened, tracked in index, indexParant and phmList, is marked complete and the unit's
 * progress recomputed.
 */
package com.cyvalia.book.activity;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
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
import com.cyvalia.api.entity.book.MyBook;
import com.cyvalia.api.entity.book.NewBookFunOLChild;
import com.cyvalia.api.entity.book.NewBookFunOnLine;
import com.cyvalia.api.entity.book.PhmUnitModule;
import com.cyvalia.api.entity.online.QueryTemplateOut;
import com.cyvalia.book.R;
import com.cyvalia.book.adapter.PhMonsterAdapter;
import com.cyvalia.book.adapter.PhmChildAdapter;
import com.cyvalia.common.activity.OnLineIntoActivity;
import com.cyvalia.common.lepBase.BaseUploadActivity;
import com.cyvalia.common.lepRequest.common.lelConsts;
import com.cyvalia.common.lepRequest.request.lelCommonRequest;
import com.cyvalia.common.lepRequest.request.lelCommonRequestCallback;
import com.cyvalia.common.tool.audio.AudioPlayBackground;
import com.cyvalia.common.util.AppUtils;
import com.cyvalia.common.util.StringTUtils;
import com.cyvalia.common.util.ToastLepUtils;
import com.cyvalia.common.util.TypefaceUtil;
import com.cyvalia.common.util.book.BookIntoLimit;
import com.cyvalia.common.util.sp.SharedPrefStuUtils;
import com.cyvalia.common.view.scrollview.ObservableScrollView;

import java.util.List;

import org.json.JSONException;

//-----自然拼读怪物
public class PhonicsMonsterActivity extends BaseUploadActivity {

    //控件
    ImageView ivPHMonsterBg;//背景容器控件
    /**
     * Background strip that is scrolled by code, not by touch, to follow PHMonsterContent.
     */
    HorizontalScrollView PHMonsterSvBg;

    RecyclerView rvPHMonsterList;//关卡
    ObservableScrollView PHMonsterContent;//监听滑动

    ImageView ivPHMonsterBack;//返回
    TextView tvPHMonsterName;//教材名称

    RecyclerView rvPhmChildList;//子列表
    RelativeLayout rlPhmChildBg;
    RelativeLayout rlPhmChildBgAll;

    TextView tvPhmChildBackBg;//动态变化的背景
    TextView tvPhmChildRVBg;//动态变化的背景
    ImageView ivPhmChildBackImg;

    //数据
    private List<NewBookFunOLChild> ChildList;//教材单元
    private MyBook book;//教材信息
    private NewBookFunOLChild child;//教材单元信息
    /**
     * Token taken from the Intent data and sent with each module-list request.
     */
    private String tokenS;

    /**
     * Screen width in pixels, set in initScreen and used as the visible part of the background in
     * the parallax formula.
     */
    private int width;//屏幕宽度
    private int heigth;//屏幕高度
    private lelCommonRequest request;

    private OnLineIntoActivity intoUtils;
    //声明控件
    RelativeLayout rlProgress;
    RelativeLayout rlProgressAll;
    ProgressBar downProgressBar;//下载的进度
    TextView tvProgress;//下载的文件名以及百分比
    private Context context;

    private PhMonsterAdapter phmAdapter;//学生单元列表的adaoter
    private PhmChildAdapter phmChildAdapter;//单元模块列表的adaoter

    private AudioPlayBackground playBackground;

    private TranslateAnimation showAnimation;
    private TranslateAnimation hideAnimation;
    /**
     * The click listener set for this button in initListener has an empty body.
     */
    ImageView ivPHMonsterSBtn;
    ImageView ivPHMonsterSHelp;
    RelativeLayout rlPhmChildList;

    @Override
    public int onBindLayout() {
        return R.layout.activity_phonics_monster;
    }
    RelativeLayout rlProNotId;
    ImageView ivCloseDown;
    @Override
    public void initView() {
        context = this;
        // Clears the completion flag on entry, so onResume refreshes progress only after the flag
        // is stored as true again; this class itself only ever writes false to it.
        SharedPrefStuUtils.getInstance(this).putBoolean("REPORT_READ_UPDAPA", false);

        //绑定控件
        ivPHMonsterBg = (ImageView) findViewById(R.id.ivPHMonsterBg);
        PHMonsterSvBg = (HorizontalScrollView) findViewById(R.id.PHMonsterSvBg);
        rvPHMonsterList = (RecyclerView) findViewById(R.id.rvPHMonsterList);
        PHMonsterContent = (ObservableScrollView) findViewById(R.id.PHMonsterContent);
        ivPHMonsterBack = (ImageView) findViewById(R.id.ivPHMonsterBack);
        tvPHMonsterName = (TextView) findViewById(R.id.tvPHMonsterName);
        rvPhmChildList = (RecyclerView) findViewById(R.id.rvPhmChildList);
        rlPhmChildBg = (RelativeLayout) findViewById(R.id.rlPhmChildBg);
        lavPHMonsterOne = (LottieAnimationView) findViewById(R.id.lavPHMonsterOne);
        lavPHMonsterTwo = (LottieAnimationView) findViewById(R.id.lavPHMonsterTwo);
        //下载的
        downProgressBar = (ProgressBar) findViewById(com.cyvalia.common.R.id.downProgressBar);
        tvProgress = (TextView) findViewById(com.cyvalia.common.R.id.tvProgress);
        rlProgress = (RelativeLayout) findViewById(com.cyvalia.common.R.id.rlProgress);
        rlProgressAll = (RelativeLayout) findViewById(com.cyvalia.common.R.id.rlProgressAll);
        rlPhmChildBgAll = (RelativeLayout) findViewById(R.id.rlPhmChildBgAll);

        tvPhmChildRVBg = (TextView) findViewById(R.id.tvPhmChildRVBg);//动态变化的背景
        tvPhmChildBackBg = (TextView) findViewById(R.id.tvPhmChildBackBg);
        ivPhmChildBackImg = (ImageView) findViewById(R.id.ivPhmChildBackImg);

        ivPHMonsterSBtn = (ImageView) findViewById(R.id.ivPHMonsterSBtn);
        ivPHMonsterSHelp = (ImageView) findViewById(R.id.ivPHMonsterSHelp);
        rlPhmChildList = (RelativeLayout) findViewById(R.id.rlPhmChildList);

        rlProNotId=(RelativeLayout) findViewById(com.cyvalia.common.R.id.rlProNotId);
        ivCloseDown=(ImageView) findViewById(com.cyvalia.common.R.id.ivCloseDown);

        lavPHMonsterThree = (LottieAnimationView) findViewById(R.id.lavPHMonsterThree);//车
    }

    LottieAnimationView lavPHMonsterOne, lavPHMonsterTwo, lavPHMonsterThree;

    @Override
    public void initData() {
        playBackground = new AudioPlayBackground(context);
        //获取信息
        NewBookFunOnLine functionData = (NewBookFunOnLine) getIntent().getSerializableExtra("BookFunOrNewOnLineData");
        // Without the Intent extra nothing is loaded and no adapter is built.
        if (functionData == null) {
            return;
        }
        //获取教材
        book = functionData.getBook();

        //教材皮肤
        setBookTheme(book);
        if (book == null) {
            return;
        }
        if (!TextUtils.isEmpty(book.getBookName())) {
            tvPHMonsterName.setText(book.getBookName());
        }
        if (!TextUtils.isEmpty(functionData.getFontColor())) {
            // The stored colour has no leading hash, so one is added before parsing, e.g. "ff0000"
            // becomes "#ff0000".
            tvPHMonsterName.setTextColor(Color.parseColor("#" + functionData.getFontColor()));
        }
        //获取更多数据
        ChildList = functionData.getUnitList();
        tokenS = functionData.getToken();
        //获取的数据判空
        if (ChildList == null) {
            return;
        }
        //下载的问题
        intoUtils = new OnLineIntoActivity(context);
        //请求
        request = lelCommonRequest.getInstance();

        //分背景图
        for (int i = 0; i < ChildList.size(); i++) {
            if (i % 2 == 0) {
                ChildList.get(i).setType(1);
            } else {
                ChildList.get(i).setType(2);
            }
        }
        setAdapter();//设置适配器
    }

    private void setBookTheme(MyBook book) {
        if (book == null) {
            return;
        }
        // Default background, kept for any theme value that matches no case below; such a theme
        // also sets and starts no animation.
        int res = R.mipmap.phmtwo_bg;
        //不使用布点字体
        if (book.getFontName() != 1) {
            TypefaceUtil.replaceSystemDefaultFont(this, "fonts/DidactGothic-Regular-2.ttf");
        }
        // Themes 12 to 15 animate views One and Two; themes 21, 35, 36 and 37 use the car layout
        // in setThumTpleBy, which animates views Two and Three instead.
        switch (book.getThemType()) {
            case 12:
                res = R.mipmap.phmtwo_bg;
                lavPHMonsterOne.setAnimation("mjump/mjump.json");
                lavPHMonsterOne.setImageAssetsFolder("mjump/images");
                lavPHMonsterTwo.setAnimation("mjump/mjump.json");
                lavPHMonsterTwo.setImageAssetsFolder("mjump/images");
                lavPHMonsterOne.playAnimation();
                lavPHMonsterTwo.playAnimation();
                break;
            case 13:
                res = R.mipmap.green_monster_bg13;
                lavPHMonsterOne.setAnimation("mjumpgreen/data.json");
                // A null assets folder tells Lottie the animation needs no external image folder.
                lavPHMonsterOne.setImageAssetsFolder(null);
                lavPHMonsterTwo.setAnimation("mjumpgreen/data.json");
                lavPHMonsterTwo.setImageAssetsFolder(null);
                tvPhmChildBackBg.setBackgroundColor(Color.parseColor("#8dd31e"));
                tvPhmChildRVBg.setBackgroundColor(Color.parseColor("#579f41"));
                ivPhmChildBackImg.setImageResource(R.mipmap.phmchild_itemsuojinqu13);
                lavPHMonsterOne.playAnimation();
                lavPHMonsterTwo.playAnimation();
                break;
            case 14:
                res = R.mipmap.green_monster_bg14;
                lavPHMonsterOne.setAnimation("mjumpgreen/Ljump.json");
                lavPHMonsterOne.setImageAssetsFolder(null);
                lavPHMonsterTwo.setAnimation("mjumpgreen/Ljump.json");
                lavPHMonsterTwo.setImageAssetsFolder(null);
                tvPhmChildBackBg.setBackgroundColor(Color.parseColor("#ffb16b"));
                tvPhmChildRVBg.setBackgroundColor(Color.parseColor("#ff6f67"));
                ivPhmChildBackImg.setImageResource(R.mipmap.phmchild_itemsuojinqu14);
                lavPHMonsterOne.playAnimation();
                lavPHMonsterTwo.playAnimation();

                break;
            case 15:
                res = R.mipmap.green_monster_bg15;
                lavPHMonsterOne.setAnimation("Ljumpfour/ljump.json");
                lavPHMonsterOne.setImageAssetsFolder("Ljumpfour/images");
                lavPHMonsterTwo.setAnimation("Ljumpfour/ljump.json");
                lavPHMonsterTwo.setImageAssetsFolder("Ljumpfour/images");
                tvPhmChildBackBg.setBackgroundColor(Color.parseColor("#65d0ea"));
                tvPhmChildRVBg.setBackgroundColor(Color.parseColor("#5364c3"));
                ivPhmChildBackImg.setImageResource(R.mipmap.phmchild_itemsuojinqu15);
                lavPHMonsterOne.playAnimation();
                lavPHMonsterTwo.playAnimation();
                break;
            case 21:
                res = R.mipmap.green_monster_bg21;
                setThumTpleBy(21);

                break;
            case 35:
                res = R.mipmap.green_monster_bg22;
                setThumTpleBy(35);
                break;
            case 36:
                res = R.mipmap.green_monster_bg23;
                setThumTpleBy(36);
                break;
            case 37:
                res = R.mipmap.green_monster_bg24;
                setThumTpleBy(37);
                break;
        }
        // Runs for every theme, so the background image is sized and set once the theme has chosen
        // it.
        initScreen(res);
    }

    //车类型的主题
    private void setThumTpleBy(int MonsterType) {
        RelativeLayout.LayoutParams lavPHM = (RelativeLayout.LayoutParams) lavPHMonsterTwo.getLayoutParams();
        RelativeLayout.LayoutParams lavPHMThree = (RelativeLayout.LayoutParams) lavPHMonsterThree.getLayoutParams();

        // Layout-param sizes are in pixels, so these 500 by 290 values do not scale with screen
        // density, unlike the dimension resources used below.
        lavPHM.width = 500;
        lavPHM.height = 290;
        lavPHMThree.width = 500;
        lavPHMThree.height = 290;
        tvPhmChildBackBg.setBackgroundResource(R.mipmap.race_gan);
        rlPhmChildList.setPadding(0, (int) getResources().getDimension(com.cyvalia.common.R.dimen.dp_30), 0, (int) getResources().getDimension(com.cyvalia.common.R.dimen.dp_30));
        ivPhmChildBackImg.setImageResource(R.mipmap.phmchild_itemsuojinqu21);
        RelativeLayout.LayoutParams tvPhmLP = (RelativeLayout.LayoutParams) tvPhmChildRVBg.getLayoutParams();//背景
        RelativeLayout.LayoutParams rlPhmLP = (RelativeLayout.LayoutParams) rlPhmChildList.getLayoutParams();//列表
        tvPhmLP.width = (int) getResources().getDimension(com.cyvalia.common.R.dimen.dp_417);
        rlPhmLP.width = (int) getResources().getDimension(com.cyvalia.common.R.dimen.dp_417);
        if (MonsterType == 21) {
            lavPHMonsterTwo.setImageAssetsFolder("carjumpgreen/images");
            lavPHMonsterThree.setImageAssetsFolder("carjumpgreen/images");
            lavPHMonsterThree.setAnimation("carjumpgreen/car.json");
            lavPHMonsterTwo.setAnimation("carjumpgreen/car.json");
            tvPhmChildRVBg.setBackgroundColor(Color.parseColor("#b93738"));
        } else if (MonsterType == 35) {
            lavPHMonsterTwo.setImageAssetsFolder("carjumpgreen2/images");
            lavPHMonsterThree.setImageAssetsFolder("carjumpgreen2/images");
            lavPHMonsterThree.setAnimation("carjumpgreen2/car.json");
            lavPHMonsterTwo.setAnimation("carjumpgreen2/car.json");
            tvPhmChildRVBg.setBackgroundColor(Color.parseColor("#f6a618"));
        } else if (MonsterType == 36) {
            lavPHMonsterTwo.setImageAssetsFolder("carjumpgreen3/images");
            lavPHMonsterThree.setImageAssetsFolder("carjumpgreen3/images");
            lavPHMonsterThree.setAnimation("carjumpgreen3/car3.json");
            lavPHMonsterTwo.setAnimation("carjumpgreen3/car3.json");
            tvPhmChildRVBg.setBackgroundColor(Color.parseColor("#569327"));
        } else if (MonsterType == 37) {
            lavPHMonsterTwo.setImageAssetsFolder("carjumpgreen4/images");
            lavPHMonsterThree.setImageAssetsFolder("carjumpgreen4/images");
            lavPHMonsterThree.setAnimation("carjumpgreen4/car.json");
            lavPHMonsterTwo.setAnimation("carjumpgreen4/car.json");
            tvPhmChildRVBg.setBackgroundColor(Color.parseColor("#0168a2"));
        }
        lavPHMonsterThree.playAnimation();
        lavPHMonsterTwo.playAnimation();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts the same pair of animations that onStop cancels, and starts the background
        // track that matches the theme group.
        if (book != null) {
            if (book.getThemType() == 21
                    || book.getThemType() == 35
                    || book.getThemType() == 36
                    || book.getThemType() == 37
            ) {
                lavPHMonsterThree.playAnimation();
                playBackground.PlayAudio("bookinnerphonicscar_bg.mp3");
            } else {
                lavPHMonsterOne.playAnimation();
                playBackground.PlayAudio("bookinnerphonics_bg.mp3");
            }
            lavPHMonsterTwo.playAnimation();
        }
        // Releases the double-tap guard each time the screen returns, including after a launched
        // module closes.
        isClickBack = false;
        //上个页面点击
        if (!SharedPrefStuUtils.getInstance(context).getBoolean("REPORT_READ_UPDAPA", false)) {
            return;
        }
        SharedPrefStuUtils.getInstance(context).putBoolean("REPORT_READ_UPDAPA", false);
        //将完成的背景色归纳一下
        phmList.get(index).setStatus(1);
        if (index < phmList.size() - 1) {
            phmList.get(index + 1).setStatus(2);
        }
        if (phmChildAdapter == null) {
            return;
        }
        phmChildAdapter.setNewData(phmList);
        //这里需要算出比例计算总体完成率
        int sum = 0;
        for (int i = 0; i < phmList.size(); i++) {
            if (phmList.get(i).getStatus() == 1) {
                sum++;
            }
        }
        if (phmList.size() != 0) {
            double bb = (double) sum / phmList.size();
            ChildList.get(indexParant).setProgress(bb);
            phmAdapter.setData(indexParant, ChildList.get(indexParant));
        }
        // When every module of the unit is complete, the following unit gets status 1, which
        // clears the locked check (status 0) in the unit click handler; the last unit has no
        // successor, so it returns.
        if (sum == phmList.size()) {
            if (indexParant >= ChildList.size() - 1) {
                return;
            }
            ChildList.get(indexParant + 1).setStatus(1);
            phmAdapter.setData(indexParant + 1, ChildList.get(indexParant + 1));
        }
    }

    //加载动画
    @Override
    public boolean addLottieLoading() {
        return true;
    }

    @Override
    protected void onStop() {
        // Stops the animations and the music while the screen is hidden, and onResume starts them
        // again.
        super.onStop();
        if (book != null) {
            if (book.getThemType() == 21
                    || book.getThemType() == 35
                    || book.getThemType() == 36
                    || book.getThemType() == 37
            ) {
                //车
                lavPHMonsterThree.cancelAnimation();
            } else {
                //跳跃的怪物
                lavPHMonsterOne.cancelAnimation();
            }
            lavPHMonsterTwo.cancelAnimation();
        }
        if(playBackground!=null){
            playBackground.setMediaPlayStop();
        }
    }

    /**
     * Pixel width of the scaled background image, set in initScreen; the parallax uses the part of
     * it wider than the screen.
     */
    private int widthSvBg;

    @Override
    public void initListener() {
        super.initListener();

        // Maps the foreground's scroll fraction onto the background's extra width. Example:
        // content 3000 wide in a 1200-wide view gives 1800 scrollable; with scrollX 900 the
        // fraction is 0.5, and a 2400-wide background on a 1200 screen scrolls 0.5 × 1200 = 600.
        PHMonsterContent.setScrollViewListener((scrollView, l, t, oldl, oldt) -> {
            //获取scroll的可滚动宽度
            int contentWidth = scrollView.getChildAt(0).getMeasuredWidth() - scrollView.getWidth();
            //计算背景HorizontalScrollView滚动的距离
            float distance = (widthSvBg - width) * (scrollView.getScrollX() / (float) contentWidth);
            //让背景HorizontalScrollView执行滚动
            PHMonsterSvBg.scrollTo((int) distance, 0);

        });
        //返回
        ivPHMonsterBack.setOnClickListener(view -> {
            finish();
        });
        // Tapping the panel's backdrop hides the module panel and plays the slide-out animation.
        rlPhmChildBg.setOnClickListener(view -> {
            rlPhmChildBgAll.setVisibility(View.GONE);
            rlPhmChildBg.setVisibility(View.GONE);
            rlPhmChildBg.startAnimation(hideAnimation);
        });
        // Both animations are created here, before the listener is attached to hideAnimation and
        // before any panel is opened, since setChildAdapter and the backdrop click use them.
        ShowChlidAnimation();
        HideChlidAnimation();
        hideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Disables the backdrop during the slide-out so repeated taps cannot restart it.
                rlPhmChildBg.setEnabled(false);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                rlPhmChildBg.setEnabled(true);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        ivPHMonsterSBtn.setOnClickListener(view -> {

        });

        ivPHMonsterSHelp.setOnClickListener(v -> {
            ARouter.getInstance().build("/main/JurisdictionActivity").navigation();
        });


    }

    //初始化游戏关卡列表
    private void setAdapter() {
        // The manager and adapter are made once; later calls only swap in new data. The click
        // listener below is set again on every call.
        if (phmAdapter == null) {
            LinearLayoutManager manager = new LinearLayoutManager(this);
            manager.setSmoothScrollbarEnabled(true);
            manager.setAutoMeasureEnabled(true);
            manager.setOrientation(LinearLayoutManager.HORIZONTAL);//设置方向左右
            rvPHMonsterList.setLayoutManager(manager);
            rvPHMonsterList.setNestedScrollingEnabled(false);
            // book must be non-null here; initData only reaches this after returning early on a
            // null book.
            phmAdapter = new PhMonsterAdapter(ChildList, context, book.getThemType());
            rvPHMonsterList.setAdapter(phmAdapter);
        } else {
            phmAdapter.setNewData(ChildList);
        }

        phmAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            child = ChildList.get(position);
            if (child == null) {
                return;
            }
            // Status 0 marks a locked unit: a toast asks the child to finish the earlier unit, and
            // no request is sent.
            if (child.getStatus() == 0) {
                ToastLepUtils.showShort(context, getString(com.cyvalia.common.R.string.phonics_monster_msg_do_last_unit));
                return;
            }
            // Remembered so that onResume can update this unit's progress and unlock the next one.
            indexParant = position;
            getChlidInformation();//在线请求学生的点击进入信息
        });
    }

    /**
     * Position of the tapped unit in ChildList, read by onResume.
     */
    private int indexParant;//当前的关卡数目
    /**
     * Position of the tapped module in phmList, read by onResume.
     */
    private int index;//当前被点击的item号码
    /**
     * Modules of the tapped unit from the last successful request; onResume writes statuses into
     * it.
     */
    private List<PhmUnitModule> phmList;

    //点击进入请求学生的模块列表
    private void getChlidInformation() {
        try {
            showLoading();
            // The common outer parameters are wrapped around a "data" object that carries the unit
            // id, the token and the device type.
            JSONObject AllPostData = StringTUtils.OuterParametersTokenData(context);
            JSONObject dataPostData = new JSONObject();
            dataPostData.put("unitId", child.getUnitId());
            dataPostData.put("token", tokenS);
            dataPostData.put("device","pad");
            AllPostData.put("data",dataPostData);
            request.upLoadData(AllPostData.toString(), lelConsts.GET_BOOKPHMCHILDMoudle, "moduleList", new lelCommonRequestCallback<List<PhmUnitModule>>() {
                @Override
                public void onRequsetResultUI() {
                    hideLoading();
                }

                @Override
                public void onSuccess(List<PhmUnitModule> data1) throws JSONException {
                    if (data1 == null) {
                        ToastLepUtils.showShort(context, getString(com.cyvalia.common.R.string.msg_get_data_error));
                    } else {
                        phmList = data1;
                        // An empty list shows a toast and does not open the panel.
                        if (phmList.size() == 0) {
                            ToastLepUtils.showShort(context, getString(com.cyvalia.common.R.string.msg_empty_unit));
                            return;
                        }
                        // Same alternating 1/2 types as the unit list, so neighbouring modules get
                        // different backgrounds.
                        for (int i = 0; i < phmList.size(); i++) {
                            if (i % 2 == 0) {
                                phmList.get(i).setType(1);
                            } else {
                                phmList.get(i).setType(2);
                            }
                        }
                        setChildAdapter();
                    }
                }
                @Override
                public void onFailures(Exception ex) {
                    StringTUtils.requestBackLogShow(context, "请求超时");
                }

                @Override
                public void onError(String error) {
                    StringTUtils.requestBackLogShow(context, error);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //设置跳出来的列表
    private void setChildAdapter() {
        if (phmList == null) {
            return;
        }
        // The adapter, layout manager and decoration are set up once; the decoration would pile up
        // if it were added on every call.
        if (phmChildAdapter == null) {
            phmChildAdapter = new PhmChildAdapter(phmList, book.getThemType());
            rvPhmChildList.setLayoutManager(new LinearLayoutManager(context));
            rvPhmChildList.setAdapter(phmChildAdapter);
            rvPhmChildList.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    super.getItemOffsets(outRect, view, parent, state);
                    if (book.getThemType() == 21
                            || book.getThemType() == 35
                            || book.getThemType() == 36
                            || book.getThemType() == 37
                    ) {
                        // A negative bottom offset pulls each next row up over the previous one,
                        // by 32 dp for car themes and 76 dp for the others.
                        outRect.bottom = -AppUtils.dpToPx(context, 32);
                    } else {
                        outRect.bottom = -AppUtils.dpToPx(context, 76);
                    }
                }
            });
        } else {
            phmChildAdapter.setNewData(phmList);
        }
        // Shows the panel and slides it in from the right each time a module list arrives.
        rlPhmChildBgAll.setVisibility(View.VISIBLE);
        rlPhmChildBg.setVisibility(View.VISIBLE);
        rlPhmChildBg.startAnimation(showAnimation);
        //第二次点击
        phmChildAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            PhmUnitModule out = phmList.get(position);
            index = position;
            if (out == null) {
                return;
            }
            // A module with free set to 0 is not opened; BookIntoLimit is created lazily and
            // checks the book instead.
            if (out.getFree() == 0) {
                if (limit == null) {
                    limit = new BookIntoLimit(context);
                }
                limit.CheckBookLimit(book);
                return;
            }
            // Double-tap guard: while one launch is in progress, further taps are ignored. Each
            // failure path below clears the flag again.
            if (isClickBack) {
                return;
            }
            isClickBack = true;
            // Status 3 is refused with a toast, and the guard is released so another module can be
            // tapped.
            if (out.getStatus() == 3) {
                ToastLepUtils.showShort(context, getString(com.cyvalia.common.R.string.phonics_monster_msg_do_last_question));
                isClickBack = false;
                return;
            }
            getQueryData(out, position);
        });
    }

    //获取在线数据进入模块
    private void getQueryData(PhmUnitModule out, int position) {
        try {
            showLoading();
            // Uses a different outer-parameter builder from the module-list request, and sends the
            // module code and book id.
            JSONObject AllPostData = StringTUtils.OuterParametersToken(context);
            JSONObject dataPostData = new JSONObject();
            dataPostData.put("moduleCode", out.getLessonModuleCode());
            dataPostData.put("bookId", book.getBookId());
            AllPostData.put("data",dataPostData);
            request.upLoadData(AllPostData.toString(), lelConsts.GET_QUERYDATA, "templateOut", new lelCommonRequestCallback<QueryTemplateOut>() {
                @Override
                public void onRequsetResultUI() {
                    hideLoading();
                }
                @Override
                public void onSuccess(QueryTemplateOut data1) throws JSONException {
                    if (data1 == null) {
                        isClickBack = false;
                        ToastLepUtils.showShort(context, getString(com.cyvalia.common.R.string.msg_get_data_error));
                    } else {
                        isCompareInto(data1, out, position);
                    }
                }
                @Override
                public void onFailures(Exception ex) {
                    isClickBack = false;
                    StringTUtils.requestBackLogShow(context, "请求超时");
                }

                @Override
                public void onError(String error) {
                    isClickBack = false;
                    StringTUtils.requestBackLogShow(context, error);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Set while a module launch is pending. It is cleared on request failure, on an empty result,
     * when the launcher reports true, and in onResume.
     */
    private boolean isClickBack;
    private BookIntoLimit limit;


    private void isCompareInto(QueryTemplateOut data, PhmUnitModule out, int position) {
        // Builds a per-book, per-module key by stripping spaces, commas, colons and exclamation
        // marks from the book name. For example, "My Book: One!" with module code "M1" gives
        // "MyBookOne_M1", and a missing or empty name gives "Default".
        String book0Name = book.getBookName() == null ? "" : book.getBookName().replaceAll(" ", "").replaceAll(",", "").replaceAll(":", "").replaceAll("!", "");
        String keyName = !TextUtils.isEmpty(book0Name) ? book0Name + "_" + out.getLessonModuleCode() : "Default";
        data.setKeyPath(keyName);
        data.setModuleCode(out.getLessonModuleCode());
        data.setCoverImg(out.getIcon());
        data.setStaus(out.getStatus());
        data.setBoolI(book.getBookId());
        data.setBook(book);
        // When the response has no module id, the module code is used in its place.
        if (TextUtils.isEmpty(data.getModuleId())) {
            data.setModuleId(out.getLessonModuleCode());//备选
        }
        data.setUnitId(child.getUnitId());
        data.setQueryTempTitle(out.getCnName() + " " + out.getEnName());
        data.setPhonicsM(true);

        //下载的UI;
        if (data.getTemplateCode().equals("T025")
                || data.getTemplateCode().equals("T026")
                || data.getTemplateCode().equals("T030")
                || data.getTemplateCode().equals("T036")
                || data.getTemplateCode().equals("T013")
        ) {
            intoUtils.setDownloadUI(downProgressBar, tvProgress, rlProgressAll);
        }
        // A true result releases the guard. A false result keeps taps blocked and stops the
        // background music; onResume later releases the guard.
        intoUtils.IntoActivityByTemplateCode(data, isOrNot -> {
            if (isOrNot) {
                isClickBack = false;
            } else {
                isClickBack = true;
                playBackground.setMediaPlayStop();
            }
        });

    }

    private void ShowChlidAnimation() {
        //从右到左移动
        showAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0);
        showAnimation.setDuration(700);
    }

    private void HideChlidAnimation() {
        //消失
        hideAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0);
        hideAnimation.setDuration(700);
    }

    //屏幕的适配和内容图片的变化
    private void initScreen(int res) {
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(outMetrics);
        width = outMetrics.widthPixels;
        heigth = outMetrics.heightPixels;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Reads only the image's dimensions, without decoding its pixels, to get the aspect ratio.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(), res, options);
        float wi = options.outWidth;
        float hi = options.outHeight;
        float px = wi / hi;

        ViewGroup.LayoutParams params = ivPHMonsterBg.getLayoutParams();
        // Example: a 3000 × 1000 image has ratio 3.0, so on an 800-pixel-tall screen it becomes
        // 2400 wide, and that width is also stored in widthSvBg.
        params.width = (int) (heigth * px);
        params.height = heigth;
        ivPHMonsterBg.setLayoutParams(params);
        ivPHMonsterBg.setImageResource(res);
        widthSvBg = (int) (heigth * px);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // playBackground is created at the start of initData, before any early return there.
        playBackground.DeleteMediaPlayer();
        // intoUtils exists only if initData got as far as a non-null unit list.
        if (intoUtils != null) {
            intoUtils.OnDestroyDownLoad();
        }
    }

}
