/*
 * Shows a book's units as vertical rows, each holding a horizontal list of module tiles, and opens
 * a module when its tile is tapped. A tile with no zip URL goes through a server query, and that
 * query's template code picks the lesson screen. A tile with a zip URL opens from a locally
 * unpacked archive, after a confirmed download if the archive is not yet on disk. Download
 * progress and the loading and progress dialogs go through the hosting activity, and deletDownload
 * cancels the most recent download. The book passed in supplies the name used in every local path.
 */
package com.cyvalia.book.adapter;

import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyvalia.api.entity.book.MyBook;
import com.cyvalia.api.entity.book.NewBookFunOLChild;
import com.cyvalia.api.entity.book.NewBookFunOLChildList;
import com.cyvalia.api.entity.book.NewBookFunOnLine;
import com.cyvalia.api.entity.book.ReadDetailData;
import com.cyvalia.api.entity.lesson.LessonIntoData;
import com.cyvalia.api.entity.online.QueryTemplateOut;
import com.cyvalia.api.entity.online.TemplateOutList;
import com.cyvalia.book.R;
import com.cyvalia.book.activity.BookFunOnLineActivity;
import com.cyvalia.common.constant.ARouterCommonKt;
import com.cyvalia.common.dialog.CommomDialogText;
import com.cyvalia.common.dialog.VerificationDialogKt;
import com.cyvalia.common.lepRequest.common.lelConsts;
import com.cyvalia.common.lepRequest.request.lelCommonRequest;
import com.cyvalia.common.lepRequest.request.lelCommonRequestCallback;
import com.cyvalia.common.util.StringTUtils;
import com.cyvalia.common.util.ToastLepUtils;
import com.cyvalia.common.util.book.BookIntoLimit;
import com.cyvalia.common.util.downutil.DownloadCommon;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class BookFunOnLineAdapter extends BaseQuickAdapter<NewBookFunOLChild, BaseViewHolder> {

    private lelCommonRequest request;
    /**
     * Root folder for unpacked archives; each archive sits at decZipToFile/bookName/zipName.
     */
    private final String decZipToFile;
    private BookFunOnLineActivity context;
    private RecyclerView rvBFOLList;
    private NewBookFunOnLine funOnLine;
    private String bookName;
    private MyBook book;
    /**
     * Holds only the most recently started download, so deletDownload can cancel that one alone.
     */
    private DownloadCommon common;
    private String zipName;
    /**
     * The tapped tile view, kept so the download callbacks can block and restore its clicks.
     */
    private View clickView;
    /**
     * Created on the first tap of a tile whose free flag is 0, then reused for later taps.
     */
    private BookIntoLimit limit;

    public BookFunOnLineAdapter(int layoutResId, List<NewBookFunOLChild> data, BookFunOnLineActivity context, MyBook book, NewBookFunOnLine funOnLine) {
        super(layoutResId, data);
        this.context = context;
        this.funOnLine = funOnLine;
        this.request = lelCommonRequest.getInstance();
        this.decZipToFile = lelConsts.BOOKDOWNLOAD_PATH + "LELstudentUnit";
        this.book = book;
        // book must be non-null here; its name is cached because it forms part of every archive
        // path and query key.
        bookName = book.getBookName();
    }

    @Override
    protected void convert(BaseViewHolder helper, NewBookFunOLChild item) {
        // A null item returns before any view is set, so a recycled row keeps whatever the
        // previous binding left.
        if (item == null) {
            return;
        }
        if (!TextUtils.isEmpty(item.getEnName())) {
            helper.setText(R.id.tvbfolitemUnit, item.getEnName());
        } else {
            helper.setText(R.id.tvbfolitemUnit, "Unit  ");
        }
        if (!TextUtils.isEmpty(item.getCnName())) {
            helper.setText(R.id.tvbfolitemName, item.getCnName());
        } else {
            helper.setText(R.id.tvbfolitemName, "");
        }

        if (item.getChildsList() != null) {
            List<NewBookFunOLChildList> childsList = item.getChildsList();
            rvBFOLList = helper.getView(R.id.rvbfolitemList);
            // A new child adapter is built on every bind, so the nested list shows this row's
            // modules even when the row view is recycled.
            BFOLChildAdapter adapter = new BFOLChildAdapter(R.layout.bfolitem_item, childsList, context, bookName);
            LinearLayoutManager manager = new LinearLayoutManager(context);
            manager.setOrientation(LinearLayoutManager.HORIZONTAL);
            rvBFOLList.setLayoutManager(manager);
            // Rows are recycled, so adding the decoration only when none exists stops the spacing
            // from growing by one extra offset on each rebind.
            if (rvBFOLList.getItemDecorationCount() == 0) rvBFOLList.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    super.getItemOffsets(outRect, view, parent, state);
                    // Every tile except the first gets a left offset of the dp_m_8 dimension,
                    // which puts gaps between tiles but none before the first.
                    if (parent.getChildPosition(view) != 0)
                        outRect.left = (int) context.getResources().getDimension(com.cyvalia.common.R.dimen.dp_m_8);
                }
            });
            rvBFOLList.setAdapter(adapter);

            // item的点击事件
            adapter.setOnItemClickListener((adapter1, view, position) -> {

                // Reads from the row item captured when this listener was set, so position indexes
                // this row's own child list.
                NewBookFunOLChildList childItem = item.getChildsList().get(position);
                if (childItem == null) {
                    ToastLepUtils.showShort(context, context.getString(com.cyvalia.common.R.string.msg_data_error));
                    return;
                }
                // When getFree() returns 0 the book limit check runs first, and the branch below
                // runs after it returns.
                if(childItem.getFree()==0){
                    if (limit == null) {
                        limit = new BookIntoLimit(context);
                    }
                    limit.CheckBookLimit(book);
                }
                // With no zip URL the module's content comes from the server query; otherwise it
                // comes from a downloadable archive.
                if (TextUtils.isEmpty(childItem.getZipUrl())) {
                    getQueryData(childItem);
                } else  {
                    // Stored before the check so the download callbacks can disable this tile
                    // while a download runs.
                    clickView=view;
                    clickCheckListener(childItem, rvBFOLList, position, adapter);
                }
            });
        } else {
            ((RecyclerView) helper.getView(R.id.rvbfolitemList)).setAdapter(null);
        }
    }

    /**
     * 获取queryData()的数据
     */
    private void getQueryData(NewBookFunOLChildList item) {
        try {
            // Shown before the request is built; onRequsetResultUI hides it when the response
            // arrives.
            context.showLoading();
            // The request body is the common token parameters plus a data object holding only the
            // module code, for example data = {moduleCode: M5}.
            JSONObject param = StringTUtils.OuterParametersToken(context);
            JSONObject data = new JSONObject();
            data.put("moduleCode", item.getModuleCode());
            param.put("data", data);
            request.upLoadData(param.toString(), lelConsts.GET_QUERYDATA, "templateOut", new lelCommonRequestCallback<QueryTemplateOut>() {
                @Override
                public void onRequsetResultUI() {
                    BookFunOnLineAdapter.this.context.hideLoading();
                }

                @Override
                public void onSuccess(QueryTemplateOut templateOut) throws JSONException {

                    if (templateOut == null) {
                        ToastLepUtils.showShort(context, context.getString(com.cyvalia.common.R.string.msg_data_error));
                        return;
                    }
                    String s = bookName;
                    // The key path joins book name and module code, so book Grade3 and module M5
                    // give Grade3_M5; an empty book name falls back to Default.
                    String s1 = !TextUtils.isEmpty(s) ? s + "_" + item.getModuleCode() : "Default";
                    templateOut.setKeyPath(s1);

                    templateOut.setModuleCode(item.getModuleCode());
                    templateOut.setStaus(-1);
                    templateOut.setBook(book);
                    templateOut.setModuleId(item.getModuleCode());
                    templateOut.setQueryTempTitle(item.getCnName() + " " + item.getEnName());
                    templateOut.setUnitName(item.getUnitName());
                    // templateCode must be non-null, since a switch on a null String throws
                    // NullPointerException; codes not listed below open no screen.
                    String templateCode = item.getTemplateCode();

                    switch (templateCode) {
                        case "T001":
                            ARouter.getInstance().build("/lesson/TeachPoint2Activity").withSerializable("moduleCode", templateOut).navigation();
                            break;
                        case "T002":
                            ARouter.getInstance().build("/lesson/TeacherVideo3Activity").withSerializable("moduleCode", templateOut).navigation();
                            break;
                        case "T003":
                            ARouter.getInstance().build("/lesson/EarTrain3Activity").withSerializable("moduleCode", templateOut).navigation();
                            break;
                        case "T004":
                            ARouter.getInstance().build("/lesson/TeacherWord3Activity").withSerializable("moduleCode", templateOut).navigation();
                            break;

                        case "T005":

                            ARouter.getInstance().build("/lesson/TeacherPaintActivity").withSerializable("moduleCode", templateOut).navigation();
                            break;
                        case "T006":
                            // Without a question list the T006 case ends without opening any
                            // screen.
                            if (templateOut.getList() == null) return;

                            // Collects each question number in list order for the lesson
                            // controller.
                            List<String> qulist = new ArrayList<>();
                            for (TemplateOutList tem : templateOut.getList()) {
                                qulist.add(tem.getQuestionNum());
                            }

                            LessonIntoData intoData = new LessonIntoData();
                            intoData.setIntoTyple(3);
                            intoData.setQuestionNums(qulist);
                            intoData.setBookName(book.getBookName());
                            intoData.setBookLogo(book.getPublisherUrl());
                            intoData.setBookId(book.getBookId());
                            intoData.setModeCode(item.getModuleCode());
                            intoData.setTemplateCode(item.getTemplateCode());
                            intoData.setIsPlayQAAudio(true);

                            ARouter.getInstance().build("/lesson/LessonControllerActivity").withSerializable("LESSONCONTROLLERDATA", intoData).navigation();
                            break;
                        case "T007":
                            ARouter.getInstance().build("/lesson/StoryDubbingActivity").withSerializable("moduleCode", templateOut).navigation();
                            break;
                        case "T008":
                            // T008 and T011 open the same route and differ only in the
                            // moduleCodeIsAudio flag, which is false here and true for T011.
                            ARouter.getInstance().build("/lesson/KaraokeActivity").withBoolean("moduleCodeIsAudio", false).withSerializable("moduleCode", templateOut).navigation();
                            break;
                        case "T009":
                            ARouter.getInstance().build("/lesson/SeeandDoActivity").withSerializable("moduleCode", templateOut).navigation();
                            break;
                        case "T010":
                            ARouter.getInstance().build("/lesson/ListenChoiceActivity").withSerializable("moduleCode", templateOut).navigation();
                            break;
                        case "T011":
                            ARouter.getInstance().build("/lesson/KaraokeActivity").withBoolean("moduleCodeIsAudio", true).withSerializable("moduleCode", templateOut).navigation();
                            break;
                        case "T012":
                            ARouter.getInstance().build("/lesson/HyphenateWordsActivity").withSerializable("moduleCode", templateOut).navigation();
                            break;

                        case "T048":
                            ARouter.getInstance().build("/lesson/GameSubmarineActivity").withSerializable("moduleCode", templateOut).navigation();
                            break;

                        case "T049":
                            ARouter.getInstance().build("/lesson/ChimneyActivity").withSerializable("moduleCode", templateOut).navigation();
                            break;

                    }
                }

                @Override
                public void onFailures(Exception e) {
                    // Failures from the request layer are shown as a timeout message.
                    StringTUtils.requestBackLogShow(context, "请求超时");
                }

                @Override
                public void onError(String msg) {
                    StringTUtils.requestBackLogShow(context, msg);
                }
            });
        } catch (JSONException e) {
            // Only building the parameters sits inside this try, so on a JSONException the trace
            // is printed and no request is sent.
            e.printStackTrace();
        }
    }

    private void clickCheckListener(NewBookFunOLChildList childItem, final RecyclerView recyclerView, int position, BFOLChildAdapter adapter) {
        // The archive name joins English name, unit name, an ampersand and version, so Story,
        // Unit1 and version 2 give StoryUnit1&2. A new version gives a new name, so an older
        // unpacked copy no longer matches and a download is offered. getEnName() must be non-null.
        zipName = childItem.getEnName().toString() + childItem.getUnitName() + "&" + childItem.getVersion();
        // Lists what is unpacked under decZipToFile for this book; whether the full path below is
        // in this list decides if the archive is present.
        List list = StringTUtils.fileFind(decZipToFile, bookName);
        final String itemUrl = childItem.getZipUrl();
        if (!TextUtils.isEmpty(childItem.getZipUrl())) {

            // Looks up the tile's download icon through the nested list; the download callbacks
            // below change its visibility.
            final ImageView imageViewDown = (ImageView) adapter.getViewByPosition(recyclerView, position, R.id.ivBFOLChildDownload);
            if (list.contains(decZipToFile + "/" + bookName + "/" + zipName)) {
                // An archive already on disk hides the download icon.
                if (imageViewDown.getVisibility() == View.VISIBLE) imageViewDown.setVisibility(View.INVISIBLE);
                // Only T013 and T014 open a screen from the archive, and other template codes do
                // nothing here. Both screens get the path relative to decZipToFile.
                if (childItem.getTemplateCode().equals("T013")) {
                    ReadDetailData data = new ReadDetailData();
                    data.setBook(book);
                    data.setModuleId(childItem.getModuleCode());
                    data.setModuleCode(childItem.getModuleCode());
                    data.setTemplateCode(childItem.getTemplateCode());

                    ARouter.getInstance().build("/lesson/ReadDeilFunActivity").withSerializable("ReadDetailData", data).withString("zipFileName", bookName + "/" + zipName).navigation();
                } else if (childItem.getTemplateCode().equals("T014")) {
                    ARouter.getInstance().build("/book/PicDetailActivity").withString("zipFileName", book.getBookName() + "/" + zipName).navigation();
                }
            } else {

                // Asks before downloading; declining just closes the dialog.
                new CommomDialogText(context, com.cyvalia.common.R.style.Dialog_Fullscreen, mContext.getString(com.cyvalia.common.R.string.msg_confirm_to_download), (dialog, confirm) -> {
                    if (confirm) {
                        dialog.dismiss();
                        // Replacing common means deletDownload reaches only this newest task.
                        common = new DownloadCommon();
                        // Downloads from itemUrl and unpacks to the same path the presence check
                        // above looks for, so the next tap opens the module directly.
                        common.DownLoadAndDecZip(decZipToFile + "/" + bookName + "/" + zipName, itemUrl, new DownloadCommon.downloadCallback() {
                            @Override
                            public void onPrepPreExecute() {
                                // Opens the activity's progress dialog, and the tile stops taking
                                // clicks so a second tap cannot start another download of the same
                                // archive.
                                context.playOrCancleDialog(true);
                                context.setDownProgress(100);
                                if (imageViewDown.getVisibility() == View.GONE) {
                                    imageViewDown.setVisibility(View.VISIBLE);
                                }
                                clickView.setClickable(false);
                            }

                            @Override
                            public void onProgressUpdate(int progress) {
                                context.setDownProgress(progress);

                            }

                            @Override
                            public void onProgressUpdateError() {
                                // A failed download restores clicks, closes the dialog and leaves
                                // the icon visible, so the tile still shows as not downloaded.
                                clickView.setClickable(true);
                                context.playOrCancleDialog(false);
                                context.setDownProgress(100);
                                imageViewDown.setVisibility(View.VISIBLE);
                                ToastLepUtils.showShort(context, context.getString(com.cyvalia.common.R.string.msg_error_download));
                            }

                            @Override
                            public void onPostExecute() {
                                // Success hides the icon, the same state shown for archives
                                // already found on disk.
                                imageViewDown.setVisibility(View.INVISIBLE);
                                clickView.setClickable(true);
                                context.playOrCancleDialog(false);
                                context.setDownProgress(100);
                            }

                            @Override
                            public void onErrorMsg(String msg) {
                                ToastLepUtils.showShort(context, msg);
                            }
                        });
                    } else {
                        dialog.dismiss();
                    }
                }
                ).show();
            }
        }
    }

    /**
     * With state 1 a confirm opens the book detail for funOnLine's book and finishes the activity.
     * Any other state runs verification and then opens the sweep-add screen. The dialog is
     * dismissed before either path, and cancel does nothing more.
     */
    private void ShowDiog(String info, int state) {
        CommomDialogText commonDialog = new CommomDialogText(context, com.cyvalia.common.R.style.dialog, info,
                (dialog, confirm) -> {
                    dialog.dismiss();
                    if (!confirm) {
                        return;
                    }
                    if (state == 1) {
                        ARouter.getInstance().build(ARouterCommonKt.startBookDetailActivity(context)).withString("bookId", "" + funOnLine.getBook().getBookId()).navigation();
                        context.finish();
                    } else {
                        VerificationDialogKt.startVerification(context, () -> ARouter.getInstance().build(ARouterCommonKt.startSweepAddActivity(context)).navigation());
                    }
                });

        // The positive button label follows the same state split as the confirm handler.
        if (state == 1) {
            commonDialog.setPositiveButton(context.getString(com.cyvalia.common.R.string.to_buy));
        } else {
            commonDialog.setPositiveButton(context.getString(com.cyvalia.common.R.string.to_unlock));
        }
        commonDialog.setNegativeButton(context.getString(com.cyvalia.common.R.string.cancel));
        commonDialog.show();
    }

    public void deletDownload() {
        // Does nothing when no download was started; otherwise it cancels the latest task and
        // closes the progress dialog.
        if (common != null) {
            common.CancaleTask();
            context.playOrCancleDialog(false);
            context.setDownProgress(100);
        }
    }
}
