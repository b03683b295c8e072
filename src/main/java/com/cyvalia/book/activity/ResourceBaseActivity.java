/*
 * Shows a book's resource units as a horizontal card list over a wide background image that
 * scrolls in step with the list. initData checks the lesson passed in the intent, sizes the
 * background, sets the localized title and then requests the unit list, whose first unit's
 * children feed the adapter. A tap on a card either runs a lock check, opens the item directly for
 * template codes T013 to T015, or first queries the module's template data and then opens it. The
 * isClick flag blocks repeated taps until the current route finishes or the activity resumes, and
 * a shared progress overlay shows or cancels downloads.
 */
package com.cyvalia.book.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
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

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.cyvalia.api.entity.book.MyBook;
import com.cyvalia.api.entity.book.NewBookFunOLChild;
import com.cyvalia.api.entity.book.NewBookFunOLChildList;
import com.cyvalia.api.entity.book.NewBookFunOnLine;
import com.cyvalia.api.entity.online.OsLessonOut;
import com.cyvalia.api.entity.online.QueryTemplateOut;
import com.cyvalia.book.R;
import com.cyvalia.book.adapter.ResourceBAdapter;
import com.cyvalia.common.activity.OnLineIntoActivity;
import com.cyvalia.common.lepBase.BaseUploadActivity;
import com.cyvalia.common.lepRequest.common.lelConsts;
import com.cyvalia.common.lepRequest.request.lelCommonRequest;
import com.cyvalia.common.lepRequest.request.lelCommonRequestCallback;
import com.cyvalia.common.util.AreaUtilKt;
import com.cyvalia.common.util.Des3Util;
import com.cyvalia.common.util.StringTUtils;
import com.cyvalia.common.util.ToastLepUtils;
import com.cyvalia.common.util.book.BookIntoLimit;
import com.cyvalia.common.util.downutil.DownloadCommon;
import com.cyvalia.common.view.scrollview.ObservableScrollView;

import java.util.List;

import org.json.JSONException;

/**
 * Gets loading and upload behaviour from BaseUploadActivity; the views below are found in initView
 * and the data fields are filled in initData.
 */
public class ResourceBaseActivity extends BaseUploadActivity {

    ImageView ivResourcebaseBg;
    HorizontalScrollView resourcebaseSvBg;
    ObservableScrollView resourcebaseContent;
    RecyclerView rvResourcebaseList;
    TextView tvResourcebaseName;
    ImageView ivResourcebaseBack;
    ProgressBar downProgressBar;
    TextView tvProgress;
    ImageView ivCloseDown;//关闭下载
    RelativeLayout rlProgressAll;


    private Context context;
    private OsLessonOut out;
    private MyBook book;
    /**
     * Pixel width of the background image after it is scaled to the screen height; the scroll
     * listener uses it as the far end of the background's scroll range.
     */
    private int widthSvBg;
    /**
     * Tap guard shared by the item click handler, the template query callback and onResume.
     */
    private boolean isClick;
    /**
     * Item view of the last T013 to T015 tap; deletDownload makes it clickable again.
     */
    private View clickView;
    private int width, heigth;
    private OnLineIntoActivity intoUtils;
    private lelCommonRequest request;
    private DownloadCommon common;
    private String decZipToFile;
    /**
     * Set to "ResourceB" plus the lesson code, so code "A1" gives "ResourceBA1"; it is passed to
     * the adapter, the open helper and each template result.
     */
    private String keyPath;

    private ResourceBAdapter adapter;
    /**
     * Children of the first unit returned by the server; click positions are looked up in this
     * list, so it must match the adapter's data.
     */
    private List<NewBookFunOLChildList> olChilds;
    private BookIntoLimit limit;


    @Override
    public int onBindLayout() {
        return R.layout.activity_resource_base;
    }

    @Override
    public boolean addLottieLoading() {
        return true;
    }

    @Override
    public void initView() {
        // Keeps the display awake for as long as this window is showing.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        context = this;
        ivResourcebaseBg = (ImageView) findViewById(R.id.ivResourcebaseBg);
        resourcebaseSvBg = (HorizontalScrollView) findViewById(R.id.resourcebaseSvBg);
        rvResourcebaseList = (RecyclerView) findViewById(R.id.rvResourcebaseList);
        resourcebaseContent = (ObservableScrollView) findViewById(R.id.resourcebaseContent);
        ivResourcebaseBack = (ImageView) findViewById(R.id.ivResourcebaseBack);
        tvResourcebaseName = (TextView) findViewById(R.id.tvResourcebaseName);
        // These ids come from the common module's R class, not this module's.
        downProgressBar = (ProgressBar) findViewById(com.cyvalia.common.R.id.downProgressBar);
        tvProgress = (TextView) findViewById(com.cyvalia.common.R.id.tvProgress);
        ivCloseDown = (ImageView) findViewById(com.cyvalia.common.R.id.ivCloseDown);
        rlProgressAll = (RelativeLayout) findViewById(com.cyvalia.common.R.id.rlProgressAll);
        // Listeners go on views found above, so this call must stay after the findViewById calls.
        setListener();
    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        out = (OsLessonOut) intent.getSerializableExtra("ResourceBaseData");
        // A missing extra, a missing book or an empty code shows an error toast and closes the
        // screen, and the return stops the null data being used below.
        if (out == null || out.getBook() == null || TextUtils.isEmpty(out.getCode())) {
            ToastLepUtils.showShort(context, getString(com.cyvalia.common.R.string.msg_data_error));
            finish();
            return;
        }
        book = out.getBook();
        // initScreen reads book's theme type, so book has to be assigned before this call.
        initScreen();
        // Chinese locales use the main name, and the Ft locale uses the Ft name but falls back to
        // the English name when it is empty; all other locales use the English name.
        if (AreaUtilKt.languageZh(context)) {
            tvResourcebaseName.setText(book.getBookName());
        } else if (AreaUtilKt.languageFt(context)) {
            if (TextUtils.isEmpty(book.getBookNameFt())) {
                tvResourcebaseName.setText(book.getBookNameEn());
            } else {
                tvResourcebaseName.setText(book.getBookNameFt());
            }
        } else {
            tvResourcebaseName.setText(book.getBookNameEn());
        }
        intoUtils = new OnLineIntoActivity(context);
        keyPath = "ResourceB" + out.getCode();
        decZipToFile = lelConsts.BOOKDOWNLOAD_PATH + "LELstudentUnit";
        request = lelCommonRequest.getInstance();
        // Called last because setAdapter, which runs on success, needs keyPath and out.
        getResourceBaseLessons();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears the tap guard when the screen returns to the foreground, so a route that left it
        // set cannot block taps for good.
        isClick = false;
    }

    private void setListener() {
        ivResourcebaseBack.setOnClickListener(v -> {
            deletDownload();
            finish();
        });
        // Parallax scroll: with a screen width of 1080, a background width of 3000 and content
        // 2000px wider than the view, scrollX 1000 gives (3000 - 1080) * 0.5 = 960, so the
        // background scrolls to 960.
        resourcebaseContent.setScrollViewListener((scrollView, x, y, oldx, oldy) -> {
            // scroll the background in proportion to the content's scroll position
            View child = scrollView.getChildAt(0);
            int rz = child.getMeasuredWidth() - scrollView.getWidth();
            // The background only moves when the content is more than 500px wider than the view,
            // which also keeps rz from being zero in the division.
            if (rz > 500) {
                float i = (widthSvBg - width) * ((float) scrollView.getScrollX() / rz);
                resourcebaseSvBg.scrollTo((int) i, 0);
            }
        });
        // Cancels the current download but stays on this screen.
        ivCloseDown.setOnClickListener(v -> deletDownload());
    }

    private void getResourceBaseLessons() {
        try {
            showLoading();
            // The base parameters come from OuterParametersToken, and the request fields go in a
            // nested "data" object.
            JSONObject params = StringTUtils.OuterParametersToken(context);
            JSONObject jData = new JSONObject();
            SharedPreferences preferences = context.getSharedPreferences("StudentUser", Context.MODE_PRIVATE);
            String studentToken = preferences.getString("studentToken_v2", "");
            // A stored token is 3DES-encoded before sending, while a missing token is sent as the
            // empty default.
            if (!TextUtils.isEmpty(studentToken)) {
                studentToken = Des3Util.encode(studentToken);
            }
            jData.put("token", studentToken);
            jData.put("pcode", out.getCode());
            params.put("data", jData);
            request.upLoadData(params.toString(), lelConsts.GET_RESOURCEBASE, "", new lelCommonRequestCallback<NewBookFunOnLine>() {
                @Override
                public void onRequsetResultUI() {
                    // Hides the loading overlay that was shown before the request.
                    hideLoading();
                }

                @Override
                public void onSuccess(NewBookFunOnLine newBookFunOnLine) throws JSONException {
                    // A null result is ignored with no message, so the list stays empty.
                    if (newBookFunOnLine == null) {
                        return;
                    }
                    List<NewBookFunOLChild> unitList = newBookFunOnLine.getUnitList();
                    if (unitList == null || unitList.size() == 0) {
                        ToastLepUtils.showShort(context, getString(com.cyvalia.common.R.string.msg_data_error));
                        return;
                    }
                    // Only the first unit is used; its children become the whole list.
                    NewBookFunOLChild newBookFunOLChild = unitList.get(0);
                    if (newBookFunOLChild == null) {
                        return;
                    }
                    olChilds=newBookFunOLChild.getChildsList();
                    if(olChilds==null){
                        ToastLepUtils.showShort(context, getString(com.cyvalia.common.R.string.msg_data_error));
                        return;
                    }
                    setAdapter();
                }

                @Override
                public void onFailures(Exception e) {
                    StringTUtils.requestBackLogShow(context, "请求超时");
                }

                @Override
                public void onError(String data) {
                    StringTUtils.requestBackLogShow(context, data);
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setAdapter() {
        // The first call builds the adapter, layout manager, spacing and click handler once; later
        // calls only replace the data.
        if (adapter == null) {
            adapter = new ResourceBAdapter(R.layout.newbookfunchlid_item, olChilds, context, keyPath);
            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            rvResourcebaseList.setLayoutManager(layoutManager);
            rvResourcebaseList.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                    super.getItemOffsets(outRect, view, parent, state);
                    // Every item except the first gets a dp_38 left offset, so the space falls
                    // between cards and not before the first one.
                    if (parent.getChildPosition(view) != 0) {
                        outRect.left = (int) context.getResources().getDimension(com.cyvalia.common.R.dimen.dp_38);

                    }
                }
            });
            rvResourcebaseList.setAdapter(adapter);
            adapter.setOnItemChildClickListener((baseQuickAdapter, itemView, position) -> {
                // Taps that arrive while an earlier tap is still being handled are dropped.
                if (isClick) {
                    return;
                }
                NewBookFunOLChildList list = olChilds.get(position);
                if(list==null){
                    return;
                }
                isClick = true;
                // A tap on the lock overlay of an item whose free value is 0 runs the book limit
                // check, using one BookIntoLimit created on first need and then reused.
                if (itemView.getId() == R.id.rlNewBFChildItemLock) {//判断是否锁住
                    if (list.getFree() == 0) {//说明已经锁住
                        if (limit == null) {
                            limit = new BookIntoLimit(context);
                        }
                        limit.CheckBookLimit(out.getBook());
                    }
                } else {
                    // These three template codes are opened straight away with the unzip
                    // directory, keyPath and the item's views; all other codes need a template
                    // query first.
                    if (list.getTemplateCode().equals("T013")
                            || list.getTemplateCode().equals("T014")
                            || list.getTemplateCode().equals("T015")) {
                        clickView = itemView;
                        // Gets the item's no-download container at this position from the adapter,
                        // for the open helper to use.
                        RelativeLayout rlParentView = (RelativeLayout) adapter.getViewByPosition(rvResourcebaseList, position, R.id.rlNewBFChildItemNoDown);
                        if(list.getTemplateCode().equals("T025")
                        ||  list.getTemplateCode().equals("T026")){
                            intoUtils.setDownloadUI(downProgressBar, tvProgress, rlProgressAll);
                        }
                        intoUtils.IntoActivityByBookFunOLCode(decZipToFile, list, keyPath, rlParentView, clickView, out.getBook(), out.getCode());
                        // The direct route clears the guard at once, unlike the query route, which
                        // clears it when its request reports back.
                        isClick = false;
                    } else {
                        GetModuleTypeChildNewInfo(list);
                    }
                }
            });
        } else {
            adapter.setNewData(olChilds);
        }
    }

    /**
     * Sends the module code and book id, fills the returned template with this screen's context,
     * then opens it through the same helper.
     */
    private void GetModuleTypeChildNewInfo(NewBookFunOLChildList childItem) {//访问自学的单元的具体信息
        try {
            showLoading();
            JSONObject params = StringTUtils.OuterParametersToken(context);
            JSONObject jData = new JSONObject();
            jData.put("moduleCode", childItem.getModuleCode());
            // The book id is sent as a Long number, not as text.
            jData.put("bookId", Long.valueOf(out.getBook().getBookId()));
            params.put("data", jData);
            request.upLoadData(params.toString(), lelConsts.GET_QUERYDATA, "templateOut", new lelCommonRequestCallback<QueryTemplateOut>() {
                @Override
                public void onRequsetResultUI() {
                    // Clears the tap guard together with the loading overlay, so the next tap is
                    // taken once this request has reported back.
                    isClick = false;
                    hideLoading();
                }

                @Override
                public void onSuccess(QueryTemplateOut templateOut) throws JSONException {
                    if (templateOut == null) {
                        ToastLepUtils.showShort(context, getString(com.cyvalia.common.R.string.msg_data_error));
                        return;
                    }
                    templateOut.setKeyPath(keyPath);
                    templateOut.setModuleCode(childItem.getModuleCode());
                    // When the server sends no module id, the module code is used in its place.
                    if (TextUtils.isEmpty(templateOut.getModuleId())) {
                        templateOut.setModuleId(childItem.getModuleCode());
                    }
                    templateOut.setBook(out.getBook());
                    templateOut.setStaus(-1);
                    try {// id may not be numeric
                        // For example an id of "12" gives unit id 12, while "u12" fails to parse
                        // and gives 0.
                        templateOut.setUnitId(Integer.valueOf(childItem.getId()));
                    } catch (Exception e) {
                        templateOut.setUnitId(0);
                    }

                    // Uses the Chinese name in Chinese locales and the English name everywhere
                    // else; unlike the screen title, the Ft name is not used here.
                    templateOut.setQueryTempTitle(AreaUtilKt.languageZh(context) ? childItem.getCnName() : childItem.getEnName());
                    // The open helper gets the progress overlay views so it can show download
                    // progress for this template.
                    intoUtils.setDownloadUI(downProgressBar, tvProgress, rlProgressAll);
                    intoUtils.IntoActivityByTemplateCode(templateOut, typ -> {});
                }

                @Override
                public void onFailures(Exception e) {
                    StringTUtils.requestBackLogShow(context, "请求超时");
                }

                @Override
                public void onError(String data) {
                    StringTUtils.requestBackLogShow(context, data);
                }

            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void initScreen() {
        // Theme type 60 swaps in the common module's background; every other theme uses this
        // module's default image.
        int bgR = R.mipmap.book_main_function4;
        if (book.getThemType() == 60) {
            bgR = com.cyvalia.common.R.drawable.bigenglish_bg;
        }
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);// 屏幕宽（像素，如：480px）屏幕高（像素，如：800px）
        width = metrics.widthPixels;
        heigth = metrics.heightPixels;

        BitmapFactory.Options options = new BitmapFactory.Options();
        // Reads only the image's width and height into options, without decoding its pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(), bgR, options);
        float mWidth = options.outWidth;
        float mHeight = options.outHeight;
        float ratio = mWidth / mHeight;
        ViewGroup.LayoutParams params = ivResourcebaseBg.getLayoutParams();
        // Scales the image to the screen height and keeps its aspect ratio: a 2000x1000 image on a
        // screen 1080 high gets 2160 x 1080.
        params.width = (int) (heigth * ratio);
        params.height = heigth;
        ivResourcebaseBg.setImageResource(bgR);
        ivResourcebaseBg.setLayoutParams(params);
        widthSvBg = (int) (heigth * ratio);
    }

    /**
     * bookLine下载进度
     *
     * @param progress
     */
    public void setDownProgress(int progress) {
        // The overlay shows the reversed value, so progress 30 displays 70% and progress 0
        // displays 100%.
        rlProgressAll.setVisibility(View.VISIBLE);
        downProgressBar.setProgress(100 - progress);
        tvProgress.setText((100 - progress) + "%");
    }

    /**
     * 下载状态变换
     *
     * @param isDown
     */
    public void playOrCancleDialog(boolean isDown) {
        // True shows the progress overlay and false removes it from the layout.
        if (isDown) {
            rlProgressAll.setVisibility(View.VISIBLE);
        } else {
            rlProgressAll.setVisibility(View.GONE);
        }
    }

    /**
     * 取消下载狂
     */
    public void deletDownload() {
        // Does nothing when no download object is held; otherwise it re-enables the tapped item,
        // cancels the task and resets the overlay, and nulling common makes any later call do
        // nothing.
        if (common != null) {
            clickView.setClickable(true);
            common.CancaleTask();
            playOrCancleDialog(false);
            setDownProgress(0);
            common = null;
        }
    }

    @Override
    public void onBackPressed() {
        // Runs the normal back handling and then cancels any download in progress.
        super.onBackPressed();
        deletDownload();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a download still held when the activity is destroyed.
        if (common != null) {
            deletDownload();
        }
    }
}
