/*
 * Shows the modules of one unit of a book as a horizontal list over a background that pans with
 * the content, and opens a module when it is tapped. initData reads the unit and book from the
 * intent and then builds the list in setAdapter. A tap is sent down one of three paths by module
 * type. Types 1, 2, 5 and 6 request the module's item list and route to a lesson screen through
 * ARouter. Types 3 and 4 open an unpacked zip, or offer to download it while a progress overlay is
 * shown. Every other type queries a template and passes it to OnLineIntoActivity. The book is
 * shared by all three paths, and most of them stop early when it is null.
 */
package com.cyvalia.lesson.activity.opw;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.cyvalia.api.entity.book.MyBook;
import com.cyvalia.api.entity.book.NewBFChildInfo;
import com.cyvalia.api.entity.book.ReadDetailData;
import com.cyvalia.api.entity.lesson.LessonIntoData;
import com.cyvalia.api.entity.online.QueryTemplateOut;
import com.cyvalia.api.entity.online.TemplateOutList;
import com.cyvalia.api.entity.unit.UnitModules;
import com.cyvalia.api.entity.unit.UnitModulesChild;
import com.cyvalia.api.http.RxAdapter;
import com.cyvalia.common.activity.OnLineIntoActivity;
import com.cyvalia.common.constant.ARouterCommonKt;
import com.cyvalia.common.dialog.CommomDialogText;
import com.cyvalia.common.dialog.VerificationDialogKt;
import com.cyvalia.common.kt.APIktKt;
import com.cyvalia.common.lepRequest.common.lelConsts;
import com.cyvalia.common.lepRequest.request.lelCommonRequest;
import com.cyvalia.common.lepRequest.request.lelCommonRequestCallback;
import com.cyvalia.common.mvp.BaseActivity;
import com.cyvalia.common.util.StringTUtils;
import com.cyvalia.common.util.ToastLepUtils;
import com.cyvalia.common.util.book.BookIntoLimit;
import com.cyvalia.common.util.downutil.DownloadCommon;
import com.cyvalia.common.view.scrollview.ObservableScrollView;
import com.cyvalia.lesson.R;
import com.cyvalia.lesson.adapter.opw.OpwChildAdapter;

import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.List;

import me.jessyan.autosize.AutoSizeCompat;

import org.json.JSONException;

/**
 * Fields are filled in three places: views in initView, intent data plus the request helper and
 * unzip root in initData, and intoUtils, commonDownload and limit only when they are first needed.
 */
public class OpwChildActivity extends BaseActivity {

    ImageView ivOpwChildBg;
    ImageView ivOpwChildBoll;
    HorizontalScrollView OpwChildSvBg;
    RecyclerView rvOpwChildBookList;
    ObservableScrollView obsOpwChildContent;
    ImageView ivOpwChildBookBack;
    TextView tvOpwChildBookName;
    ImageView ivOpwChildBookLog;

    private Context context;
    private OpwChildAdapter childAdapter;
    private ObjectAnimator mDiskAnimator;//旋转动画
    /**
     * heigth and width hold the screen size in pixels and widthSvBg holds the scaled background
     * width. setMoveScrollView sets all three, and only when a book was passed, so without a book
     * they stay zero.
     */
    private int heigth;

    private int width;//屏幕宽度
    private int widthSvBg;//背景图宽度

    private UnitModules unitModule;
    private List<UnitModulesChild> modules;
    private MyBook book;
    /**
     * The item view from the last type 3 or 4 tap. The download callbacks make it unclickable
     * while a download runs and clickable again when it ends or fails.
     */
    private View clickView;
    private lelCommonRequest commonRequest;
    /**
     * Created on the first template query and reused afterwards, and the same download views are
     * passed to it before each launch.
     */
    private OnLineIntoActivity intoUtils;

    @Override
    public int onBindLayout() {
        return R.layout.activity_opw_child;
    }

    @Override
    public void initView() {
        context = this;
        ivOpwChildBg = (ImageView) this.findViewById(R.id.ivOpwChildBg);
        ivOpwChildBoll = (ImageView) this.findViewById(R.id.ivOpwChildBoll);
        OpwChildSvBg = (HorizontalScrollView) this.findViewById(R.id.OpwChildSvBg);
        rvOpwChildBookList = (RecyclerView) this.findViewById(R.id.rvOpwChildBookList);
        obsOpwChildContent =(ObservableScrollView) this.findViewById(R.id.obsOpwChildContent);
        ivOpwChildBookBack = (ImageView) this.findViewById(R.id.ivOpwChildBookBack);
        tvOpwChildBookName = (TextView) this.findViewById(R.id.tvOpwChildBookName);
        ivOpwChildBookLog = (ImageView) this.findViewById(R.id.ivOpwChildBookLog);
        // These progress views use the common module's ids, except rlProgress, which uses this
        // module's R. setDownProgress and playOrCancleDialog drive downProgressBar, tvProgress and
        // rlProgressAll during zip downloads.
        ivCloseDown = this.findViewById(com.cyvalia.common.R.id.ivCloseDown);
        rlProgressAll = this.findViewById(com.cyvalia.common.R.id.rlProgressAll);
        downProgressBar = this.findViewById(com.cyvalia.common.R.id.downProgressBar);
        rlProgress = this.findViewById(R.id.rlProgress);
        tvProgress = this.findViewById(com.cyvalia.common.R.id.tvProgress);
        ivOpwChildBookBack.setOnClickListener(v->{
            finish();
        });
    }

    @Override
    public void initData() {
        // Both extras are Serializable. If the unit is missing, setup stops here: no adapter is
        // built, so no tap can reach the request or download paths.
        unitModule = (UnitModules) this.getIntent().getSerializableExtra("OpwChildData");
        book = (MyBook) this.getIntent().getSerializableExtra("OpwChildDataBook");
        if (unitModule==null)return;
        // Without a book there is no panning background and no spinning decoration. The template
        // and zip paths also return at once when book is null.
        if (book!=null){
            setMoveScrollView();
        }
        modules = unitModule.getModules();
        // A null module list shows an error toast and stops before commonRequest and decZipToFile
        // are set. That is harmless because the adapter that leads to them is never built.
        if (modules==null){
            ToastLepUtils.showShort(context, getString(com.cyvalia.common.R.string.msg_get_data_error));
            return;
        }
        commonRequest = lelCommonRequest.getInstance();
        if (book!=null)Glide.with(context).load(book.getPublisherUrl()).diskCacheStrategy(DiskCacheStrategy.ALL).into(ivOpwChildBookLog);
        tvOpwChildBookName.setText(""+unitModule.getFirstTitle());
        setAdapter();
        // This is the root folder for unpacked zips, ending in LELstudentUnit. clickCheckListener
        // switches that last folder name to LELstudentPic and back, depending on the module type.
        decZipToFile = lelConsts.BOOKDOWNLOAD_PATH+"LELstudentUnit";
    }

    /**
     * The first call builds the horizontal list and attaches both click listeners. Later calls
     * only swap the data through setNewData, so the listeners are not registered twice.
     */
    private void setAdapter() {
        if (childAdapter==null){
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
            linearLayoutManager.setOrientation(OrientationHelper.HORIZONTAL);
            rvOpwChildBookList.setLayoutManager(linearLayoutManager);
            linearLayoutManager.setAutoMeasureEnabled(true);
            // A fixed size and no nested scrolling keep the list from resizing itself on data
            // changes or taking part in nested scrolls with its parents.
            rvOpwChildBookList.setHasFixedSize(true);
            rvOpwChildBookList.setNestedScrollingEnabled(false);
            childAdapter = new OpwChildAdapter(R.layout.opwchild_item,modules,context,book);
            rvOpwChildBookList.setAdapter(childAdapter);
            childAdapter.setOnItemClickListener((adapter, view, position) -> {
                UnitModulesChild childItem = modules.get(position);
                if (childItem==null)return;
                // isClick is raised while the dispatch below runs and lowered once the listener
                // returns. The requests and dialogs the dispatch starts finish later, on their own
                // callbacks.
                if (isClick){
                    return;
                }else{
                    isClick = true;
                }
                // Types 1, 2, 5 and 6 fetch the module's item list from the server. Types 3 and 4
                // are zip content handled on the device. Any other type, for example 7, goes to
                // the template query in GetModuleTypeChildNewInfo.
                if (childItem.getModuleTypeId()==1||
                    childItem.getModuleTypeId()==2||
                    childItem.getModuleTypeId()==5||
                    childItem.getModuleTypeId()==6) {
                    GetModuleTypeChildInfo(childItem);
                }else {
                    if (childItem.getModuleTypeId() != 3
                        && childItem.getModuleTypeId() != 4){
                        GetModuleTypeChildNewInfo(childItem,position,childAdapter);
                    }else {
                        // clickView is recorded only on this branch, because only the zip download
                        // callbacks use it.
                        clickView = view;
                        clickCheckListener(childItem, rvOpwChildBookList, position,childAdapter);
                    }
                }
                isClick = false;
            });
            childAdapter.setOnItemChildClickListener((adapter, view, position) -> {
                // An item-child tap on a module whose free flag is 0 runs the book limit check.
                // The BookIntoLimit helper is created once and kept in limit.
                if (modules.get(position).getFree()==0){
                    if (limit==null)limit = new BookIntoLimit(context);
                    limit.CheckBookLimit(book);
                }
            });
        }else {
            childAdapter.setNewData(modules);
        }
    }

    /**
     * Builds the request from the token parameters of StringTUtils.OuterParametersToken plus a
     * data object of the lesson module code and book id. It posts this to GET_QUERYDATA under the
     * key "templateOut", fills in the returned QueryTemplateOut from the tapped item and the book,
     * and hands it to OnLineIntoActivity. A JSONException while building the body is only printed,
     * and no request is sent.
     */
    private void GetModuleTypeChildNewInfo(UnitModulesChild childItem,int potions,OpwChildAdapter adapter) {
        if (book==null)return;
        try {
            JSONObject outherJson = StringTUtils.OuterParametersToken(context);
            JSONObject data = new JSONObject();
            data.put("moduleCode",childItem.getLessonModuleCode());
            data.put("bookId",book.getBookId());
            outherJson.put("data",data);
            // The loading indicator shown here is hidden in onRequsetResultUI, not in onSuccess or
            // onError.
            showLoading();
            commonRequest.upLoadData(outherJson.toString(), lelConsts.GET_QUERYDATA, "templateOut",new lelCommonRequestCallback<QueryTemplateOut>() {
                @Override
                public void onSuccess(QueryTemplateOut queryDataOut) throws JSONException {
                    if (queryDataOut==null){
                        ToastLepUtils.showShort(context, getString(com.cyvalia.common.R.string.msg_get_data_error));
                        return;
                    }
                    // The key path is the book name, with spaces, commas, colons and exclamation
                    // marks removed, then "_" and the lesson module code. For example "Fun
                    // English: Book 1!" with code "M01" gives "FunEnglishBook1_M01". An empty name
                    // keeps "Default".
                    String moduleCode="Default";
                    String bookName = book.getBookName();
                    bookName = bookName.replaceAll(" ","");
                    bookName = bookName.replaceAll(",","");
                    bookName = bookName.replaceAll(":","");
                    bookName = bookName.replaceAll("!","");
                    if (!TextUtils.isEmpty(bookName)){
                        moduleCode =bookName +"_"+ childItem.getLessonModuleCode();
                        // This reads the template code returned by the server, before
                        // setTemplateCode below replaces it with the tapped item's code. For T030
                        // the key path is the lesson module code alone.
                        if (queryDataOut.getTemplateCode().equals("T030"))moduleCode = childItem.getLessonModuleCode();
                    }
                    queryDataOut.setKeyPath(moduleCode);
                    queryDataOut.setStaus(-1);
                    // The lesson module code is preferred, and the plain module code is used only
                    // when the lesson code is empty.
                    if (!TextUtils.isEmpty(childItem.getLessonModuleCode())){
                        queryDataOut.setModuleCode(childItem.getLessonModuleCode());
                    }else {
                        queryDataOut.setModuleCode(childItem.getModuleCode());
                    }
                    queryDataOut.setTemplateCode(childItem.getTemplateCode());
                    queryDataOut.setBoolI(book.getBookId());
                    queryDataOut.setBook(book);
                    queryDataOut.setVersion(childItem.getVersion());
                    queryDataOut.setUnitId(childItem.getUnitId());
                    queryDataOut.setQueryTempTitle(childItem.getCnName()+" "+childItem.getEnName());
                    queryDataOut.setCoverImg(childItem.getCoverUrlTwo());//图片为封面
                    queryDataOut.setFirstTitle(unitModule.getFirstTitle());
                    // This check sees the item's template code set just above. T025 and T026 end
                    // with an unsupported-model toast and no launch.
                    if (queryDataOut.getTemplateCode().equals("T025")||
                        queryDataOut.getTemplateCode().equals("T026")){
                        ToastLepUtils.showShort(context,context.getString(com.cyvalia.common.R.string.opw_child_model_unsupported));
                        return;
                    }
                    if (intoUtils==null)intoUtils=new OnLineIntoActivity(context);
                    intoUtils.setDownloadUI(downProgressBar,tvProgress,rlProgressAll);
                    // If opening a T030 template reports failure, the tapped item is handed back
                    // to the adapter at its position through setData.
                    intoUtils.IntoActivityByTemplateCode(queryDataOut, success -> {
                        if (!success&&queryDataOut.getTemplateCode().equals("T030")){
                            adapter.setData(potions,childItem);
                        }
                    });
                }
                @Override
                public void onError(String errorCode) {
                    StringTUtils.requestBackLogShow(context, errorCode);
                }

                @Override
                public void onRequsetResultUI() {
                    OpwChildActivity.this.hideLoading();
                }

                @Override
                public void onFailures(Exception e) {
                    // Any transport failure shows the same fixed timeout message, whatever the
                    // exception says.
                    StringTUtils.requestBackLogShow(context, "请求超时");
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /*******************************************************************************************
     ** Depict: 获取子modle列表
     ********************************************************************************************/
    public void GetModuleTypeChildInfo(UnitModulesChild childItem){
        // Fetches every item of the module in one page, pageNum 1 with pageCount 999, and wraps
        // the list in a QueryTemplateOut carrying the item's codes, titles, cover and the book. It
        // then opens the screen that matches the module type. A JSONException while building the
        // parameters is only printed, and the loading indicator stays shown.
        try {
            showLoading();
            org.json.JSONObject Params = new org.json.JSONObject();
            Params.put("moduleId",childItem.getModuleId());
            Params.put("pageCount",999);
            Params.put("pageNum",1);
            mCommonService.postGetModuleDetail(APIktKt.GetRequestBody(this, Params))
                .compose(RxAdapter.exceptionTransformer())
                .compose(RxAdapter.schedulersTransformer())
                .subscribe(new Observer<NewBFChildInfo>() {
                    @Override
                    public void onSubscribe(Disposable d) { }

                    @Override
                    public void onNext(NewBFChildInfo pageInfo) {
                        // A null page only ends the call. The loading indicator is still hidden
                        // later by onComplete or onError.
                        if (pageInfo==null)return;
                        List<TemplateOutList> data = pageInfo.getPageOut().getData();
                        if (data!=null){
                            QueryTemplateOut queryTemplateOut = new QueryTemplateOut();
                            queryTemplateOut.setList(data);
                            queryTemplateOut.setBook(book);
                            queryTemplateOut.setModuleCode(childItem.getModuleCode());
                            queryTemplateOut.setTemplateCode(childItem.getTemplateCode());
                            queryTemplateOut.setUnitId(childItem.getUnitId());
                            queryTemplateOut.setUnitName(childItem.getUnitName());
                            queryTemplateOut.setStaus(-1);
                            queryTemplateOut.setCoverImg(childItem.getCoverUrlTwo());//图片为封面
                            queryTemplateOut.setModuleId(String.valueOf(childItem.getModuleId()));
                            queryTemplateOut.setQueryTempTitle(childItem.getCnName()+" "+childItem.getEnName());
                            queryTemplateOut.setWordType(pageInfo.getPageOut().getWordType());
                            queryTemplateOut.setFirstTitle(unitModule.getFirstTitle());
                            // The route depends on the type id in the response, not on the tapped
                            // item's type. Type 1 goes to the ear-train screen, 2 to the video
                            // screen and 6 to the word screen. Type 5 goes to the lesson
                            // controller only when a book is present. Any other id opens nothing.
                            if (pageInfo.getModuleTypeId()==1){
                                //听力
                                ARouter.getInstance().build("/lesson/EarTrain3Activity")
                                    .withSerializable("moduleCode", queryTemplateOut)
                                    .navigation();
                            }else if (pageInfo.getModuleTypeId()==2){
                                //视频
                                ARouter.getInstance().build("/lesson/TeacherVideo3Activity")
                                    .withSerializable("moduleCode", queryTemplateOut)
                                    .navigation();
                            }else if (pageInfo.getModuleTypeId()==6){
                                //单词
                                ARouter.getInstance().build("/lesson/TeacherWord3Activity")
                                    .withSerializable("moduleCode", queryTemplateOut)
                                    .navigation();
                            }else if (pageInfo.getModuleTypeId()==5&&book!=null){
                                // Type 5 does not pass the QueryTemplateOut built above. It passes
                                // a LessonIntoData with intoTyple 2, the item's content id and
                                // codes, the book's name, logos and id, and question audio
                                // switched on.
                                LessonIntoData lessonIntoData = new LessonIntoData();
                                lessonIntoData.setIntoTyple(2);
                                lessonIntoData.setContentId(childItem.getContentId());
                                lessonIntoData.setBookName(book.getBookName());
                                lessonIntoData.setBookLogo(book.getPublisherUrl());
                                lessonIntoData.setBookLogos(book.getBookLogos());
                                lessonIntoData.setBookId(book.getBookId());
                                lessonIntoData.setModeCode(childItem.getModuleCode());
                                lessonIntoData.setTemplateCode(childItem.getTemplateCode());
                                lessonIntoData.setIsPlayQAAudio(true);
                                ARouter.getInstance().build("/lesson/LessonControllerActivity")
                                    .withSerializable("LESSONCONTROLLERDATA", lessonIntoData)
                                    .navigation();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Both onError and onComplete hide the loading indicator, because a stream
                        // ends through only one of them.
                        hideLoading();
                        StringTUtils.requestBackLogShow(context,e.getMessage());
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
     * Created on the first confirmed download and reused for later downloads.
     */
    private DownloadCommon commonDownload;
    private String decZipToFile;
    ProgressBar downProgressBar;
    RelativeLayout rlProgress,rlProgressAll;
    TextView tvProgress;
    ImageView ivCloseDown;
    /**
     * Works out where the item's zip would be unpacked and looks for that path among the folders
     * listed for the book. If the path is found, the type 3 reader or the type 4 picture screen
     * opens on it. Otherwise a dialog asks the user to confirm a download into that path. Returns
     * at once when there is no book.
     */
    private void clickCheckListener(UnitModulesChild childItem, RecyclerView rvNewBFClidList, int position, OpwChildAdapter testAdapter) {
        if (book==null)return;
        // The root is first reset to LELstudentUnit, then set to LELstudentPic only for module
        // type 12. For example a root ending in "LELstudentPic" becomes "LELstudentUnit" for a
        // type 3 item.
        decZipToFile = decZipToFile.replace("LELstudentPic","LELstudentUnit");
        // The content id joins the English name, the unit name, "&" and the version. For example
        // "Colors", "Unit1" and version 3 give "ColorsUnit1&3", so the full path is the root, then
        // the book name, then "ColorsUnit1&3".
        String conntenId =childItem.getEnName().toString()+childItem.getUnitName()+"&"+childItem.getVersion();//id
        if (childItem.getModuleTypeId()==12){
            decZipToFile = decZipToFile.replace("LELstudentUnit","LELstudentPic");
        }else {
            decZipToFile = decZipToFile.replace("LELstudentPic","LELstudentUnit");
        }
        String decZipToFileName = decZipToFile+"/"+book.getBookName()+"/"+conntenId;
        List<String> list = StringTUtils.fileFind(decZipToFile,book.getBookName());
        String zipUrl = childItem.getZipUrl();
        // An empty zip URL blocks the item even when its folder is already present, because this
        // check comes before the lookup.
        if (TextUtils.isEmpty(zipUrl)){
            ToastLepUtils.showShort(context,getString(com.cyvalia.common.R.string.msg_error_download_url));
            return;
        }
        // The screens opened here get the path relative to the root, that is the book name plus
        // the content id. The reader also gets a ReadDetailData with the book, the module and
        // template codes and the module id.
        if (list.contains(decZipToFileName)){
            if (childItem.getModuleTypeId()==3) {
                ReadDetailData data = new ReadDetailData();
                data.setBook(book);
                data.setModuleCode(childItem.getModuleCode());
                data.setTemplateCode(childItem.getTemplateCode());
                data.setModuleId(""+childItem.getModuleId());
                ARouter.getInstance().build("/lesson/ReadDeilFunActivity")
                    .withSerializable("ReadDetailData", data)
                    .withString("zipFileName",book.getBookName()+"/"+conntenId)
                    .navigation();
            }else if (childItem.getModuleTypeId()==4) {
                ARouter.getInstance().build("/book/PicDetailActivity")
                    .withString("zipFileName",book.getBookName()+"/"+conntenId)
                    .navigation();
            }
        }else {
            // The dialog is dismissed first, and only a positive answer starts DownLoadAndDecZip
            // into the computed folder.
            new CommomDialogText(context, com.cyvalia.common.R.style.Dialog_Fullscreen, getString(com.cyvalia.common.R.string.msg_confirm_to_download), (dialog, positiveOrNegetive) -> {
                            dialog.dismiss();
                            if (positiveOrNegetive){
                                if (commonDownload==null)commonDownload = new DownloadCommon();
                                commonDownload.DownLoadAndDecZip(decZipToFileName, zipUrl, new DownloadCommon.downloadCallback() {
                                    @Override
                                    public void onPrepPreExecute() {
                                        // Shows the overlay at 0%, because setDownProgress(100)
                                        // displays 100 - 100, and blocks further taps on the
                                        // clicked item.
                                        playOrCancleDialog(true);
                                        setDownProgress(100);
                                        clickView.setClickable(false);
                                    }

                                    @Override
                                    public void onProgressUpdate(int progress) {
                                        setDownProgress(progress);
                                    }

                                    @Override
                                    public void onProgressUpdateError() {
                                        // A failed download restores the item's clickability,
                                        // hides the overlay and shows an error toast.
                                        clickView.setClickable(true);
                                        playOrCancleDialog(false);
                                        setDownProgress(100);
                                        ToastLepUtils.showShort(context, getString(com.cyvalia.common.R.string.msg_error_download));
                                    }

                                    @Override
                                    public void onErrorMsg(String errorMsg) {

                                    }

                                    @Override
                                    public void onPostExecute() {
                                        // Completion only hides the overlay and re-enables the
                                        // item, without opening the content. A later tap takes the
                                        // already-present branch if fileFind then lists the
                                        // folder.
                                        playOrCancleDialog(false);
                                        setDownProgress(100);
                                        clickView.setClickable(true);
                                    }
                                });
                            }

                        }
            ).show();
        }
    }

    /**
     * Builds a confirm dialog with the message x. The callback dismisses it and then acts on
     * potions. When potions is 1 it opens the detail page for this book and closes this screen.
     * For any other value it runs startVerification with a callback that opens the scan-to-add
     * page.
     */
    private void ShowDiog(String x,int potions) {
        CommomDialogText diog = new CommomDialogText(context, com.cyvalia.common.R.style.dialog,x,
                (dialog, positiveOrNegetive) -> {
            dialog.dismiss();
                    if (potions==1){
                        ARouter.getInstance()
                            .build(ARouterCommonKt.startBookDetailActivity(this))
                            .withString("bookId", ""+book.getBookId())
                            .navigation();
                        finish();
                    }else {
                        VerificationDialogKt.startVerification(this, ()->{
                            ARouter.getInstance()
                                .build(ARouterCommonKt.startSweepAddActivity(this))
                                .navigation();
                        });
                    }
        });
        // The positive button reads "buy" when potions is 1 and "unlock" for any other value.
        if (potions==1)diog.setPositiveButton(getString(com.cyvalia.common.R.string.to_buy));
        else  diog.setPositiveButton(getString(com.cyvalia.common.R.string.to_unlock));
        diog.setNegativeButton(getString(com.cyvalia.common.R.string.cancel));
        diog.show();
    }

    /**
     * The value shown is 100 minus the value passed in. For example 30 shows a bar at 70 and the
     * text "70%", and 100 shows 0.
     */
    private  void setDownProgress(int progress) {
        downProgressBar.setProgress(100 - progress);
        tvProgress.setText(100 -progress + "%");
    }

    private void playOrCancleDialog(boolean isDownloading) {
        if (isDownloading) {
            rlProgressAll.setVisibility(View.VISIBLE);
        } else {
            rlProgressAll.setVisibility(View.GONE);
        }
    }

    /*******************************************************************************************
      ** Depict: 设置背景拖动
     ********************************************************************************************/
    private void setMoveScrollView() {
        // Sizes the background image to the screen height while keeping its aspect ratio. It then
        // links the background's horizontal scroll to the content's scroll, so both reach their
        // ends together. It also starts or hides the spinning decoration, depending on the book
        // theme.
        int  opw_websites = R.mipmap.opw_bg2;
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        width = dm.widthPixels;// 屏幕宽度
        heigth = dm.heightPixels;// 屏幕高度
        // With inJustDecodeBounds set, only the image's width and height are read and no pixel
        // data is loaded. This call goes through the getResources override below.
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(), opw_websites, opts);
        float ratio = ((float) opts.outWidth)
                / ((float) opts.outHeight);//图片宽高比

        ViewGroup.LayoutParams params = ivOpwChildBg.getLayoutParams();
        // For example, a 3000x1000 image has ratio 3. On a screen 1080 pixels tall it is laid out
        // 3240 wide and 1080 tall.
        params.width = (int) (heigth * ratio);
        params.height = heigth;
        ivOpwChildBg.setLayoutParams(params);
        ivOpwChildBg.setImageResource(opw_websites);
        widthSvBg = (int) (heigth * ratio);
        // The content's scroll fraction is applied to the background's extra width. For example,
        // with widthSvBg 3240 on a 2340-wide screen the range is 900. A content range of 1800
        // scrolled to 900 gives 0.5, so the background moves to 450.
        obsOpwChildContent.setScrollViewListener((scrollView, x, y, oldx, oldy) -> {
            int width = widthSvBg - OpwChildActivity.this.width;
            int childWidth = scrollView.getChildAt(0).getMeasuredWidth() - scrollView.getWidth();
            float per = ((float) scrollView.getScrollX()) / childWidth;
            float x1 = width * per;
            OpwChildSvBg.scrollTo((int) x1, 0);
        });

        // For theme type 55 the decoration is hidden. For every other theme it turns once every 15
        // seconds at a constant speed, without end.
        if (book.getThemType()!=55){
            mDiskAnimator = ObjectAnimator.ofFloat(ivOpwChildBoll, View.ROTATION, 0f, 360.0f);
            mDiskAnimator.setRepeatCount(ValueAnimator.INFINITE);
            mDiskAnimator.setDuration(15000);
            mDiskAnimator.setInterpolator(new LinearInterpolator());
            mDiskAnimator.start();
        }else {
            ivOpwChildBoll.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resume only has an effect on a paused animator. The null check covers screens that never
        // created one, such as theme 55 or no book.
        if (mDiskAnimator==null)return;
        mDiskAnimator.resume();
    }
    @Override
    protected void onStop() {
        super.onStop();
        // The animator is paused while the screen is stopped and picked up again in onResume.
        if (mDiskAnimator!=null&&mDiskAnimator.isRunning()){
            mDiskAnimator.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 释放动画资源
        if (mDiskAnimator != null) {
            // Cancelling ends the endless repeat. Clearing the field makes the lifecycle checks
            // skip it afterwards.
            mDiskAnimator.cancel();
            mDiskAnimator = null;
        }
        // 清理适配器动画
        if (childAdapter != null) {
            // The adapter runs animators of its own, and they are stopped here along with the
            // screen's.
            childAdapter.cancelObjectAnimators();
        }
    }

    private BookIntoLimit limit;
    private boolean isClick;

    /************************************************************************************
     * Depict: 修改像素适配
     *********************************************************************************************/
    @Override
    public Resources getResources() {
        // The AutoSize density conversion runs only on the main thread. Calls from other threads
        // get the resources without it.
        Resources resources = super.getResources();
        if (android.os.Looper.myLooper() == android.os.Looper.getMainLooper()) {
            AutoSizeCompat.autoConvertDensity(resources, getSizeInDp(), isBaseOnWidth()); //如果没有自定义需求用这个方法
        }
        return resources;
    }
    @Override
    public float getSizeInDp() {
        // The design size in dp is 375. Because isBaseOnWidth returns false, AutoSize scales
        // against the screen height, not the width.
        return 375;
    }

    @Override
    public boolean isBaseOnWidth() {
        return false;
    }
}
