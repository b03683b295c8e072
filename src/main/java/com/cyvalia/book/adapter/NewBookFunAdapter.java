/*
 * Binds each UnitModules row of a book's unit list. It picks the frame, badge, title color and
 * title margin from the book's theme number, sizes the unit title, and fills a horizontal inner
 * list of UnitModulesChild entries through NewBFChildAdapter. Taps on those entries are routed by
 * module type to one of three paths: a module-detail request that opens a lesson screen, a
 * template query handed to OnLineIntoActivity, or a local zip check that opens downloaded reading
 * or picture-book content or offers to download it. The hosting BookFunNewActivity supplies
 * resources, the loading animation, the download dialog and the progress display. Download state
 * lives in shared fields (common, clickView, zipName, decZipToFile), and deletDownload reads them
 * to cancel the running transfer.
 */
package com.cyvalia.book.adapter;

import android.graphics.Color;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyvalia.api.RetrofitManager;
import com.cyvalia.api.entity.book.MyBook;
import com.cyvalia.api.entity.book.NewBFChildInfo;
import com.cyvalia.api.entity.book.NewBookFun;
import com.cyvalia.api.entity.book.ReadDetailData;
import com.cyvalia.api.entity.lesson.LessonIntoData;
import com.cyvalia.api.entity.online.QueryTemplateOut;
import com.cyvalia.api.entity.online.TemplateOutList;
import com.cyvalia.api.entity.studycenter.ApiPicBookOut;
import com.cyvalia.api.entity.unit.UnitModules;
import com.cyvalia.api.entity.unit.UnitModulesChild;
import com.cyvalia.api.http.RxAdapter;
import com.cyvalia.book.R;
import com.cyvalia.book.activity.BookFunNewActivity;
import com.cyvalia.common.activity.OnLineIntoActivity;
import com.cyvalia.common.constant.ARouterCommonKt;
import com.cyvalia.common.dialog.CommomDialogText;
import com.cyvalia.common.dialog.VerificationDialogKt;
import com.cyvalia.common.kt.APIktKt;
import com.cyvalia.common.lepRequest.common.lelConsts;
import com.cyvalia.common.lepRequest.request.lelCommonRequest;
import com.cyvalia.common.lepRequest.request.lelCommonRequestCallback;
import com.cyvalia.common.util.AreaUtilKt;
import com.cyvalia.common.util.StringTUtils;
import com.cyvalia.common.util.ToastLepUtils;
import com.cyvalia.common.util.book.BookIntoLimit;
import com.cyvalia.common.util.downutil.DownloadCommon;
import com.cyvalia.common.util.sp.SharedPrefUtils;

import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each list entry is one unit. The MyBook passed in sets the theme for all rows, and the
 * NewBookFun is read only by the buy branch of ShowDiog.
 */
public class NewBookFunAdapter extends BaseQuickAdapter<UnitModules, BaseViewHolder> {

    /**
     * Host activity, used as the Context for resources, dialogs and requests, and for its loading
     * animation, download dialog and progress calls.
     */
    private BookFunNewActivity context;
    /**
     * Book whose theme number, name and id drive styling, file paths, request bodies and the saved
     * scroll key.
     */
    private MyBook nbook;
    private NewBookFun fun;
    /**
     * Set only when a download is confirmed in clickCheckListener. deletDownload does nothing
     * while it is null and otherwise cancels the last transfer started.
     */
    private DownloadCommon common;
    /**
     * Path-adjusted archive name of the last entry passed to clickCheckListener, built there and
     * reused in the zipFileName extras.
     */
    private String zipName;
    /**
     * Set at the start of an inner-entry tap and cleared before that listener returns, so it spans
     * only the synchronous dispatch, not the request or download that the dispatch starts.
     */
    private boolean isClick;
    private OnLineIntoActivity intoUtils;
    /**
     * Created on the first child-view tap of an entry whose free value is 0, then reused.
     */
    private BookIntoLimit limit;
    /**
     * View of the last entry sent to clickCheckListener. It is disabled while a download runs, and
     * the picture-book branch reads it to choose follow versus read mode.
     */
    private View clickView;
    private lelCommonRequest commonRequest;
    /**
     * Extraction root, switched between the LELstudentUnit and LELstudentPic folders each time
     * clickCheckListener runs; it starts at the Unit folder.
     */
    private String decZipToFile;

    public NewBookFunAdapter(int layoutResId, @Nullable List<UnitModules> data, BookFunNewActivity bookFunNewActivity
            , MyBook myBook, NewBookFun newBookFun, OnLineIntoActivity myIntoActivity) {
        super(layoutResId, data);
        this.context = bookFunNewActivity;
        this.fun = newBookFun;
        this.nbook = myBook;
        this.intoUtils = myIntoActivity;
        // Shared request helper, used only by GetModuleTypeChildNewInfo.
        commonRequest = lelCommonRequest.getInstance();
        decZipToFile = lelConsts.BOOKDOWNLOAD_PATH + "LELstudentUnit";
    }

    @Override
    protected void convert(BaseViewHolder helper, final UnitModules item) {
        // Nothing on the holder is reset before this return, so a null row keeps whatever the
        // recycled holder last showed.
        if (item == null) {
            return;
        }

        // Every branch below ends in one setThemeShow call with a frame image, a unit badge image,
        // a title color and a top margin for the title; theme numbers with no branch fall to the
        // default at the end. Example: theme 26 matches the group with 24, so it gets the kuang_24
        // frame, the ffb806 badge, #ff6f06 text and a dp_9 margin.
        if (nbook.getThemType() == 1 || nbook.getThemType() == 63) {
            setThemeShow(helper, com.cyvalia.common.R.drawable.newbookfunitemkuang_yellow
                    , com.cyvalia.common.R.drawable.rectangle_sost_ffb806_25
                    , "#ff6f06"
                    , (int) context.getResources().getDimension(com.cyvalia.common.R.dimen.dp_9));
        } else if (nbook.getThemType() == 7) {
            setThemeShow(helper, R.mipmap.newbookfunotheritemkuangs
                    , R.mipmap.newbookfunotheritemunits
                    , "#713d28"
                    , 0);
        } else if (nbook.getThemType() == 9) {
            setThemeShow(helper, R.mipmap.newbookfunotheritemkuang
                    , R.mipmap.newbookfunotheritemunit
                    , "#723d95"
                    , (int) context.getResources().getDimension(com.cyvalia.common.R.dimen.dp_5));
        } else if (nbook.getThemType() == 10) {
            setThemeShow(helper, com.cyvalia.common.R.drawable.newbookfunitemkuang_yellow
                    , R.mipmap.newbookfunitemunitss
                    , "#ffffff"
                    , (int) context.getResources().getDimension(com.cyvalia.common.R.dimen.dp_4));
        } else if (nbook.getThemType() == 11) {
            setThemeShow(helper, com.cyvalia.common.R.drawable.newbookfunitemkuang_lightyellow
                    , R.mipmap.newbookfunitemunitsss
                    , "#ffffff"
                    , (int) context.getResources().getDimension(com.cyvalia.common.R.dimen.dp_6));
            // Theme 11 is the only branch that also shows the ivNewBookFunItemHuDie view; no
            // branch here sets it hidden again.
            helper.setVisible(R.id.ivNewBookFunItemHuDie, true);
        } else if (nbook.getThemType() == 16 || nbook.getThemType() == 17
                || nbook.getThemType() == 25 || nbook.getThemType() == 32) {
            setThemeShow(helper, com.cyvalia.common.R.drawable.newbookfunitemkuang_16
                    , R.mipmap.newbookfunitemunit16
                    , "#a27e4e"
                    , (int) context.getResources().getDimension(com.cyvalia.common.R.dimen.dp_3));
        } else if (nbook.getThemType() == 18) {
            setThemeShow(helper, R.mipmap.newbookfunitemkuang_18
                    , R.mipmap.newbookfunitemunit18
                    , "#a27e4e"
                    , (int) context.getResources().getDimension(com.cyvalia.common.R.dimen.dp_6));
        } else if (nbook.getThemType() == 19 || nbook.getThemType() == 20) {
            setThemeShow(helper, R.mipmap.newbookfunitemkuang_19
                    , R.mipmap.newbookfunitemunit19
                    , "#a27e4e"
                    , (int) context.getResources().getDimension(com.cyvalia.common.R.dimen.dp_2));
        } else if (nbook.getThemType() == 24 || nbook.getThemType() == 26
                || nbook.getThemType() == 27 || nbook.getThemType() == 28
                || nbook.getThemType() == 29 || nbook.getThemType() == 30
                || nbook.getThemType() == 31 || nbook.getThemType() == 52) {

            setThemeShow(helper, R.mipmap.newbookfunitemkuang_24
                    , com.cyvalia.common.R.drawable.rectangle_sost_ffb806_25
                    , "#ff6f06"
                    , (int) context.getResources().getDimension(com.cyvalia.common.R.dimen.dp_9));
        } else if (nbook.getThemType() == 33) {
            setThemeShow(helper, com.cyvalia.common.R.drawable.newbookfunitemkuang_yellow
                    , R.mipmap.newbookfunitemunit19
                    , "#713d28"
                    , (int) context.getResources().getDimension(com.cyvalia.common.R.dimen.dp_2));
        } else if (nbook.getThemType() == 34) {
            setThemeShow(helper, com.cyvalia.common.R.drawable.rectangle_st_3ab4e8_20
                    , R.mipmap.newbookfunitemunit34
                    , "#ffffff"
                    , (int) context.getResources().getDimension(com.cyvalia.common.R.dimen.dp_2));
        } else if (nbook.getThemType() == 42) {
            setThemeShow(helper, com.cyvalia.common.R.drawable.rectangle_st_84e7f9_20
                    , R.mipmap.newbookfunitemunit42
                    , "#a27e4e"
                    , (int) context.getResources().getDimension(com.cyvalia.common.R.dimen.dp_2));
        } else if (nbook.getThemType() == 43 || nbook.getThemType() == 44
                || nbook.getThemType() == 45 || nbook.getThemType() == 46
                || nbook.getThemType() == 47 || nbook.getThemType() == 48) {
            setThemeShow(helper, com.cyvalia.common.R.drawable.newbookfunitemkuang_lightyellow
                    , R.mipmap.newbookfunitemunit18
                    , "#ffffff"
                    , (int) context.getResources().getDimension(com.cyvalia.common.R.dimen.dp_6));
        } else if (nbook.getThemType() == 49 || nbook.getThemType() == 51
                || nbook.getThemType() == 58 || nbook.getThemType() == 74) {
            setThemeShow(helper, com.cyvalia.common.R.drawable.rectangle_st_ffd366_20
                    , com.cyvalia.common.R.drawable.rectangle_sost_ffd366_25
                    , "#525252"
                    , (int) context.getResources().getDimension(com.cyvalia.common.R.dimen.dp_9));
        } else if (nbook.getThemType() == 50) {
            setThemeShow(helper, com.cyvalia.common.R.drawable.rectangle_st_49a338_20
                    , com.cyvalia.common.R.drawable.rectangle_sost_49a338_25
                    , "#7caa1b"
                    , (int) context.getResources().getDimension(com.cyvalia.common.R.dimen.dp_9));
        } else if (nbook.getThemType() == 54) {
            setThemeShow(helper, com.cyvalia.common.R.drawable.newbookfunitemkuang_54
                    , com.cyvalia.common.R.drawable.rectangle_sost_f3eabd_25
                    , "#ff6f06"
                    , (int) context.getResources().getDimension(com.cyvalia.common.R.dimen.dp_9));
        } else if (nbook.getThemType() == 59) {
            setThemeShow(helper, com.cyvalia.common.R.drawable.rectangle_st_ffed53_25
                    , R.mipmap.newbookfunitemunit59
                    , "#ffffff"
                    , (int) context.getResources().getDimension(com.cyvalia.common.R.dimen.dp_6));
        } else if (nbook.getThemType() == 65) {
            setThemeShow(helper, com.cyvalia.common.R.drawable.rectangle_st_3ab4e8_20
                    , R.mipmap.unit65
                    , "#ffffff"
                    , (int) context.getResources().getDimension(com.cyvalia.common.R.dimen.dp_6));
        } else if (nbook.getThemType() == 66) {
            setThemeShow(helper, com.cyvalia.common.R.drawable.rectangle_st_e7bb63_20
                    , R.mipmap.unit66
                    , "#713d28"
                    , (int) context.getResources().getDimension(com.cyvalia.common.R.dimen.dp_3));
        } else if (nbook.getThemType() == 67) {
            setThemeShow(helper, R.mipmap.kuang67
                    , com.cyvalia.common.R.drawable.rectangle_sost_f8ca8c_25
                    , "#b87414"
                    , (int) context.getResources().getDimension(com.cyvalia.common.R.dimen.dp_9));
        } else if (nbook.getThemType() == 75) {
            setThemeShow(helper, com.cyvalia.common.R.drawable.rectangle_st_ffffff_20
                    , com.cyvalia.common.R.drawable.rectangle_sost_ffd366_25
                    , "#525252"
                    , (int) context.getResources().getDimension(com.cyvalia.common.R.dimen.dp_9));
        } else {
            // Default pink style for every theme number not listed above, 0 included.
            setThemeShow(helper, com.cyvalia.common.R.drawable.newbookfunitemkuang_pink
                    , R.mipmap.newbookfunitemunit
                    , "#ffffff"
                    , (int) context.getResources().getDimension(com.cyvalia.common.R.dimen.dp_4));
        }

        // An empty or null title clears the text, so a recycled row never keeps its previous unit
        // title.
        if (!TextUtils.isEmpty(item.getFirstTitle())) {
            // Theme 65 skips resizing and keeps whatever text size the view currently has.
            if (nbook.getThemType() != 65) {
                TextView tvUnit = helper.getView(R.id.tvNewBookFunItemUnit);
                // The layout's text size, in pixels, is cached once as a view tag. A recycled
                // holder can then restore it after a long title shrank it.
                if (tvUnit.getTag(R.id.tvNewBookFunItemUnit) == null)
                    tvUnit.setTag(R.id.tvNewBookFunItemUnit, tvUnit.getTextSize());
                // Titles over 9 characters drop to 12sp, and shorter ones go back to the cached
                // pixel size. Example: "Unit 12 My Family" has 17 characters and gets 12sp, while
                // "Unit 3" restores the original size.
                if (item.getFirstTitle().length() > 9)
                    tvUnit.setTextSize(12.0f);
                else
                    tvUnit.setTextSize(TypedValue.COMPLEX_UNIT_PX, (Float) tvUnit.getTag(R.id.tvNewBookFunItemUnit));
            }
            helper.setText(R.id.tvNewBookFunItemUnit, item.getFirstTitle());
        } else {
            helper.setText(R.id.tvNewBookFunItemUnit, "");
        }

        List<UnitModulesChild> modules = item.getModules();
        RecyclerView recyclerView = helper.getView(R.id.rvNewBookFunItem);
        // A row with no module list keeps its title but gets no inner items, click handling or
        // recorded width.
        if (modules == null) {
            recyclerView.setAdapter(null);
            return;
        }
        // A new child adapter is built on every bind. It holds this row's modules plus the book
        // name and theme for its own styling.
        NewBFChildAdapter adapter = new NewBFChildAdapter(R.layout.newbookfunchlid_item
                , modules, context, nbook.getBookName(), nbook.getThemType());
        LinearLayoutManager manager = new LinearLayoutManager(context);
        // Entries of one unit scroll sideways in a single line.
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(manager);
        // The holder's inner RecyclerView is reused across binds, so the spacing decoration is
        // added only the first time; adding it on each bind would stack the gaps.
        if (recyclerView.getItemDecorationCount() == 0) {
            recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                    super.getItemOffsets(outRect, view, parent, state);
                    // Every entry except the first gets a dp_38 left gap, so the row starts flush
                    // and later entries are evenly spaced.
                    if (parent.getChildPosition(view) != 0)
                        outRect.left = (int) context.getResources().getDimension(com.cyvalia.common.R.dimen.dp_38);
                }
            });
        }
        recyclerView.setAdapter(adapter);
        // A tap on a whole entry is routed by the child's module type. The three targets start
        // asynchronous work and return immediately.
        adapter.setOnItemClickListener((adapter1, view, position) -> {
            if (isClick) return;
            isClick = true;
            // position indexes the same list the child adapter was built from, so it maps directly
            // to the tapped module.
            UnitModulesChild childItem = modules.get(position);
            SharedPrefUtils utils = SharedPrefUtils.getInstance(mContext);
            // The row's position is saved under a key made of book id and theme, e.g. book 88 with
            // theme 26 gives "nbc_scroll_88_26". The screen can then return to this unit later.
            utils.putInt("nbc_scroll_" + nbook.getBookId() + "_" + nbook.getThemType(), helper.getLayoutPosition());
            // Types 1, 2, 5 and 6 need a module-detail request first, and 3 and 4 are zip-based
            // content. Every other type goes through the template query.
            if (childItem.getModuleTypeId() == 1 || childItem.getModuleTypeId() == 2
                    || childItem.getModuleTypeId() == 5 || childItem.getModuleTypeId() == 6) {
                GetModuleTypeChildInfo(childItem);
            } else if (childItem.getModuleTypeId() == 3 || childItem.getModuleTypeId() == 4) {
                // 泛读 绘本
                clickView = view;
                // clickView is stored before this call because the download callbacks and the
                // picture-book routing read it.
                clickCheckListener(childItem, recyclerView, position, adapter);
            } else {
                GetModuleTypeChildNewInfo(childItem, position, adapter);
            }
            isClick = false;
        });
        // Handles taps on views inside an entry. Only type 12 entries are opened from here; other
        // types just run the free check.
        adapter.setOnItemChildClickListener((adapter1, view, position) -> {
            UnitModulesChild childItem = modules.get(position);
            // A free value of 0 triggers the book limit check for any type. The type-12 routing
            // below is a separate step and does not use a result from it.
            if (childItem.getFree() == 0) {
                if (limit == null)
                    limit = new BookIntoLimit(context);
                limit.CheckBookLimit(nbook);
            }
            if (childItem.getModuleTypeId() == 12) {
                clickView = view;
                clickCheckListener(childItem, recyclerView, position, adapter);
            }
        });

        // The width is read in a posted runnable because getWidth returns 0 until the row has been
        // measured and laid out.
        helper.itemView.post(new Runnable() {
            @Override
            public void run() {
                // 布局完成后记录条目宽度
                int width = helper.itemView.getWidth();
                item.setItemWidth(width);
            }
        });
    }

    /**
     * 查询模块详情后跳转到对应的学习页面
     */
    public void GetModuleTypeChildInfo(UnitModulesChild childItem) {
        // The body is built before the animation starts, so a JSONException here leaves the
        // animation off and sends nothing.
        try {
            JSONObject object = new JSONObject();
            object.put("moduleId", childItem.getModuleId());
            // Requests page 1 with a page size of 999 for this module's detail.
            object.put("pageCount", 999);
            object.put("pageNum", 1);
            // The animation started here is stopped in onComplete or onError. A null result in
            // onNext leaves stopping it to onComplete.
            context.playOrCancleAninaton(true);
            RetrofitManager.getInstance().getCommonService().postGetModuleDetail(APIktKt.GetRequestBody(context, object))
                    .compose(RxAdapter.exceptionTransformer())
                    .compose(RxAdapter.schedulersTransformer())
                    .subscribe(new Observer<NewBFChildInfo>() {
                        // The Disposable is not kept, so this adapter cannot cancel the request
                        // once subscribed.
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onNext(NewBFChildInfo data) {
                            if (data == null) return;
                            // Only a non-null page list leads to a screen; otherwise nothing opens
                            // and only the animation is stopped.
                            List<TemplateOutList> list = data.getPageOut().getData();
                            if (list != null) {
                                QueryTemplateOut templateOut = new QueryTemplateOut();
                                templateOut.setList(list);
                                templateOut.setBook(nbook);
                                templateOut.setModuleCode(childItem.getModuleCode());
                                templateOut.setTemplateCode(childItem.getTemplateCode());
                                templateOut.setUnitId(childItem.getUnitId());
                                templateOut.setUnitName(childItem.getUnitName());
                                // Templates opened from this screen always get status -1, as in
                                // GetModuleTypeChildNewInfo.
                                templateOut.setStaus(-1);
                                templateOut.setCoverImg(childItem.getCoverUrlTwo());
                                templateOut.setModuleId(String.valueOf(childItem.getModuleId()));
                                templateOut.setWordType(data.getPageOut().getWordType());
                                // The title passed on is the Chinese name when the app language is
                                // Chinese, otherwise the English name.
                                templateOut.setQueryTempTitle(AreaUtilKt.languageZh(context)
                                        ? childItem.getCnName() : childItem.getEnName());
                                // The route follows the module type in the response, not the
                                // tapped child's: 1 opens EarTrain3Activity, 2
                                // TeacherVideo3Activity, 6 TeacherWord3Activity and 5
                                // LessonControllerActivity. Any other value opens nothing.
                                if (data.getModuleTypeId() == 1) {
                                    ARouter.getInstance().build("/lesson/EarTrain3Activity")
                                            .withSerializable("moduleCode", templateOut).navigation();
                                } else if (data.getModuleTypeId() == 2) {
                                    ARouter.getInstance().build("/lesson/TeacherVideo3Activity")
                                            .withSerializable("moduleCode", templateOut).navigation();
                                } else if (data.getModuleTypeId() == 6) {
                                    ARouter.getInstance().build("/lesson/TeacherWord3Activity")
                                            .withSerializable("moduleCode", templateOut).navigation();
                                } else if (data.getModuleTypeId() == 5) {
                                    // Type 5 does not use the fetched template list. It passes the
                                    // child's content id, module and template codes, the book's
                                    // name, logo URL and id, and entry type 2.
                                    LessonIntoData data1 = new LessonIntoData();
                                    data1.setIntoTyple(2);
                                    data1.setContentId(childItem.getContentId());
                                    data1.setBookName(nbook.getBookName());
                                    data1.setBookLogo(nbook.getPublisherUrl());
                                    data1.setBookId(nbook.getBookId());
                                    data1.setModeCode(childItem.getModuleCode());
                                    data1.setTemplateCode(childItem.getTemplateCode());
                                    ARouter.getInstance().build("/lesson/LessonControllerActivity")
                                            .withSerializable("LESSONCONTROLLERDATA", data1).navigation();
                                }
                            }
                        }

                        @Override
                        public void onComplete() {
                            context.playOrCancleAninaton(false);
                        }

                        @Override
                        public void onError(Throwable e) {
                            context.playOrCancleAninaton(false);
                            StringTUtils.requestBackLogShow(context, e.getMessage());
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 按课程模块编码查询模板并进入对应页面
     */
    private void GetModuleTypeChildNewInfo(UnitModulesChild childItem, int position, NewBFChildAdapter adapter) {
        try {
            // The header object from OuterParametersToken is the outer request, and the module
            // code and book id are nested under its data key.
            com.alibaba.fastjson.JSONObject head = StringTUtils.OuterParametersToken(context);
            com.alibaba.fastjson.JSONObject body = new com.alibaba.fastjson.JSONObject();
            body.put("moduleCode", childItem.getLessonModuleCode());
            body.put("bookId", Long.valueOf(nbook.getBookId()));
            head.put("data", body);
            context.playOrCancleAninaton(true);
            // The reply reaches the typed callback below as a QueryTemplateOut.
            commonRequest.upLoadData(head.toString(), lelConsts.GET_QUERYDATA, "templateOut"
                    , new lelCommonRequestCallback<QueryTemplateOut>() {
                        @Override
                        public void onRequsetResultUI() {
                            // The animation is stopped only here; the success, failure and error
                            // branches below do not stop it themselves.
                            context.playOrCancleAninaton(false);
                        }

                        @Override
                        public void onSuccess(QueryTemplateOut t) throws JSONException {
                            // A null result shows a data-error toast and opens nothing.
                            if (t == null) {
                                ToastLepUtils.showShort(context, context.getString(com.cyvalia.common.R.string.msg_data_error));
                            } else {
                                String bookNameL = StringTUtils.replaceBookNameLetter(nbook.getBookName());
                                // The key path defaults to "Default" when the adjusted book name
                                // is empty; otherwise it is bookName_moduleCode. Example: "BookA"
                                // with code "M01" gives "BookA_M01", but a T030 template gets just
                                // "M01".
                                String keyPath = "Default";
                                if (!TextUtils.isEmpty(bookNameL)) {
                                    keyPath = bookNameL + "_" + childItem.getLessonModuleCode();
                                    if (t.getTemplateCode().equals("T030")) {
                                        keyPath = childItem.getLessonModuleCode();
                                    }
                                }
                                t.setKeyPath(keyPath);
                                t.setModuleCode(childItem.getLessonModuleCode());
                                t.setStaus(-1);
                                // setBoolI receives the book id.
                                t.setBoolI(nbook.getBookId());
                                t.setBook(nbook);
                                t.setUnitName(childItem.getUnitName());
                                t.setUnitId(childItem.getUnitId());
                                t.setVersion(childItem.getVersion());
                                t.setQueryTempTitle(AreaUtilKt.languageZh(context) ? childItem.getCnName() : childItem.getEnName());
                                t.setCoverImg(childItem.getCoverUrlTwo());
                                // T025 and T026 templates are refused with an unsupported-model
                                // toast instead of being opened.
                                if (t.getTemplateCode().equals("T025") || t.getTemplateCode().equals("T026")) {
                                    ToastLepUtils.showShort(context, context.getString(com.cyvalia.common.R.string.opw_child_model_unsupported));
                                } else {
                                    // The callback reports whether the screen could be entered.
                                    // Only a failure for T030, T044, T036 or T050 passes the same
                                    // child object back through setData, so that entry redraws
                                    // from its current data.
                                    intoUtils.IntoActivityByTemplateCode(t, success -> {
                                        if (!success) {
                                            // 进入失败时刷新该条目
                                            if (t.getTemplateCode().equals("T030") ||
                                                    t.getTemplateCode().equals("T044") ||
                                                    t.getTemplateCode().equals("T036") ||
                                                    t.getTemplateCode().equals("T050")) {
                                                adapter.setData(position, childItem);
                                            }
                                        }
                                    });
                                }
                            }
                        }

                        @Override
                        public void onFailures(Exception e) {
                            // Transport failures show a fixed timeout message, while the error
                            // branch shows the text it receives.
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

    /**
     * 泛读 绘本 触发下载
     */
    private void clickCheckListener(UnitModulesChild childItem, RecyclerView
            recyclerView, int position, NewBFChildAdapter adapter) {
        // decZipToFile keeps the folder from the previous call, so it is reset to the Unit folder
        // first and then switched to the Pic folder for type 12. Example: after a type-12 tap the
        // field ends in LELstudentPic, and a following type-3 tap turns it back to LELstudentUnit.
        decZipToFile = decZipToFile.replace("LELstudentPic", "LELstudentUnit");
        // The archive name is English name + unit name + "&" + version. For example "Reading",
        // "Unit1" and version "2" give "ReadingUnit1&2" before replacePathLetter adjusts it for
        // file paths.
        zipName = childItem.getEnName() + childItem.getUnitName()
                + "&" + childItem.getVersion();
        zipName = StringTUtils.replacePathLetter(zipName);
        if (childItem.getModuleTypeId() == 12) {
            decZipToFile = decZipToFile.replace("LELstudentUnit", "LELstudentPic");
        } else {
            decZipToFile = decZipToFile.replace("LELstudentPic", "LELstudentUnit");
        }
        // fileName is the full extraction path, while the zipFileName extras below pass only the
        // part under the root, bookName/zipName.
        String fileName = decZipToFile + "/" + nbook.getBookName() + "/" + zipName;
        // The entry counts as downloaded only when fileFind's result for this book's folder
        // contains exactly fileName.
        List<String> listName = StringTUtils.fileFind(decZipToFile, nbook.getBookName());
        String zipPath = childItem.getZipUrl();
        // An empty zip URL ends in a toast, with no local check and no download.
        if (!TextUtils.isEmpty(childItem.getZipUrl())) {
            // The tapped entry's not-downloaded overlay is fetched through the child adapter, so
            // it can be hidden or shown as the download state changes.
            RelativeLayout layFllow = (RelativeLayout) adapter.getViewByPosition(recyclerView, position, R.id.rlNewBFChildItemNoDown);
            if (listName.contains(fileName)) {
                // Opening downloaded content hides the overlay if it still shows from an earlier
                // bind.
                if (layFllow.getVisibility() == View.VISIBLE)
                    layFllow.setVisibility(View.INVISIBLE);
                if (childItem.getModuleTypeId() == 3) { // 泛读
                    // Type 3 passes a ReadDetailData with the book, module and template codes and
                    // module id, along with the archive path.
                    ReadDetailData data = new ReadDetailData();
                    data.setBook(nbook);
                    data.setModuleCode(childItem.getModuleCode());
                    data.setTemplateCode(childItem.getTemplateCode());
                    data.setModuleId("" + childItem.getModuleId());
                    ARouter.getInstance().build("/lesson/ReadDeilFunActivity")
                            .withSerializable("ReadDetailData", data)
                            .withString("zipFileName", nbook.getBookName()
                                    + "/" + zipName)
                            .navigation();
                } else if (childItem.getModuleTypeId() == 4) {
                    // Type 4 opens the picture detail screen with only the archive path.
                    ARouter.getInstance().build("/book/PicDetailActivity")
                            .withString("zipFileName", nbook.getBookName()
                                    + "/" + zipName)
                            .navigation();
                } else if (childItem.getModuleTypeId() == 12) {
                    // Type 12 wraps the picture-book id, cover, a version of English name +
                    // version, and the book name in an ApiPicBookOut.
                    ApiPicBookOut pBook = new ApiPicBookOut();
                    pBook.setBid(childItem.getPicBookId());
                    pBook.setPicBookImgUrl(childItem.getCoverUrl());
                    pBook.setVersion(childItem.getEnName() + childItem.getVersion());
                    pBook.setPicBookName(nbook.getBookName());

                    // The tapped view picks the mode: the ivPicFllow view opens the follow screen
                    // with type "PONUN", and any other view opens the detail screen with type
                    // "READ".
                    if (clickView.getId() == R.id.ivPicFllow)
                        ARouter.getInstance().build("/lesson/PicGayFollowActivity")
                                .withSerializable("ApiPicBook", pBook)
                                .withString("zipFileName", nbook.getBookName()
                                        + "/" + zipName)
                                .withString("type", "PONUN")
                                .navigation();
                    else
                        ARouter.getInstance().build("/lesson/PicGayDetailActivity")
                                .withSerializable("ApiPicBook", pBook)
                                .withString("zipFileName", nbook.getBookName()
                                        + "/" + zipName)
                                .withString("type", "READ")
                                .navigation();
                }
            } else {
                // A missing archive asks for confirmation first; declining only closes the dialog.
                new CommomDialogText(context, com.cyvalia.common.R.style.Dialog_Fullscreen
                        , context.getString(com.cyvalia.common.R.string.msg_confirm_to_download)
                        , (dialog, confirm) -> {
                    dialog.dismiss();
                    if (confirm) {
                        // 下载此单元
                        common = new DownloadCommon();
                        // The new DownloadCommon goes into the common field so deletDownload can
                        // cancel it. The download goes from the zip URL to fileName.
                        common.DownLoadAndDecZip(fileName, zipPath, new DownloadCommon.downloadCallback() {
                            @Override
                            public void onPrepPreExecute() {
                                // While the download runs, the host's download dialog shows and
                                // the tapped view stays unclickable until the transfer ends, fails
                                // or is cancelled.
                                context.playOrCancleDialog(true);
                                context.setDownProgress(100);
                                // These callbacks read the clickView field when they run, so they
                                // act on the most recently tapped view.
                                clickView.setClickable(false);
                            }

                            @Override
                            public void onProgressUpdate(int progress) {
                                // 下载进度
                                context.setDownProgress(progress);
                            }

                            @Override
                            public void onProgressUpdateError() {
                                // On failure the overlay comes back and the view is clickable
                                // again, so the user can tap to retry.
                                if (layFllow.getVisibility() == View.INVISIBLE)
                                    layFllow.setVisibility(View.VISIBLE);
                                clickView.setClickable(true);
                                context.playOrCancleDialog(false);
                                context.setDownProgress(100);
                                ToastLepUtils.showShort(context, context.getString(com.cyvalia.common.R.string.msg_error_download));
                            }

                            @Override
                            public void onPostExecute() {
                                // Success only closes the dialog and hides the overlay. The
                                // content opens on a later tap, once fileFind lists the extracted
                                // path.
                                context.playOrCancleDialog(false);
                                context.setDownProgress(100);
                                clickView.setClickable(true);
                                if (layFllow.getVisibility() == View.VISIBLE)
                                    layFllow.setVisibility(View.INVISIBLE);
                            }

                            @Override
                            public void onErrorMsg(String errorMsg) {

                            }
                        });

                    }
                }).show();
            }
        } else {
            ToastLepUtils.showShort(context, context.getString(com.cyvalia.common.R.string.msg_error_download_url));
        }
    }

    /**
     * Status 1 offers to buy: it opens the book detail screen for fun's book and then closes the
     * host activity. Any other status offers to unlock: it runs startVerification and opens the
     * startSweepAddActivity route from its callback.
     */
    private void ShowDiog(String msg, final int status) {
        // 提示对话框
        CommomDialogText commomDialog = new CommomDialogText(context, com.cyvalia.common.R.style.dialog, msg
                , (dialog, confirm) -> {
            dialog.dismiss();
            if (confirm) {
                if (status == 1) {
                    // 跳转到课本详情页
                    ARouter.getInstance().build(ARouterCommonKt.startBookDetailActivity(context))
                            .withString("bookId", "" + fun.getBook().getBookId())
                            .navigation();
                    context.finish();
                } else {
                    // 验证后跳转到扫码添加页面
                    VerificationDialogKt.startVerification(context, () -> {
                        ARouter.getInstance().build(ARouterCommonKt.startSweepAddActivity(context)).navigation();
                    });
                }
            }
        });

        // The two statuses differ only in the positive button's text.
        if (status == 1) {
            commomDialog.setPositiveButton(context.getString(com.cyvalia.common.R.string.to_buy));
        } else {
            commomDialog.setPositiveButton(context.getString(com.cyvalia.common.R.string.to_unlock));
        }
        commomDialog.setNegativeButton(context.getString(com.cyvalia.common.R.string.cancel));
        commomDialog.show();
    }

    /**
     * 取消下载
     */
    public void deletDownload() {
        // Nothing happens before any download was confirmed. Afterwards it cancels the last
        // DownloadCommon and restores the tapped view, progress and dialog; common is not cleared,
        // so later calls repeat these steps on the same task.
        if (common != null) {
            clickView.setClickable(true);
            common.CancaleTask();
            context.setDownProgress(100);
            context.playOrCancleDialog(false);
        }
    }

    /**
     * Sets the frame and badge images, parses the color string with Color.parseColor (every caller
     * passes a #rrggbb literal), and writes the top margin into the title's existing
     * RelativeLayout params object.
     */
    private void setThemeShow(BaseViewHolder helper, int back, int logo, String color, int top) {
        TextView tvNewBookFunItemUnit = helper.getView(R.id.tvNewBookFunItemUnit);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tvNewBookFunItemUnit.getLayoutParams();
        helper.setImageResource(R.id.ivNewBookFunItem, back);
        helper.setImageResource(R.id.ivNewBookFunItemImg, logo);
        tvNewBookFunItemUnit.setTextColor(Color.parseColor(color));
        params.setMargins(0, top, 0, 0);
    }
}
