/*
 * Turns a lesson template record into a screen launch. IntoActivityByTemplateCode switches on the
 * template code and either navigates straight to an ARouter route with the record attached, or
 * first makes sure a zip or PDF exists under the book download folder, downloading it after the
 * user confirms. Book-function items use a separate entry, IntoActivityByBookFunOLCode, which
 * checks for a local unzipped folder and routes reading, TPR and point-reading items. The progress
 * views are shared state: setDownloadUI must supply them before a download for progress to show,
 * and the progress helpers skip their work while the views are null. Results go back through
 * CallBackUi.
 */
package com.cyvalia.common.activity;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.cyvalia.api.entity.book.MyBook;
import com.cyvalia.api.entity.book.NewBookFunOLChildList;
import com.cyvalia.api.entity.book.ReadDetailData;
import com.cyvalia.api.entity.lesson.LessonIntoData;
import com.cyvalia.api.entity.online.QueryTemplateOut;
import com.cyvalia.api.entity.online.TemplateOutList;
import com.cyvalia.api.entity.online.VideoInfo;
import com.cyvalia.api.entity.studycenter.ApiPicBookOut;
import com.cyvalia.common.R;
import com.cyvalia.common.dialog.CommomDialogText;
import com.cyvalia.common.lepRequest.common.lelConsts;
import com.cyvalia.common.lepRequest.request.OnDownloadListener;
import com.cyvalia.common.lepRequest.request.lelCommonRequest;
import com.cyvalia.common.util.StringTUtils;
import com.cyvalia.common.util.ToastUtil;
import com.cyvalia.common.util.downutil.DownloadCommon;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A plain object, not an Activity subclass, built around a Context; its running zip download task
 * is cancelled through OnDestroyDownLoad.
 */
public class OnLineIntoActivity {

    /**
     * Used to read string resources and as the owner of the confirmation dialogs; the PDF success
     * callback returns early when it is null.
     */
    private Context context;
    /**
     * Fetched lazily from lelCommonRequest.getInstance() on the first PDF download and reused
     * afterwards.
     */
    private lelCommonRequest commonRequest;
    /**
     * Created in the constructor; it does the download-and-unzip for both zip flows and holds the
     * task that OnDestroyDownLoad cancels.
     */
    private DownloadCommon downloadCommon;
    /**
     * Null until setDownloadUI supplies it; setDownProgress and the PDF listeners return early
     * while it is null, and once it is set they assume tvProgress is set too.
     */
    private ProgressBar downProgressBar;
    private TextView tvProgress;
    /**
     * Overlay that playOrCancleDialog shows or hides to cover the whole progress area.
     */
    private RelativeLayout rlProgressAll;

    /**
     * Only the context and the zip downloader are set up here; the progress views and the request
     * object arrive later.
     */
    public OnLineIntoActivity(Context context) {
        this.context = context;
        downloadCommon = new DownloadCommon();
    }


    /**
     * 跳转到对应页面
     *
     * @param queryTemplateOut 数据
     * @param callBackUi       回调UI显示或者不显示
     */
    public void IntoActivityByTemplateCode(QueryTemplateOut queryTemplateOut, CallBackUi callBackUi) {
        // When the record has no title, one is borrowed from its first list item, preferring
        // cnName and falling back to enName. For example, cnName null and enName "Unit 1" gives
        // the title "Unit 1". T001 records and records with a null code keep their title as it is.
        if (queryTemplateOut.getTemplateCode() != null && !queryTemplateOut.getTemplateCode().equals("T001")) {
            if (TextUtils.isEmpty(queryTemplateOut.getQueryTempTitle()) && queryTemplateOut.getList() != null && queryTemplateOut.getList().size() != 0) {
                if (queryTemplateOut.getList().get(0).getCnName() != null) {
                    queryTemplateOut.setQueryTempTitle(queryTemplateOut.getList().get(0).getCnName());
                } else {
                    queryTemplateOut.setQueryTempTitle(queryTemplateOut.getList().get(0).getEnName());

                }
            }
        }
        Log.d("CurrentActivity", "templateCode-->" + queryTemplateOut.getTemplateCode());
        // A null code becomes the empty string, which matches no case and so falls to default,
        // reporting true. Cases that break reach the shared false callback at the end; cases that
        // return send their own callback or none.
        switch (queryTemplateOut.getTemplateCode() == null ? "" : queryTemplateOut.getTemplateCode()) {
            case "T007":
                ARouter.getInstance().build("/lesson/StoryDubbingActivity")
                        .withSerializable("moduleCode", queryTemplateOut)
                        .navigation();
                break;
            // T008 and T011 share the karaoke route and differ only in the moduleCodeIsAudio flag,
            // which is false for T008 and true for T011.
            case "T008":
                ARouter.getInstance().build("/lesson/KaraokeActivity")
                        .withBoolean("moduleCodeIsAudio", false)
                        .withSerializable("moduleCode", queryTemplateOut)
                        .navigation();
                break;
            case "T011":
                ARouter.getInstance().build("/lesson/KaraokeActivity")
                        .withBoolean("moduleCodeIsAudio", true)
                        .withSerializable("moduleCode", queryTemplateOut)
                        .navigation();
                break;
            // Separate karaoke route, with the audio flag fixed to false.
            case "T065":
                ARouter.getInstance().build("/lesson/Karaoke2Activity")
                        .withBoolean("moduleCodeIsAudio", false)
                        .withSerializable("moduleCode", queryTemplateOut)
                        .navigation();
                break;

            // Both codes open the same route with the same extras; the same pairing pattern
            // repeats for many game codes below.
            case "T012":
            case "T062":
                ARouter.getInstance().build("/lesson/HyphenateWordsActivity")
                        .withSerializable("moduleCode", queryTemplateOut)
                        .navigation();
                break;

            case "T032":
                ARouter.getInstance().build("/lesson/ExpressGameActivity")
                        .withSerializable("moduleCode", queryTemplateOut)
                        .navigation();
                break;
            case "T045":
                ARouter.getInstance().build("/lesson/SentenceActivity")
                        .withSerializable("moduleCode", queryTemplateOut)
                        .navigation();
                break;
            case "T087":
                ARouter.getInstance().build("/book/od/WorkPunchActivity")
                        .withSerializable("moduleCode", queryTemplateOut)
                        .navigation();
                break;
            case "T052":
                ARouter.getInstance().build("/lesson/FunDubbingHomeActivity")
                        .withSerializable("moduleCode", queryTemplateOut)
                        .navigation();
                break;
            case "T053":
                ARouter.getInstance().build("/lesson/Vocabulary2Activity")
                        .withSerializable("moduleCode", queryTemplateOut)
                        .navigation();
                break;
            case "T055":
            case "T063":
                ARouter.getInstance().build("/lesson/SitDialogueActivity")
                        .withSerializable("moduleCode", queryTemplateOut)
                        .navigation();
                break;
            case "T059":
                ARouter.getInstance().build("/lesson/FunDubbing2HomeActivity")
                        .withSerializable("moduleCode", queryTemplateOut)
                        .navigation();
                break;
            case "T079":
                ARouter.getInstance().build("/lesson/ImageDubbingHomeActivity")
                        .withSerializable("moduleCode", queryTemplateOut)
                        .navigation();
                break;
            // Codes that need a downloaded zip go through downLoadInfo with a type number that
            // OpenZipAndInto later maps to a route: 0 here, 1 for T026, 2 for T030, 3 for T013, 4
            // for T036 and T037, and 5 for T050 and T058. downLoadInfo returns as soon as the
            // confirm dialog is shown, so the break still sends false while the download is
            // pending.
            case "T025":
                downLoadInfo(queryTemplateOut, 0, callBackUi);
                break;
            case "T026":
                downLoadInfo(queryTemplateOut, 1, callBackUi);
                break;
            case "T009":
                ARouter.getInstance().build("/lesson/SeeandDoActivity")
                        .withSerializable("moduleCode", queryTemplateOut)
                        .navigation();
                break;
            case "T078":
                ARouter.getInstance().build("/lesson/SeeandDo2Activity")
                        .withSerializable("moduleCode", queryTemplateOut)
                        .navigation();
                break;
            case "T013":
                downLoadInfo(queryTemplateOut, 3, callBackUi);
                break;
            // These codes navigate nowhere, yet the break still reports false to the caller.
            case "T015":
            case "T014":
                break;
            case "T054":
                ARouter.getInstance().build("/lesson/VideoClassActivity")
                        .withSerializable("moduleCode", queryTemplateOut)
                        .navigation();
                break;
            case "T080":
                ARouter.getInstance().build("/lesson/VideoClass2Activity")
                        .withSerializable("moduleCode", queryTemplateOut)
                        .navigation();
                break;
            case "T075":
                // Only the first list item's video URL is used; the rest of VideoInfo is copied
                // from the template record itself. With an empty list or no URL nothing opens, but
                // false is still reported.
                if (queryTemplateOut.getList() != null && queryTemplateOut.getList().size() != 0 && queryTemplateOut.getList().get(0).getVideoUrl() != null) {
                    VideoInfo videoInfo = new VideoInfo();
                    videoInfo.setVideoUrl(queryTemplateOut.getList().get(0).getVideoUrl());
                    videoInfo.setVideoName(queryTemplateOut.getQueryTempTitle());
                    videoInfo.setCompletedNum(queryTemplateOut.getCompletedNum());
                    videoInfo.setDataCount(queryTemplateOut.getDataCount());
                    videoInfo.setTotalStarsNum(queryTemplateOut.getTotalStarsNum());
                    videoInfo.setStarNum(queryTemplateOut.getStarNum());
                    videoInfo.setModuleId(queryTemplateOut.getModuleId());
                    ARouter.getInstance().build("/lesson/TeachVideosActivity")
                            .withSerializable("VideoPlayInfo", videoInfo)
                            .navigation();
                }
                callBackUi.callBackUiListener(false);
                return;
            case "T050":
            case "T058":
                downLoadInfo(queryTemplateOut, 5, callBackUi);
                break;
            case "T061":
            case "T051":
                // Both codes open the PDF picture viewer with the record; no file download happens
                // for them here.
                ARouter.getInstance().build("/user/PdfPicViewActivity")
                        .withSerializable("moduleCode", queryTemplateOut)
                        .navigation();
                break;
            // PDF flow keyed by the first item's zipUrl; Q001 below instead takes its URL from the
            // record's download path field.
            case "T044":
                downLoadFileInfo(queryTemplateOut, callBackUi);
                break;
            case "Q001":
                downLoadFileInfoByBook(queryTemplateOut, callBackUi);
                break;
            case "T001":
                //教学视频
                ARouter.getInstance().build("/lesson/TeachPoint2Activity")
                        .withSerializable("moduleCode", queryTemplateOut)
                        .navigation();
                break;
            case "T002":
                //我教你学
                ARouter.getInstance().build("/lesson/TeacherVideo3Activity")
                        .withSerializable("moduleCode", queryTemplateOut)
                        .navigation();
                break;
            case "T003":
                //听音乐做动作
                ARouter.getInstance().build("/lesson/EarTrain3Activity")
                        .withSerializable("moduleCode", queryTemplateOut)
                        .navigation();
                break;
            // The fixed title set here replaces any title borrowed from the first list item at the
            // top of the method.
            case "T004":
                //单词闪视
                queryTemplateOut.setQueryTempTitle("Flashcards");
                ARouter.getInstance().build("/lesson/TeacherWord3Activity")
                        .withSerializable("moduleCode", queryTemplateOut)
                        .navigation();
                break;
            case "T057":
                //课堂单词
                ARouter.getInstance().build("/lesson/TeacherWord4Activity")
                        .withSerializable("moduleCode", queryTemplateOut)
                        .navigation();
                break;
            case "T005":
                //课堂画
                ARouter.getInstance().build("/lesson/TeacherPaintActivity")
                        .withSerializable("moduleCode", queryTemplateOut)
                        .navigation();
                break;
            // The practice data is built from the record; when the record has no list, the method
            // returns without calling the callback at all.
            case "T006":
                LessonIntoData lessonControllerData = getPracticeInfo(queryTemplateOut);
                if (lessonControllerData == null) {
                    return;
                }
                ARouter.getInstance().build("/lesson/LessonControllerActivity")
                        .withSerializable("LESSONCONTROLLERDATA", lessonControllerData)
                        .navigation();
                callBackUi.callBackUiListener(false);
                return;
            // Same route as T003, with EarTrain3TitleData set to true.
            case "T043":
                //课堂律动
                ARouter.getInstance().build("/lesson/EarTrain3Activity")
                        .withSerializable("moduleCode", queryTemplateOut)
                        .withBoolean("EarTrain3TitleData", true)
                        .navigation();
                break;
            case "T010":
                //我问你答
                ARouter.getInstance().build("/lesson/ListenChoiceActivity")
                        .withSerializable("moduleCode", queryTemplateOut)
                        .navigation();
                break;
            case "T046":
                //听音翻牌
                ARouter.getInstance().build("/lesson/GameFlipAudioActivity")
                        .withSerializable("moduleCode", queryTemplateOut)
                        .navigation();
                break;
            case "T047":
                //吸尘器
                ARouter.getInstance().build("/lesson/GameCleanerActivity")
                        .withSerializable("moduleCode", queryTemplateOut)
                        .navigation();
                break;
            case "T048":
                //潜海
                ARouter.getInstance().build("/lesson/GameSubmarineActivity")
                        .withSerializable("moduleCode", queryTemplateOut)
                        .navigation();
                break;
            case "T049":
                //烟囱
                ARouter.getInstance().build("/lesson/ChimneyActivity")
                        .withSerializable("moduleCode", queryTemplateOut)
                        .navigation();
                break;
            case "T066":
            case "T034":
                //平行宇宙
                ARouter.getInstance().build("/lesson/ParentWarActivity")
                        .withSerializable("moduleCode", queryTemplateOut)
                        .navigation();
                break;
            // These five codes share one converter and one route, sending parttest_type 5; like
            // T006, they return with no callback when the list is null.
            case "T067":
            case "T060":
            case "T076":
            case "T056":
            case "T082":
                //b=b课后测试题
                LessonIntoData lessonControllerDatas = getPracticeInfo(queryTemplateOut);
                if (lessonControllerDatas == null) {
                    return;
                }
                ARouter.getInstance().build("/lesson/ContrallLessonActivity")
                        .withInt("parttest_type", 5)
                        .withSerializable("LESSONCONTROLLERDATA", lessonControllerDatas)
                        .navigation();
                callBackUi.callBackUiListener(false);
                return;
            case "T064":
            case "T017":
                //捉蝴蝶
                ARouter.getInstance().build("/lesson/CatchButterflyActivity")
                        .withSerializable("moduleCode", queryTemplateOut)
                        .navigation();
                break;
            case "T019":
            case "T068":
                //Flip
                ARouter.getInstance().build("/lesson/GameFlipActivity")
                        .withSerializable("moduleCode", queryTemplateOut)
                        .navigation();
                break;
            case "T021":
            case "T069":
                //赛车
                ARouter.getInstance().build("/lesson/GameRacingActivity")
                        .withSerializable("moduleCode", queryTemplateOut)
                        .navigation();
                break;
            case "T031":
            case "T073":
                //纸牌
                ARouter.getInstance().build("/lesson/GameWarActivity")
                        .withSerializable("moduleCode", queryTemplateOut)
                        .navigation();
                break;
            case "T033":
            case "T074":
                //开车门
                ARouter.getInstance().build("/lesson/RunCarActivity")
                        .withSerializable("moduleCode", queryTemplateOut)
                        .navigation();
                break;
            case "T023":
            case "T071":
                //射击
                ARouter.getInstance().build("/lesson/ArcheryActivity")
                        .withSerializable("moduleCode", queryTemplateOut)
                        .navigation();
                break;
            case "T024":
            case "T072":
                //猴子上树
                ARouter.getInstance().build("/lesson/MonkeyTreeActivity")
                        .withSerializable("moduleCode", queryTemplateOut)
                        .navigation();
                break;
            case "T027":
            case "T070":
                //滑块
                ARouter.getInstance().build("/lesson/RollerCoastersActivity")
                        .withSerializable("moduleCode", queryTemplateOut)
                        .navigation();
                break;
            case "T020":
                //过河
                ARouter.getInstance().build("/lesson/GameFroggerActivity")
                        .withSerializable("moduleCode", queryTemplateOut)
                        .navigation();
                break;
            case "T018":
                //气球
                ARouter.getInstance().build("/lesson/GameBallonActivity")
                        .withSerializable("moduleCode", queryTemplateOut)
                        .navigation();
                break;
            case "T016":
                //图下单词
                ARouter.getInstance().build("/lesson/PicturemixWordsActivity")
                        .withSerializable("moduleCode", queryTemplateOut)
                        .navigation();
                break;
            case "T022":
                //躲猫猫
                ARouter.getInstance().build("/lesson/HideAndSeekActivity")
                        .withSerializable("moduleCode", queryTemplateOut)
                        .navigation();
                break;
            case "T028":
                //拼拼图
                ARouter.getInstance().build("/lesson/JigsawPuzzleActivity")
                        .withSerializable("moduleCode", queryTemplateOut)
                        .navigation();
                break;

            case "T029":
                //听力辨析
                ARouter.getInstance().build("/lesson/EaringTrainLRCActivity")
                        .withSerializable("moduleCode", queryTemplateOut)
                        .navigation();
                break;
            case "T030":
                //猜单词
                downLoadInfo(queryTemplateOut, 2, callBackUi);
                break;
            case "T036":
            case "T037":
                //找不同
                downLoadInfo(queryTemplateOut, 4, callBackUi);
                break;
            case "T088":
                //教学视频
                ARouter.getInstance().build("/lesson/TeacherVideo4Activity")
                        .withSerializable("moduleCode", queryTemplateOut)
                        .navigation();
                break;
            // Collects every item's zipUrl in list order, null entries included, and navigates
            // even when the list is empty or null, passing an empty list in that case.
            case "T083":
                ArrayList<String> pdf_list = new ArrayList<>();
                if (queryTemplateOut.getList() != null && queryTemplateOut.getList().size() != 0) {
                    for (int i = 0; i < queryTemplateOut.getList().size(); i++) {
                        pdf_list.add(queryTemplateOut.getList().get(i).getZipUrl());
                    }
                }
                ARouter.getInstance().build("/user/PdfListActivity")
                        .withStringArrayList("pdf_list", pdf_list)
                        .navigation();
                callBackUi.callBackUiListener(false);
                return;
            // Unknown codes, including a null code, report true so the caller keeps its own UI.
            default:
                callBackUi.callBackUiListener(true);
                return;
        }
        // Shared exit for the cases that break. For the download cases the helper may also call
        // the listener itself. For example, when the file already exists, OpenZipAndInto reports
        // false before this line does, so callers can receive more than one call.
        callBackUi.callBackUiListener(false);
    }


    /***
     * b=b数据转换
     * @param queryTemplateOut
     * @return
     */
    private LessonIntoData getPracticeInfo(QueryTemplateOut queryTemplateOut) {
        // A null list yields null, which callers take as the signal to stop; an empty list still
        // yields data, with no question numbers.
        if (queryTemplateOut.getList() == null) {
            return null;
        }
        List<String> data = new ArrayList<>();
        // Question numbers are copied in list order, one per item.
        for (TemplateOutList datum : queryTemplateOut.getList()) {
            data.add(datum.getQuestionNum());
        }
        LessonIntoData lessonControllerData = new LessonIntoData();
        // Every result built here gets the fixed entry type 3.
        lessonControllerData.setIntoTyple(3);
        lessonControllerData.setQuestionNums(data);
        // Book fields are copied only when a book is attached; without one, the book name, logos
        // and id stay unset.
        if (queryTemplateOut.getBook() != null) {
            lessonControllerData.setBookName(queryTemplateOut.getBook().getBookName());
            lessonControllerData.setBookLogo(queryTemplateOut.getBook().getPublisherUrl());//图标
            lessonControllerData.setBookLogos(queryTemplateOut.getBook().getBookLogos());
            lessonControllerData.setBookId(queryTemplateOut.getBook().getBookId());
            lessonControllerData.setBook(queryTemplateOut.getBook());
            if (lessonControllerData.getBookName().equals("Oxford Phonics World 2") || lessonControllerData.getBookName().equals("Oxford Phonics World 3")
                    || lessonControllerData.getBookName().equals("Oxford Phonics World 5")) {
                lessonControllerData.setIsPlayQAAudio(true);
            }
        }
        // The remaining fields are copied from the record whether or not a book is present.
        lessonControllerData.setStuas(queryTemplateOut.getStaus());
        lessonControllerData.setUnitId(queryTemplateOut.getUnitId());
        lessonControllerData.setTemplateCode(queryTemplateOut.getTemplateCode());
        lessonControllerData.setModeCode(queryTemplateOut.getModuleCode());
        lessonControllerData.setGuideVideoUrl(queryTemplateOut.getGuideVideoUrl());
        lessonControllerData.setStageId(queryTemplateOut.getStageId());
        lessonControllerData.setModuleId(queryTemplateOut.getModuleId());
        lessonControllerData.setStarNum(queryTemplateOut.getStarNum());
        lessonControllerData.setDataCount(queryTemplateOut.getDataCount());
        lessonControllerData.setIsPlayQAAudio(true);
        lessonControllerData.setBookType(queryTemplateOut.getBookType());
        lessonControllerData.setLessonCode(queryTemplateOut.getLessonCode());
        lessonControllerData.setEndModule(queryTemplateOut.isEndModule());
        lessonControllerData.setDayCode(queryTemplateOut.getDayCode());
        lessonControllerData.setUnitCode(queryTemplateOut.getUnitCode());
        return lessonControllerData;
    }

    /**
     * 跳转对应的方式
     *
     * @param decZipToFile 当前zip包的文件夹路径
     * @param item         数据
     * @param keyPath      文件夹的名字
     */
    public void IntoActivityByBookFunOLCode(String decZipToFile, NewBookFunOLChildList item, String keyPath, RelativeLayout rlDownShadow, View clickView, MyBook mBook, String moduleId) {
        // The folder is first normalised to the unit tree, then set to the picture tree for T015
        // and the unit tree for every other code. For example, ".../LELstudentPic/x" becomes
        // ".../LELstudentUnit/x" for T013 and stays ".../LELstudentPic/x" for T015.
        decZipToFile = decZipToFile.replace("LELstudentPic", "LELstudentUnit");
        // The archive folder name is enName joined directly to version, passed through
        // replacePathLetter before use.
        String nameZip = StringTUtils.replacePathLetter(item.getEnName() + item.getVersion());
        if (item.getTemplateCode().equals("T015")) {
            decZipToFile = decZipToFile.replace("LELstudentUnit", "LELstudentPic");
        } else {
            decZipToFile = decZipToFile.replace("LELstudentPic", "LELstudentUnit");
        }
        // The expected local path is the folder, then keyPath, then the archive name. It is
        // matched against the entries that fileFind returns for that folder and keyPath.
        String filePath = decZipToFile + "/" + keyPath + "/" + nameZip;                       //本地路径
        List<String> pathName = StringTUtils.fileFind(decZipToFile, keyPath);              //文件名称集合
        String zipUrl = item.getZipUrl(); //下载地址
        // A missing zip URL stops here with a toast, even when the files may already be on disk,
        // because this check comes before the local lookup.
        if (TextUtils.isEmpty(item.getZipUrl())) {
            ToastUtil.showToast("数据出错，请退出后重试！");
            return;
        }
        // When the local copy is present, the download shadow is hidden and the screen for the
        // item's code opens; codes other than T013, T014 and T015 open nothing.
        if (pathName.contains(filePath)) {
            if (rlDownShadow.getVisibility() == View.VISIBLE) {
                rlDownShadow.setVisibility(View.INVISIBLE);
            }
            //包含本地文件直接跳转
            if (item.getTemplateCode().equals("T013")) {//阅读
                // The reading screen gets the book, the module id and both codes for its record
                // keeping, and reads the archive by book name plus archive name.
                ReadDetailData readDetailData = new ReadDetailData();
                readDetailData.setBook(mBook);
                readDetailData.setModuleId(moduleId);
                readDetailData.setModuleCode(item.getModuleCode());
                readDetailData.setTemplateCode(item.getTemplateCode());
                ARouter.getInstance().build("/lesson/ReadDeilFunActivity")
                        .withSerializable("ReadDetailData", readDetailData)   //用户做记录
                        .withString("zipFileName", mBook.getBookName() + "/" + nameZip) //读取zip包
                        .navigation();
            } else if (item.getTemplateCode().equals("T014")) {//TPR
                ARouter.getInstance().build("/book/PicDetailActivity")
                        .withString("zipFileName", mBook.getBookName() + "/" + nameZip) //读取zip包
                        .navigation();
            } else if (item.getTemplateCode().equals("T015")) {//点读
                // Builds a picture book record locally, with bid set to -1, the item's icon,
                // enName plus version as the version, and keyPath as the book name.
                ApiPicBookOut apiPicBook = new ApiPicBookOut();
                apiPicBook.setBid(-1);
                apiPicBook.setPicBookImgUrl(item.getIcon());
                apiPicBook.setVersion(item.getEnName() + item.getVersion());
                apiPicBook.setPicBookName(keyPath);
                // The tapped view decides the mode: ivPicFllow opens the follow screen with type
                // PONUN, and any other view opens the detail screen with type READ.
                if (clickView.getId() == R.id.ivPicFllow) {
                    ARouter.getInstance().build("/lesson/PicGayFollowActivity")
                            .withSerializable("ApiPicBook", apiPicBook)   //用户做记录
                            .withString("zipFileName", mBook.getBookName() + "/" + nameZip) //读取zip包
                            .withString("type", "PONUN")
                            .navigation();
                } else {
                    ARouter.getInstance().build("/lesson/PicGayDetailActivity")
                            .withSerializable("ApiPicBook", apiPicBook)   //用户做记录
                            .withString("zipFileName", mBook.getBookName() + "/" + nameZip) //读取zip包
                            .withString("type", "READ")
                            .navigation();
                }
            }
        } else {
            //不包含本地文件
            //需要下载
            String msg = context.getString(R.string.msg_confirm_to_download);
            // With no local copy, the user is asked before downloading; declining only closes the
            // dialog.
            CommomDialogText commonDialog = new CommomDialogText(context, R.style.Dialog_Fullscreen, msg, new CommomDialogText.OnCloseListener() {
                @Override
                public void onClick(Dialog dialog, boolean confirm) {
                    dialog.dismiss();
                    if (confirm) {
                        // Downloads the archive and unpacks it to filePath. Only the progress and
                        // shadow views change here and no screen opens, so a later tap takes the
                        // branch above once the path is found.
                        downloadCommon.DownLoadAndDecZip(filePath, zipUrl, new DownloadCommon.downloadCallback() {
                            @Override
                            public void onPrepPreExecute() {
                                // The tapped view stays disabled until the error or finish
                                // callback re-enables it.
                                clickView.setClickable(false);
                                playOrCancleDialog(true);
                                // Through setDownProgress's inversion, 0 shows a full bar reading
                                // 100%.
                                setDownProgress(0);
                            }

                            @Override
                            public void onProgressUpdate(int progress) {
                                setDownProgress(progress);
                            }

                            @Override
                            public void onProgressUpdateError() {
                                // On error the shadow is shown again if it had been removed, the
                                // view is re-enabled and the overlay is hidden.
                                if (rlDownShadow.getVisibility() == View.GONE) {
                                    rlDownShadow.setVisibility(View.VISIBLE);
                                }
                                clickView.setClickable(true);
                                playOrCancleDialog(false);
                                setDownProgress(0);
                                ToastUtil.showToast("下载异常，请稍后重试");
                            }

                            @Override
                            public void onErrorMsg(String ex) {

                            }

                            @Override
                            public void onPostExecute() {
                                // On completion the shadow is removed and the overlay is hidden.
                                rlDownShadow.setVisibility(View.GONE);
                                clickView.setClickable(true);
                                playOrCancleDialog(false);
                                setDownProgress(0);
                            }
                        });
                    }
                }
            });
            commonDialog.show();
        }
    }

    /**
     * 从活动那边进来的
     *
     * @param queryTemplateOut 数据
     * @param IntoTyple        进入的哪个模板
     */
    private void downLoadInfo(QueryTemplateOut queryTemplateOut, int IntoTyple, CallBackUi callBackUi) {
        // Passes the current fields back to setDownloadUI, so the progress views stay whatever the
        // caller set earlier.
        setDownloadUI(downProgressBar, tvProgress, rlProgressAll);
        String decZipToFile;
        // Types 2 and 5 sit directly under the unit tree; the rest go under a game subfolder. For
        // example, keyPath "k1" with type 0 gives BOOKDOWNLOAD_PATH + "LELstudentUnit/game/k1".
        if (IntoTyple == 2 || IntoTyple == 5) {
            decZipToFile = lelConsts.BOOKDOWNLOAD_PATH + "LELstudentUnit/" + queryTemplateOut.getKeyPath();
        } else {
            decZipToFile = lelConsts.BOOKDOWNLOAD_PATH + "LELstudentUnit/" + "game" + "/" + queryTemplateOut.getKeyPath();
        }
        // An empty or missing list, or an empty first zipUrl, ends here with a toast and no
        // callback from this method.
        if (queryTemplateOut.getList() == null || queryTemplateOut.getList().size() == 0) {
            ToastUtil.showToast("数据异常，请稍后重试！");
            return;
        }
        String zipUrl = queryTemplateOut.getList().get(0).getZipUrl(); //下载地址
        if (TextUtils.isEmpty(zipUrl)) {
            ToastUtil.showToast("数据异常，请稍后重试！");
            return;
        }
        // The local name is the URL's last segment without its extension, keeping the leading
        // slash, plus "&" and the first item's version. For example, ".../res/abc.zip" with
        // version "3" gives "/abc&3", so filePath is the folder + "/abc&3".
        String nameZip = zipUrl.substring(zipUrl.lastIndexOf("/"), zipUrl.lastIndexOf(".")) + "&" + queryTemplateOut.getList().get(0).getVersion();
        String filePath = decZipToFile + nameZip;                       //本地路径zip包
        // Type 4 comes from T036 and T037.
        if (IntoTyple != 4) {       //找不同游戏不删除
            StringTUtils.fileDeleteNOComFile(filePath); //删除其他文件
        }
        // Lists the folder, and opens the screen directly when the exact path is among the
        // results.
        List<String> pathName = StringTUtils.fileFind(decZipToFile, "");          //文件名称集合
        if (pathName.contains(filePath)) {
            // The local path is stored on the record, which every route in OpenZipAndInto passes
            // along.
            queryTemplateOut.setDownLoadPtah(filePath);
            OpenZipAndInto(IntoTyple, queryTemplateOut, filePath, callBackUi);
        } else {
            String msg = context.getString(R.string.msg_confirm_to_download);
            CommomDialogText commonDialog = new CommomDialogText(context, R.style.Dialog_Fullscreen, msg, new CommomDialogText.OnCloseListener() {
                @Override
                public void onClick(Dialog dialog, boolean confirm) {
                    dialog.dismiss();
                    if (confirm) {
                        downloadCommon.DownLoadAndDecZip(filePath, zipUrl, new DownloadCommon.downloadCallback() {
                            @Override
                            public void onPrepPreExecute() {
                                // Here 100, through the inversion, resets the bar to 0%.
                                playOrCancleDialog(true);
                                setDownProgress(100);
                            }

                            @Override
                            public void onProgressUpdate(int progress) {
                                setDownProgress(progress);
                            }

                            @Override
                            public void onProgressUpdateError() {
                                playOrCancleDialog(false);
                                setDownProgress(100);
                                ToastUtil.showToast("下载异常，请稍后重试");
                            }

                            @Override
                            public void onErrorMsg(String ex) {

                            }

                            // The record gets its path and the screen opens only after a
                            // successful download and unpack.
                            @Override
                            public void onPostExecute() {
                                playOrCancleDialog(false);
                                setDownProgress(100);
                                queryTemplateOut.setDownLoadPtah(filePath);
                                OpenZipAndInto(IntoTyple, queryTemplateOut, filePath, callBackUi);
                            }
                        });
                    } else {
                        // Declining reports true to the caller, which has already received false
                        // from the switch's break.
                        callBackUi.callBackUiListener(true);
                    }
                }
            });
            // Sets the confirm button label; the BookFunOL dialog keeps its default.
            commonDialog.setPositiveButton(context.getString(R.string.ok));
            commonDialog.show();
        }
    }


    /**
     * 打开pdf
     *
     * @param queryTemplateOut 数据
     * @param callBackUi
     */
    private void downLoadFileInfo(QueryTemplateOut queryTemplateOut, CallBackUi callBackUi) {
        setDownloadUI(downProgressBar, tvProgress, rlProgressAll);
        // PDFs are kept per module under the unit tree's file folder.
        String decZipToFile = lelConsts.BOOKDOWNLOAD_PATH + "LELstudentUnit/" + "file" + "/" + queryTemplateOut.getModuleCode();
        if (queryTemplateOut.getList() == null || queryTemplateOut.getList().size() == 0) {
            ToastUtil.showToast("数据异常，请稍后重试！");
            return;
        }
        String zipUrl = queryTemplateOut.getList().get(0).getZipUrl(); //下载地址
        if (TextUtils.isEmpty(zipUrl)) {
            ToastUtil.showToast("数据异常， 请稍后重试！");
            return;
        }
        // Unlike downLoadInfo, the version comes from the record, not from the first item. For
        // example, ".../doc/guide.pdf" with version "2" gives nameZip "/guide&2" and extension
        // ".pdf", so the file looked up is the folder + "/guide&2.pdf".
        String nameZip = zipUrl.substring(zipUrl.lastIndexOf("/"), zipUrl.lastIndexOf(".")) + "&" + queryTemplateOut.getVersion();
        String filePath = decZipToFile + nameZip;                       //本地路径zip包
        String str = zipUrl.substring(zipUrl.lastIndexOf("."));
        List<String> pathName = StringTUtils.fileFind(decZipToFile, "");          //文件名称集合
        // When the file is present locally, the record gets the full path and the PDF opens; this
        // branch sends no callback.
        if (pathName.contains(filePath + str)) {
            //文件存在直接跳转
            queryTemplateOut.setDownLoadPtah(filePath + str);
            ARouter.getInstance()
                    .build("/user/OpenPdfActivity")
                    .withString("filePathOpenData", filePath + str)
                    .withSerializable("moduleCode", queryTemplateOut)
                    .navigation();
        } else {
            // The shared request object is fetched once and reused by later downloads.
            if (commonRequest == null) {
                commonRequest = lelCommonRequest.getInstance();
            }
            //下载文件直接跳转
            playOrCancleDialog(true);
            // The file is saved as nameZip plus the extension, so the downloaded name matches the
            // one looked up above.
            commonRequest.download(zipUrl, decZipToFile, nameZip + str, new OnDownloadListener() {
                @Override
                public void onDownloadSuccess(File file) {
                    playOrCancleDialog(false);
                    // Hides the overlay first, then stops if the context is gone; navigation uses
                    // the file path reported by the download.
                    if (context == null) return;
                    ARouter.getInstance()
                            .build("/user/OpenPdfActivity")
                            .withString("filePathOpenData", file.getAbsolutePath())
                            .withSerializable("moduleCode", queryTemplateOut)
                            .navigation();
                    if (callBackUi == null) {
                        return;
                    }
                    callBackUi.callBackUiListener(false);
                }

                @Override
                public void onDownloading(int progress) {
                    // Progress is written directly here, so 40 shows 40%, unlike setDownProgress,
                    // which inverts it.
                    if (downProgressBar == null) {
                        return;
                    }
                    downProgressBar.setProgress(progress);
                    tvProgress.setText(progress + "%");
                }

                @Override
                public void onDownloadFailed(Exception e) {
                    // Resets the bar to 0% and hides the overlay; all of this is skipped when no
                    // bar is attached.
                    if (downProgressBar == null) {
                        return;
                    }
                    downProgressBar.setProgress(0);
                    tvProgress.setText(0 + "%");
                    playOrCancleDialog(false);
                }
            });
        }
    }

    /**
     * book目录下的pdf
     * @param queryTemplateOut
     * @param callBackUi
     */
    private void downLoadFileInfoByBook(QueryTemplateOut queryTemplateOut, CallBackUi callBackUi) {
        setDownloadUI(downProgressBar, tvProgress, rlProgressAll);
        String decZipToFile = lelConsts.BOOKDOWNLOAD_PATH + "LELstudentUnit/" + "file" + "/" + queryTemplateOut.getModuleCode();
        // The URL comes from the record's download path field, not from its list.
        String zipUrl = queryTemplateOut.getDownLoadPtah(); //下载地址
        if (TextUtils.isEmpty(zipUrl)) {
            ToastUtil.showToast("数据异常， 请稍后重试！");
            return;
        }
        // No extension is added: keyPath "u1" and version "4" give the folder + "/u1&4" as both
        // the lookup path and the saved name.
        String nameZip = queryTemplateOut.getKeyPath() + "&" + queryTemplateOut.getVersion();
        String filePath = decZipToFile + "/" + nameZip;                       //本地路径zip包
        List<String> pathName = StringTUtils.fileFind(decZipToFile, "");          //文件名称集合
        // An existing file opens the picture viewer without a callback; a fresh download opens it
        // and reports false.
        if (pathName.contains(filePath)) {
            //文件存在直接跳转
            ARouter.getInstance()
                    .build("/user/PdfPicViewActivity")
                    .withString("filePathOpenData", filePath)
                    .navigation();
        } else {
            if (commonRequest == null) {
                commonRequest = lelCommonRequest.getInstance();
            }
            //下载文件直接跳转
            playOrCancleDialog(true);
            // This listener mirrors the one in downLoadFileInfo, minus the context and callback
            // null checks.
            commonRequest.download(zipUrl, decZipToFile, nameZip, new OnDownloadListener() {
                @Override
                public void onDownloadSuccess(File file) {
                    playOrCancleDialog(false);
                    ARouter.getInstance()
                            .build("/user/PdfPicViewActivity")
                            .withString("filePathOpenData", file.getAbsolutePath())
                            .navigation();
                    callBackUi.callBackUiListener(false);
                }

                @Override
                public void onDownloading(int progress) {
                    if (downProgressBar == null) {
                        return;
                    }
                    downProgressBar.setProgress(progress);
                    tvProgress.setText(progress + "%");
                }

                @Override
                public void onDownloadFailed(Exception e) {
                    if (downProgressBar == null) {
                        return;
                    }
                    downProgressBar.setProgress(0);
                    tvProgress.setText(0 + "%");
                    playOrCancleDialog(false);
                }
            });
        }
    }

    /**
     * 下载zip界面
     *
     * @param IntoTyple
     * @param filePath
     */
    private void OpenZipAndInto(int IntoTyple, QueryTemplateOut query, String filePath, CallBackUi callBackUi) {
        // Maps the type chosen by the switch to a route; filePath is used only by type 3, and an
        // unknown type opens nothing but still reports false.
        if (IntoTyple == 0) {
            ARouter.getInstance().build("/lesson/MagicDiscolorationActivity")
                    .withSerializable("moduleCode", query)
                    .navigation();
        } else if (IntoTyple == 1) {
            ARouter.getInstance().build("/lesson/PickDifferentActivity")
                    .withSerializable("moduleCode", query)
                    .navigation();
        } else if (IntoTyple == 2) {
            ARouter.getInstance().build("/lesson/ChosePicActivity")
                    .withSerializable("moduleCode", query)
                    .navigation();
        } else if (IntoTyple == 3) {
            // The reading screen gets a ReadDetailData built from the record, with moduleId turned
            // into a string, along with the record and the zip path.
            ReadDetailData readDetailData = new ReadDetailData();
            readDetailData.setModuleCode(query.getModuleCode());
            readDetailData.setTemplateCode(query.getTemplateCode());
            readDetailData.setUnitId(query.getUnitId());
            readDetailData.setBook(query.getBook());
            readDetailData.setModuleId(query.getModuleId() + "");
            readDetailData.setStaus(query.getStaus());
            ARouter.getInstance().build("/lesson/ReadDeilFunActivity")
                    .withSerializable("ReadDetailData", readDetailData)
                    .withSerializable("moduleCode", query)
                    .withString("zipFilePath", filePath) //读取zip包
                    .navigation();
        } else if (IntoTyple == 4) {
            ARouter.getInstance().build("/lesson/FindGameActivity")
                    .withSerializable("moduleCode", query)
                    .navigation();
        } else if (IntoTyple == 5) {
            ARouter.getInstance().build("/lesson/PictureBookDetailActivity")
                    .withSerializable("moduleCode", query)
                    .navigation();
        }
        callBackUi.callBackUiListener(false);
    }


    /**
     * Shows the remaining share, not the share done: 30 sets the bar to 70 and the text to "70%",
     * 0 shows 100%, and 100 shows 0%. It is public, so outside callers can drive the same views.
     */
    public void setDownProgress(int progress) {
        if (downProgressBar == null) {
            return;
        }
        downProgressBar.setProgress(100 - progress);
        tvProgress.setText(100 - progress + "%");
    }

    /**
     * true shows the progress overlay and false removes it with GONE; this does nothing until
     * setDownloadUI has supplied the overlay.
     */
    private void playOrCancleDialog(boolean flag) {
        if (rlProgressAll == null) {
            return;
        }
        if (flag == true) {
            rlProgressAll.setVisibility(View.VISIBLE);
        } else {
            rlProgressAll.setVisibility(View.GONE);
        }
    }


    /**
     * 设置下载UI
     *
     * @param downProgressBar
     * @param tvProgress
     * @param rlProgressAll
     */
    public void setDownloadUI(ProgressBar downProgressBar, TextView tvProgress, RelativeLayout rlProgressAll) {
        // Stores the views that all later progress updates write to. Call this before starting a
        // flow whose download progress should be visible, since the flows only pass the stored
        // fields back in.
        this.downProgressBar = downProgressBar;
        this.tvProgress = tvProgress;
        this.rlProgressAll = rlProgressAll;
    }

    /**
     * 释放资源
     */
    public void OnDestroyDownLoad() {
        // Cancels whatever task DownloadCommon is running for the zip flows.
        if (downloadCommon == null) return;
        downloadCommon.CancaleTask();
    }


    /**
     * isShowUi is true only for an unrecognised or null template code and for a declined zip
     * download; every other report is false.
     */
    public interface CallBackUi {
        void callBackUiListener(boolean isShowUi);
    }
}
