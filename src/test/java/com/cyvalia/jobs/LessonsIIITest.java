package com.cyvalia.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Intent;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvalia.api.entity.book.MyBook;
import com.cyvalia.api.entity.book.ReadDetailData;
import com.cyvalia.api.entity.online.QueryTemplateOut;
import com.cyvalia.api.entity.online.TemplateOutList;
import com.cyvalia.api.entity.studycenter.ApiPicBookOut;
import com.cyvalia.common.util.StringTUtils;
import com.cyvalia.common.lepRequest.common.lelConsts;
import com.cyvalia.common.util.downutil.DownloadCommon;
import com.cyvalia.host.DeviceRunner;
import com.cyvalia.host.Host;
import com.cyvalia.host.ShadowIdleMediaPlayer;
import com.cyvalia.api.RetrofitManager;
import com.cyvalia.api.entity.share.ImgDubShareBean;
import com.cyvalia.api.http.RxAdapter;
import com.cyvalia.common.kt.APIktKt;
import com.cyvalia.lesson.activity.demo.Demo2Activity;
import com.cyvalia.lesson.activity.demo.DemoActivity;
import com.cyvalia.lesson.activity.demo.DemoResultActivity;
import com.cyvalia.lesson.activity.game.GameBallonActivity;
import com.cyvalia.lesson.activity.opw.ContrallLessonActivity;
import com.cyvalia.lesson.activity.picfragment.PictureBookDetailActivity;
import com.cyvalia.lesson.activity.game.HideAndSeekActivity;
import com.cyvalia.lesson.activity.picfragment.ChosePicActivity;
import com.cyvalia.lesson.activity.picfragment.PicGayDetailActivity;
import com.cyvalia.lesson.activity.picfragment.PicGayFollowActivity;
import com.cyvalia.lesson.activity.picfragment.ImageDubbingActivity;
import com.cyvalia.lesson.activity.picfragment.ImageDubbingHomeActivity;
import com.cyvalia.lesson.activity.picfragment.ImageDubbingResultActivity;
import com.cyvalia.lesson.activity.picfragment.ReadDeilFunActivity;
import com.cyvalia.lesson.activity.picfragment.ReadWordActivity;
import com.cyvalia.lesson.activity.picfragment.SitDialogueActivity;
import com.cyvalia.lesson.activity.picfragment.SitDialogueChildActivity;
import com.cyvalia.lesson.activity.picfragment.VideoClass2Activity;
import com.cyvalia.lesson.activity.practiceday.PracticeShareActivity;
import com.cyvalia.server.LessonHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioRecord;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Lesson screens III (point-reading, picture-book follow-reading, role-play, balloons,
 * hide-and-seek, video class 2): each opened, once logged in, with the extras OnLineIntoActivity gives
 * it for the module's template (download templates: after the package is unpacked where downLoadInfo puts it).
 */
@RunWith(DeviceRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LessonsIIITest {
    private final Host host = new Host();

    @Before
    public void start() throws Exception {
        Lessons.login(host);
        Shadows.shadowOf(host.app).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void close() {
        ShadowAudioRecord.clearSource();
        host.close();
    }

    /** The module as the book screen hands it on (NewBookFunAdapter: key path, book). */
    private QueryTemplateOut module(String code) throws Exception {
        QueryTemplateOut out = Lessons.templateOut(host, code);
        MyBook book = new MyBook();
        book.setBookId(1005);
        book.setBookName("英语 一年级上册");
        out.setKeyPath("EN1A_" + code);
        out.setModuleCode(code);
        out.setBoolI(book.getBookId());
        out.setBook(book);
        return out;
    }

    /** Downloads and unpacks the module's package where OnLineIntoActivity.downLoadInfo does; its path. */
    private String unpack(QueryTemplateOut out, String dir) {
        String zipUrl = out.getList().get(0).getZipUrl();
        String path = lelConsts.BOOKDOWNLOAD_PATH + "LELstudentUnit/" + dir + out.getKeyPath()
                + zipUrl.substring(zipUrl.lastIndexOf("/"), zipUrl.lastIndexOf(".")) + "&" + out.getList().get(0).getVersion();
        final int[] done = {0};
        new DownloadCommon().DownLoadAndDecZip(path, zipUrl, new DownloadCommon.downloadCallback() {
            @Override public void onErrorMsg(String msg) { }
            @Override public void onProgressUpdate(int current) { }
            @Override public void onPostExecute() { done[0] = 1; }
            @Override public void onPrepPreExecute() { }
            @Override public void onProgressUpdateError() { done[0] = -1; }
        });
        for (int i = 0; i < 200 && done[0] == 0; i++) host.waitMs(50);
        assertEquals("package " + zipUrl, 1, done[0]);
        out.setDownLoadPtah(path);
        return path;
    }

    private String text(String id, int n) {
        return String.valueOf(((TextView) host.view(id, n)).getText());
    }

    /** The microphone hears a child speaking for 1.6 s then silence (loud), or only silence. */
    private static void microphone(final boolean speaks) {
        Host.hears(speaks ? 25600 : 0);
    }

    /** T013 point-reading shows the package's first page; a touch on a hot spot plays its sound and the reading is recorded; turns to the last, and records the study on leaving. */
    @Test
    public void pointReadingTurnsThePagesOfThePackage() throws Exception {
        int before = readSecondLineOfPageOne();
        host.shot("point-reading");
        host.tap("iv_unit_next", 0);
        assertTrue("two pages: the next one is the last", host.find("iv_unit_next").isEmpty());
        assertEquals(1, host.find("iv_unit_preview").size());
        // page 2's hot spot {60,100,180,60}
        touchSpot(60, 100, 180, 60);
        assertTrue(ShadowIdleMediaPlayer.played.toString(), ShadowIdleMediaPlayer.played.get(ShadowIdleMediaPlayer.played.size() - 1).endsWith("/bye1.mp3"));
        for (int i = 0; i < 50 && readings("EN1A-U1-READ") == before + 1; i++) host.waitMs(100);
        assertEquals(before + 2, readings("EN1A-U1-READ"));
        host.shot("point-reading-2");
        host.back();
        host.waitMs(1000);
        assertTrue(learned("EN1A-U1-READ"));
    }

    /** Point-reading's 跟读 opens the page's lines to read aloud; the child reads the first into 录音 and it is scored. */
    @Test
    public void pointReadingFollowReadingScoresALine() throws Exception {
        readSecondLineOfPageOne();
        host.tap("ivTypeText", 0);
        Lessons.assertTop(host, ReadWordActivity.class);
        assertEquals("Hello! I'm Tom.", text("tvContentEng", 0));
        host.say("hello");
        host.tap("ivPlayRecord", 0);
        for (int i = 0; i < 100 && text("tvScore", 0).isEmpty(); i++) host.waitMs(100);
        int score = Integer.parseInt(text("tvScore", 0));
        assertTrue("score " + score, score >= 60);
        // the take ended on silence: past its window (the line's sound and 4 s) the result stays, no loading over it
        host.waitMs(8000);
        assertEquals(1, host.find("rlResult").size());
        assertTrue("no loading after the take's window", host.find("view_loading").isEmpty());
        host.shot("follow-score");
    }

    /** On the tablet: the page keeps the size its hot spots were measured for, so the middle of a line where it is drawn reads it. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = DeviceRunner.TABLET)
    public void pointReadingHotSpotsLieOnTheDrawnPageOnTheTablet() throws Exception {
        readSecondLineOfPageOne();
        host.shot("tablet-point-reading");
    }

    /**
     * Package EN1A-U1-READ's point-reading opened on its first page, the tour touched through, page 1's second line
     * touched: its sound, the reading recorded; the readings the server held before.
     */
    private int readSecondLineOfPageOne() throws Exception {
        QueryTemplateOut out = module("EN1A-U1-READ");
        String path = unpack(out, "game/");
        ReadDetailData detail = new ReadDetailData();
        detail.setModuleCode(out.getModuleCode());
        detail.setTemplateCode(out.getTemplateCode());
        detail.setUnitId(out.getUnitId());
        detail.setBook(out.getBook());
        detail.setModuleId(out.getModuleId() + "");
        detail.setStaus(out.getStaus());
        Lessons.open(host, new Intent(host.app, ReadDeilFunActivity.class).putExtra("ReadDetailData", detail)
                .putExtra("moduleCode", out).putExtra("zipFilePath", path));
        Lessons.assertTop(host, ReadDeilFunActivity.class);
        assertNotNull(((ImageView) host.view("ivImageRead", 0)).getDrawable());
        assertTrue(host.find("iv_unit_preview").isEmpty());
        // the five-step feature tour of a first visit, touched through
        int before = readings("EN1A-U1-READ");
        for (int i = 0; i < 5; i++) host.touch("ivImageRead", 80, 90);
        assertEquals("nothing read yet", before, readings("EN1A-U1-READ"));
        // page 1's second hot spot {120,180,160,60}
        touchSpot(120, 180, 160, 60);
        assertTrue("the line's sound: " + ShadowIdleMediaPlayer.played, !ShadowIdleMediaPlayer.played.isEmpty()
                && ShadowIdleMediaPlayer.played.get(ShadowIdleMediaPlayer.played.size() - 1).endsWith("/hello2.mp3"));
        for (int i = 0; i < 50 && readings("EN1A-U1-READ") == before; i++) host.waitMs(100);
        assertEquals("the reading recorded", before + 1, readings("EN1A-U1-READ"));
        return before;
    }

    /** From the online textbook 英语 二年级上册: its read row's package, downloaded once agreed, opens its pages (not "error zip"); a hot spot is read. */
    @Test
    public void pointReadingOpensFromTheOnlineTextbook() throws Exception {
        Shadows.shadowOf(host.app).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Books.open(host, 1102);
        Books.touchSeen(host, "tvBFOLChildItemName", 2);
        host.tap("tvYes", 0);
        for (int i = 0; i < 100 && !(host.top() instanceof ReadDeilFunActivity); i++) {
            host.waitMs(100);
            if (i % 10 == 9) Books.touchSeen(host, "tvBFOLChildItemName", 2); // downloaded: the row opens it
        }
        Lessons.assertTop(host, ReadDeilFunActivity.class);
        assertNotNull(((ImageView) host.view("ivImageRead", 0)).getDrawable());
        for (int i = 0; i < 5; i++) host.touch("ivImageRead", 80, 90);
        touchSpot(120, 180, 160, 60);
        for (int i = 0; i < 50 && readings("EN2A-U1-READ") == 0; i++) host.waitMs(100);
        assertEquals("the reading recorded", 1, readings("EN2A-U1-READ"));
    }

    /** A touch in the middle of a hot spot {x,y,w,h} of the page's data (x6 on its 2048x1536 picture), shown fit-centred in the tap layer. */
    private void touchSpot(int x, int y, int w, int h) {
        View page = host.view("rl_clickpage", 0);
        double s = Math.min(page.getWidth() / 2048.0, page.getHeight() / 1536.0);
        host.touch("rl_clickpage", (float) ((page.getWidth() - 2048 * s) / 2 + (x + w / 2.0) * 6 * s),
                (float) ((page.getHeight() - 1536 * s) / 2 + (y + h / 2.0) * 6 * s));
    }

    /** The point-readings (study type 4, a hot spot read) of the module the server holds. */
    private static int readings(String moduleCode) {
        int n = 0;
        for (Map<String, Object> l : new ArrayList<>(LessonHandler.record(Lessons.PHONE).learns)) {
            if (moduleCode.equals(l.get("moduleCode")) && Long.valueOf(4).equals(l.get("studyType"))) n++;
        }
        return n;
    }

    private static boolean learned(String moduleCode) {
        for (Map<String, Object> l : LessonHandler.record(Lessons.PHONE).learns) {
            if (moduleCode.equals(l.get("moduleCode"))) return true;
        }
        return false;
    }

    /** T030 picture book: the chooser opens follow-reading on the package's pages; a clear voice passes a page. */
    @Test
    public void pictureBookFollowReadingScoresTheChild() throws Exception {
        QueryTemplateOut out = module("EN1A-U1-PIC");
        unpack(out, "");
        microphone(true);
        Lessons.open(host, Lessons.route(host, ChosePicActivity.class, out));
        Lessons.assertTop(host, ChosePicActivity.class);
        host.tap("ivFllowPic", 0);
        Lessons.assertTop(host, PicGayFollowActivity.class);
        host.tap("ivPonun", 0);
        for (int i = 0; i < 100 && (host.find("tvScore").isEmpty() || text("tvScore", 0).isEmpty()); i++) host.waitMs(100);
        int score = Integer.parseInt(text("tvScore", 0));
        assertTrue("score " + score, score >= 60);
        host.shot("follow-reading");
    }

    /** T030 picture book: the chooser's READ side: the home page's notes, a key word's sound, the song played, the quiz answered. */
    @Test
    public void pictureBookReadSidePlaysItsPages() throws Exception {
        QueryTemplateOut out = module("EN1A-U1-PIC");
        unpack(out, "");
        Lessons.open(host, Lessons.route(host, ChosePicActivity.class, out));
        host.tap("ivReadPic", 0);
        Lessons.assertTop(host, PicGayDetailActivity.class);
        assertEquals("Hello, Kitty", text("tvTitle", 0));
        assertEquals("2  Key Words", text("tvKeyWord", 0));
        assertEquals("2  Key Sentences", text("tvKeySentence", 0));
        androidx.viewpager.widget.ViewPager pager = (androidx.viewpager.widget.ViewPager) host.view("vpPicPage", 0);
        assertEquals("home, two pages, key words, song, quiz, end", 7, pager.getAdapter().getCount());
        host.shot("read-home");
        // the key words: a word's row plays its sound
        pager.setCurrentItem(3);
        host.waitMs(500);
        assertEquals("jump", text("tvWordEng", 1));
        assertEquals("Kitty can jump.", text("tvSenContent", 1));
        host.tap("tvWordEng", 1);
        assertTrue(ShadowIdleMediaPlayer.played.toString(), ShadowIdleMediaPlayer.played.get(ShadowIdleMediaPlayer.played.size() - 1).endsWith("/jump.mp3"));
        host.shot("read-words");
        // the song: its lines shown, played
        pager.setCurrentItem(4);
        host.waitMs(500);
        assertEquals("Hello, Kitty!\nKitty can jump.\n", text("tvPicGlyPlayLrc", 0));
        host.tap("ivPicGlyPlayOrPause", 0);
        assertTrue(ShadowIdleMediaPlayer.played.toString(), ShadowIdleMediaPlayer.played.get(ShadowIdleMediaPlayer.played.size() - 1).endsWith("/all.mp3"));
        host.shot("read-song");
        // the quiz (its question from the server): the right answer picked is marked
        pager.setCurrentItem(5);
        for (int i = 0; i < 50 && host.find("tvChoiceBg").size() < 2; i++) host.waitMs(100);
        assertEquals("Kitty can jump.", text("tvContent", 1));
        assertTrue(host.find("ivCorrect").isEmpty());
        host.tap("tvChoiceBg", 1);
        assertEquals("the right answer marked", 1, host.find("ivCorrect").size());
        assertEquals("the pick marked", 1, host.find("tvChoice").size());
        host.shot("read-quiz");
    }

    /** T015 point-read book: the follow button (ivPicFllow) opens follow-reading on the book's unpacked pages. */
    @Test
    public void pointReadBookOpensFollowReading() throws Exception {
        QueryTemplateOut out = module("M3-T015");
        TemplateOutList item = out.getList().get(0);
        String nameZip = StringTUtils.replacePathLetter(item.getEnName() + item.getVersion());
        String path = lelConsts.BOOKDOWNLOAD_PATH + "LELstudentPic/" + out.getKeyPath() + "/" + nameZip;
        final boolean[] done = {false};
        new DownloadCommon().DownLoadAndDecZip(path, item.getZipUrl(), new DownloadCommon.downloadCallback() {
            @Override public void onErrorMsg(String msg) { }
            @Override public void onProgressUpdate(int current) { }
            @Override public void onPostExecute() { done[0] = true; }
            @Override public void onPrepPreExecute() { }
            @Override public void onProgressUpdateError() { }
        });
        for (int i = 0; i < 200 && !done[0]; i++) host.waitMs(50);
        ApiPicBookOut book = new ApiPicBookOut();
        book.setBid(-1);
        book.setPicBookImgUrl(item.getImgUrl());
        book.setVersion(item.getEnName() + item.getVersion());
        book.setPicBookName(out.getKeyPath());
        Lessons.open(host, new Intent(host.app, PicGayFollowActivity.class).putExtra("ApiPicBook", book)
                .putExtra("zipFileName", out.getBook().getBookName() + "/" + nameZip).putExtra("type", "PONUN"));
        Lessons.assertTop(host, PicGayFollowActivity.class);
        assertEquals("the three reading pages", 3, ((androidx.viewpager.widget.ViewPager) host.view("myLimitViewPage", 0)).getAdapter().getCount());
    }

    /** T055 role-play: the words, then the dialogue line by line; Next waits for a recording. */
    @Test
    public void rolePlayScoresEachLineBeforeTheNext() throws Exception {
        Lessons.open(host, Lessons.route(host, SitDialogueActivity.class, module("M3-T055")));
        assertEquals("panda", text("tvSitDiaItemWord", 0));
        assertEquals(2, ((androidx.recyclerview.widget.RecyclerView) host.view("rvSitDialogueList", 0)).getAdapter().getItemCount());
        assertEquals("the words side by side", 2, host.find("nrpSitDiaItemBar").size());
        host.tap("nrpSitDiaItemBar", 0);
        host.tap("nrpSitDiaItemBar", 1); // the first word's sound stops, the second's plays
        host.waitMs(500);
        host.tap("tvSitDialogueSubmit", 0);
        Lessons.assertTop(host, SitDialogueChildActivity.class);
        assertEquals("1 / 2", text("tvSitDiaChildNumber", 0));
        assertEquals("What can you see?", text("tvSitDiaChildMainQuestion", 0));
        host.tap("ivSitDiaChildNext", 0);
        assertEquals("not recorded yet: stays", "1 / 2", text("tvSitDiaChildNumber", 0));
        int first = speak(true);
        assertTrue("score " + first, first >= 60);
        host.tap("ivSitDiaChildNext", 0);
        assertEquals("2 / 2", text("tvSitDiaChildNumber", 0));
        assertEquals("Do you like monkeys?", text("tvSitDiaChildMainQuestion", 0));
        host.shot("role-play");
    }

    /** Shows the answer panel, records the current line and returns the score shown. */
    private int speak(boolean loud) {
        microphone(loud);
        host.tap("ivSitDiaChildFNext", 0);
        host.tap("rlSitDiaChildRecording", 0);
        for (int i = 0; i < 100 && host.find("stvSitDiaChildResult").isEmpty(); i++) host.waitMs(100);
        return Integer.parseInt(text("stvSitDiaChildResult", 0));
    }

    /** Role-play rule: a silent line scores 0 and the summary marks it wrong, a spoken one right; the share card shows 50 %. */
    @Test
    public void rolePlaySummaryMarksSilentLinesWrong() throws Exception {
        Lessons.open(host, Lessons.route(host, SitDialogueActivity.class, module("M3-T055")));
        host.tap("tvSitDialogueSubmit", 0);
        assertTrue(speak(true) >= 60);
        host.tap("ivSitDiaChildNext", 0);
        assertEquals(0, speak(false));
        host.tap("ivSitDiaChildNext", 0);
        List<View> cells = host.find("tvGradeNum");
        assertEquals(2, cells.size());
        assertSame(host.app.getDrawable(com.cyvalia.common.R.drawable.circle_hasread).getConstantState(), cells.get(0).getBackground().getConstantState());
        assertSame(host.app.getDrawable(com.cyvalia.common.R.drawable.circle_wrongread).getConstantState(), cells.get(1).getBackground().getConstantState());
        host.shot("role-play-summary");
        // shared: the practice card with the share of lines spoken right
        host.tap("tvYes", 0);
        for (int i = 0; i < 50 && !(host.top() instanceof PracticeShareActivity); i++) host.waitMs(100);
        Lessons.assertTop(host, PracticeShareActivity.class);
        assertEquals("50%", text("tvPracticeShareScore", 0));
        assertEquals("2", text("tvPracticeShareTotal", 0));
        host.shot("role-play-share");
    }

    /** T079 image dubbing: each line of the picture recorded and scored; done: the result averages them, the lines reached the server. */
    @Test
    public void imageDubbingScoresEachLineAndSharesTheResult() throws Exception {
        Lessons.open(host, Lessons.route(host, ImageDubbingHomeActivity.class, module("M2-T079")));
        host.tap("flStartDubbing", 0);
        Lessons.assertTop(host, ImageDubbingActivity.class);
        assertEquals("The sheep is white.", text("tvContent", 0));
        host.scroll("recyclerView", 2);
        host.tap("flImageDubbingFoot", 0);
        Lessons.assertTop(host, ImageDubbingActivity.class);
        host.scroll("recyclerView", 0);
        microphone(true);
        int sum = 0;
        for (int line = 0; line < 2; line++) {
            host.tap("v_parent", line);
            host.tap("ivStoryDubbRecordBtn", line);
            for (int i = 0; i < 150 && host.find("tvStoryDubbScore").size() <= line; i++) host.waitMs(100);
            int score = Integer.parseInt(text("tvStoryDubbScore", line));
            assertTrue("line " + line + " scored " + score, score >= 60);
            sum += score;
            host.waitMs(1000);
        }
        host.shot("image-dubbing");
        host.scroll("recyclerView", 2);
        host.tap("flImageDubbingFoot", 0);
        for (int i = 0; i < 100 && !(host.top() instanceof ImageDubbingResultActivity); i++) host.waitMs(100);
        Lessons.assertTop(host, ImageDubbingResultActivity.class);
        assertEquals(String.valueOf(sum / 2), text("tvScore", 0));
        assertEquals("1/2 The sheep is white.", text("tvContent", 0).trim());
        host.shot("image-dubbing-result");
        ImgDubShareBean shared = RetrofitManager.getInstance().getCommonService()
                .postQueryImgDubShare(APIktKt.GetRequestBody(host.app, new org.json.JSONObject().put("shareCode", host.top().getIntent().getStringExtra("shareCode"))))
                .compose(RxAdapter.exceptionTransformer()).blockingFirst();
        assertEquals(2, shared.getShareList().size());
    }

    /** The home lists the pictures: the second one is chosen and dubbed to its result. */
    @Test
    public void imageDubbingDubsTheSecondPictureChosenInTheList() throws Exception {
        Lessons.open(host, Lessons.route(host, ImageDubbingHomeActivity.class, module("M2-T079")));
        assertEquals(2, host.find("v_parent").size());
        assertTrue(host.view("v_parent", 1).getHeight() > 0);
        host.tap("v_parent", 1);
        assertEquals(1, ((ImageDubbingHomeActivity) host.top()).getMAdapter().getSelectIndex());
        host.shot("home-second");
        host.tap("flStartDubbing", 0);
        Lessons.assertTop(host, ImageDubbingActivity.class);
        assertEquals("The horse runs fast.", text("tvContent", 0));
        microphone(true);
        host.tap("ivStoryDubbRecordBtn", 0);
        for (int i = 0; i < 150 && host.find("tvStoryDubbScore").isEmpty(); i++) host.waitMs(100);
        int score = Integer.parseInt(text("tvStoryDubbScore", 0));
        assertTrue("scored " + score, score >= 60);
        host.waitMs(1000);
        host.tap("flImageDubbingFoot", 0);
        for (int i = 0; i < 100 && !(host.top() instanceof ImageDubbingResultActivity); i++) host.waitMs(100);
        Lessons.assertTop(host, ImageDubbingResultActivity.class);
        assertEquals(String.valueOf(score), text("tvScore", 0));
        assertEquals("1/1 The horse runs fast.", text("tvContent", 0).trim());
    }

    /** T018 balloons: the sentence and one box per letter; a right letter fills its box, a wrong one is spent. */
    @Test
    public void balloonLettersFillTheWord() throws Exception {
        Lessons.open(host, Lessons.route(host, GameBallonActivity.class, module("M3-T018")));
        host.waitMs(2000);
        assertEquals("I have a __________.", text("tvGameBallContent", 0));
        assertEquals("1/2", text("tvGameBallonNumb", 0));
        android.view.ViewGroup boxes = (android.view.ViewGroup) host.view("llShowTextAnswer", 0);
        assertEquals(3, boxes.getChildCount());
        host.tap("ivGame_a", 0);
        assertEquals("a", ((TextView) boxes.getChildAt(1)).getText().toString());
        assertEquals("", ((TextView) boxes.getChildAt(0)).getText().toString());
        host.tap("ivGame_z", 0);
        assertFalse("a wrong letter is spent", host.view("ivGame_z", 0).isEnabled());
        host.tap("ivGame_c", 0);
        host.tap("ivGame_t", 0);
        for (int i = 0; i < 150 && text("tvGameBallonNumb", 0).startsWith("1"); i++) host.waitMs(100);
        assertEquals("2/2", text("tvGameBallonNumb", 0));
        host.shot("balloons");
    }

    /** Balloon rule: the fourth wrong letter fails the word, costs 90 s and moves on; the last word shows the time. */
    @Test
    public void balloonFourWrongLettersCostNinetySeconds() throws Exception {
        Lessons.open(host, Lessons.route(host, GameBallonActivity.class, module("M3-T018")));
        host.waitMs(2000);
        for (String letter : new String[]{"z", "x", "q", "w"}) host.tap("ivGame_" + letter, 0);
        for (int i = 0; i < 150 && text("tvGameBallonNumb", 0).startsWith("1"); i++) host.waitMs(100);
        assertEquals("2/2", text("tvGameBallonNumb", 0));
        for (String letter : new String[]{"d", "o", "g"}) host.tap("ivGame_" + letter, 0);
        for (int i = 0; i < 150 && host.find("llGameOnLResult").isEmpty(); i++) host.waitMs(100);
        assertEquals("01:30", text("tvGameOnLResultScore", 0));
    }

    /** T022 hide-and-seek: the words hide in tiles; only the next word in order fills the sentence's blank. */
    @Test
    public void hideAndSeekFillsTheBlanksInOrder() throws Exception {
        Lessons.open(host, Lessons.route(host, HideAndSeekActivity.class, module("M3-T022")));
        host.waitMs(2000);
        assertEquals("1/2", text("tvHideAndSeeNumber", 0));
        List<String> tiles = new ArrayList<>();
        for (int i = 1; i <= 7; i++) tiles.add(String.valueOf(((TextView) host.view("tvHideAndSeeLottie" + i, 0)).getText()));
        assertTrue(tiles.toString(), tiles.contains("have") && tiles.contains("ball"));
        TextView sentence = (TextView) host.view("tvHideAndSeeText", 0);
        drop(sentence, "tvHideAndSeeLottie" + (tiles.indexOf("ball") + 1));
        assertEquals("out of order: unchanged", "I _____   a red _____   .", sentence.getText().toString());
        drop(sentence, "tvHideAndSeeLottie" + (tiles.indexOf("have") + 1));
        assertEquals("I   have a red _____   .", sentence.getText().toString());
        host.shot("hide-and-seek");
    }

    /** Picks up a tile (its touch starts the drag) and drops it on the sentence. */
    private void drop(View sentence, String tileId) throws Exception {
        TextView tile = (TextView) host.view(tileId, 0);
        View holder = host.find("rlHideAndSeeBg" + tileId.substring(tileId.length() - 1)).get(0);
        host.waitMs(300);
        holder.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        ClipData data = new ClipData(null, new String[]{ClipDescription.MIMETYPE_TEXT_PLAIN}, new ClipData.Item(tile.getText()));
        sentence.dispatchDragEvent(drag(DragEvent.ACTION_DRAG_STARTED, data));
        sentence.dispatchDragEvent(drag(DragEvent.ACTION_DROP, data));
        sentence.dispatchDragEvent(drag(DragEvent.ACTION_DRAG_ENDED, data));
        host.settle();
    }

    /** A drag event as the system delivers it (DragEvent has no public factory). */
    private static DragEvent drag(int action, ClipData data) throws Exception {
        Method obtain = null;
        for (Method m : DragEvent.class.getDeclaredMethods()) {
            if (m.getName().equals("obtain") && (obtain == null || m.getParameterCount() > obtain.getParameterCount())) obtain = m;
        }
        obtain.setAccessible(true);
        Class<?>[] types = obtain.getParameterTypes();
        Object[] args = new Object[types.length];
        boolean first = true;
        int floats = 0;
        for (int i = 0; i < types.length; i++) {
            if (types[i] == int.class) { args[i] = first ? action : 0; first = false; }
            else if (types[i] == float.class) args[i] = floats++ < 2 ? 10f : 0f;
            else if (types[i] == boolean.class) args[i] = false;
            else if (types[i] == ClipData.class) args[i] = data;
            else if (types[i] == ClipDescription.class) args[i] = data.getDescription();
        }
        return (DragEvent) obtain.invoke(null, args);
    }

    /** Opens video class 2 with the clock held until its lyric file (downloaded on a worker thread in real time) is read. */
    private VideoClass2Activity videoClass2() throws Exception {
        // no resume position kept from another test (the preferences helper is a process-wide singleton)
        android.content.SharedPreferences pref = com.cyvalia.common.util.sp.SharedPrefStuUtils.getInstance(host.app).getPref();
        for (String key : pref.getAll().keySet()) if (key.endsWith("colours.mp4")) pref.edit().remove(key).commit();
        host.app.startActivity(Lessons.route(host, VideoClass2Activity.class, module("M3-T080")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        host.settle();
        Lessons.assertTop(host, VideoClass2Activity.class);
        VideoClass2Activity v = (VideoClass2Activity) host.top();
        for (int i = 0; i < 400 && v.getStStr() == null; i++) { Thread.sleep(25); host.settle(); }
        return v;
    }

    /** T080 video class 2: the video plays on to the first question's time; the question screen takes over, the video held. */
    @Test
    public void videoClassHandsOffToTheQuestionWhilePlaying() throws Exception {
        VideoClass2Activity v = videoClass2();
        assertEquals(2, v.getStStr().size());
        v.handleQuestionProgress(200);
        assertEquals("before the first question's time nothing is held", "", v.getLastQuestion());
        host.shot("video-class2");
        for (int i = 0; i < 100 && !(host.top() instanceof ContrallLessonActivity); i++) host.waitMs(100);
        Lessons.assertTop(host, ContrallLessonActivity.class);
        assertEquals("OPW-1-1", v.getLastQuestion());
        assertFalse("held for the question", v.currentVideoView().isPlaying());
        for (int i = 0; i < 150 && host.find("tv_questionText").isEmpty(); i++) host.waitMs(100);
        assertEquals("Listen and choose the letter.", text("tv_questionText", 0));
        host.shot("video-class2-question");
    }

    /** T050 picture book from its module: downloaded, read along, each page read aloud and scored, shared: the result. */
    @Test
    public void pictureBookReadAloudIsScoredAndShared() throws Exception {
        // the book's module, handed to OnLineIntoActivity by its template code as the book screen's list does
        Activity book = Books.open(host, 1005);
        new com.cyvalia.common.activity.OnLineIntoActivity(book).IntoActivityByTemplateCode(module("EN1A-U2-BOOK"), shown -> { });
        host.settle();
        host.tap("tvYes", 0);
        for (int i = 0; i < 100 && !(host.top() instanceof PictureBookDetailActivity); i++) host.waitMs(100);
        Lessons.assertTop(host, PictureBookDetailActivity.class);
        for (int i = 0; i < 50 && !text("tvPicBDetailNumb", 0).equals("1 / 2"); i++) host.waitMs(100);
        host.shot("picture-book");
        host.tap("ivPicBDBtnRec", 0);
        Lessons.assertTop(host, Demo2Activity.class);
        for (int i = 0; i < 50 && !text("tvPicBDetailNumb", 0).equals("1 / 2"); i++) host.waitMs(100);
        java.lang.reflect.Field span = Demo2Activity.class.getDeclaredField("timeTotal"); // set once the page's sound plays
        span.setAccessible(true);
        for (int i = 0; i < 100 && span.getInt(host.top()) == 0; i++) host.waitMs(100);
        microphone(true);
        for (int page = 0; page < 2; page++) {
            if (page == 1) {
                // the next page as a child reaches it: a swipe across the pages
                host.drag("vpPicBDetail", -600, 0);
                for (int i = 0; i < 20 && !text("tvPicBDetailNumb", 0).equals("2 / 2"); i++) host.waitMs(100);
                assertEquals("a swipe turns the page", "2 / 2", text("tvPicBDetailNumb", 0));
                // auto-advance on, the last page's sound played on to its end: the book stays on it
                host.tap("ivPlayAudioBtn", 0);
                host.tap("stvPicBDPlayAudio", 0);
                host.waitMs(2500);
                assertEquals("2 / 2", text("tvPicBDetailNumb", 0));
            }
            host.tap("stvPicBDRecord", 0);
            host.waitMs(1800);
            host.tap("rpPicBDRecordingBtn", 0);
            for (int i = 0; i < 100 && host.find("rlPicBDResult").isEmpty(); i++) host.waitMs(100);
            assertTrue("page " + page + " scored " + text("stvPicBDResScore", 0), Integer.parseInt(text("stvPicBDResScore", 0)) >= 60);
        }
        host.shot("read-aloud");
        host.tap("stvShare", 0);
        for (int i = 0; i < 100 && !(host.top() instanceof DemoResultActivity); i++) host.waitMs(100);
        Lessons.assertTop(host, DemoResultActivity.class);
        assertEquals("1/2 This is my school.", text("tvContent", 0).trim());
        assertTrue(text("tvScore", 0), Integer.parseInt(text("tvScore", 0)) >= 60);
        host.shot("picture-book-result");
        // the two pages reached the server under the share code the result screen shares
        String code = host.top().getIntent().getStringExtra("shareCode");
        ImgDubShareBean shared = RetrofitManager.getInstance().getCommonService()
                .postQueryImgDubShare(APIktKt.GetRequestBody(host.app, new org.json.JSONObject().put("shareCode", code)))
                .compose(RxAdapter.exceptionTransformer()).blockingFirst();
        assertEquals(2, shared.getShareList().size());
    }

    /** Senior: T058 book whose pages carry clips: record opens the page's clips (DemoActivity), each read aloud and scored; done: the result. */
    @Test
    public void seniorPictureBookScoresEachClipOfThePage() throws Exception {
        Activity book = Books.open(host, 1005);
        new com.cyvalia.common.activity.OnLineIntoActivity(book).IntoActivityByTemplateCode(module("M3-T058"), shown -> { });
        host.settle();
        host.tap("tvYes", 0);
        for (int i = 0; i < 100 && !(host.top() instanceof PictureBookDetailActivity); i++) host.waitMs(100);
        Lessons.assertTop(host, PictureBookDetailActivity.class);
        // the book opens on the page it was left on (kept by the app across runs): the child turns to the first
        ((androidx.viewpager.widget.ViewPager) host.view("vpPicBDetail", 0)).setCurrentItem(0);
        for (int i = 0; i < 50 && !text("tvPicBDetailNumb", 0).equals("1 / 2"); i++) host.waitMs(100);
        host.tap("ivPicBDBtnRec", 0);
        Lessons.assertTop(host, DemoActivity.class);
        androidx.recyclerview.widget.RecyclerView clips = (androidx.recyclerview.widget.RecyclerView) host.view("recyclerView", 0);
        assertEquals("This is my desk.", text("tvStoryDubbContentEN", 0));
        microphone(true);
        int sum = 0;
        for (int clip = 0; clip < 2; clip++) {
            clips.scrollToPosition(clip);
            host.waitMs(200);
            int row = host.find("iv_record").size() > clip ? clip : 0;
            host.tap("iv_record", row);
            for (int i = 0; i < 150 && host.find("tvStoryDubbScore").size() <= row; i++) host.waitMs(100);
            int score = Integer.parseInt(text("tvStoryDubbScore", row));
            assertTrue("clip " + clip + " scored " + score, score >= 60);
            sum += score;
            host.waitMs(1000);
        }
        host.shot("senior-clips");
        clips.scrollToPosition(2);
        host.waitMs(200);
        host.tap("flDemoFoot", 0);
        for (int i = 0; i < 100 && !(host.top() instanceof DemoResultActivity); i++) host.waitMs(100);
        Lessons.assertTop(host, DemoResultActivity.class);
        assertEquals("1/2 This is my desk.", text("tvContent", 0).trim());
        assertEquals(String.valueOf(sum / 2), text("tvScore", 0));
        host.shot("senior-result");
    }

    /** Senior clips: a clip read aloud and scored, then retaken in silence (score 0): the clip keeps its good recording. */
    @Test
    public void seniorClipRetakeScoringZeroKeepsTheGoodRecording() throws Exception {
        Activity book = Books.open(host, 1005);
        new com.cyvalia.common.activity.OnLineIntoActivity(book).IntoActivityByTemplateCode(module("M3-T058"), shown -> { });
        host.settle();
        if (!host.find("tvYes").isEmpty()) host.tap("tvYes", 0); // the package's download, unless an earlier test made it
        for (int i = 0; i < 100 && !(host.top() instanceof PictureBookDetailActivity); i++) host.waitMs(100);
        ((androidx.viewpager.widget.ViewPager) host.view("vpPicBDetail", 0)).setCurrentItem(0);
        for (int i = 0; i < 50 && !text("tvPicBDetailNumb", 0).equals("1 / 2"); i++) host.waitMs(100);
        host.tap("ivPicBDBtnRec", 0);
        DemoActivity demo = (DemoActivity) host.top();
        microphone(true);
        host.tap("iv_record", 0);
        for (int i = 0; i < 150 && host.find("tvStoryDubbScore").isEmpty(); i++) host.waitMs(100);
        host.waitMs(1000);
        String kept = demo.getAdapter().getData().get(0).getVoicePath();
        byte[] good = java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(kept));
        microphone(false);
        host.tap("iv_record", 0);
        String low = host.app.getString(com.cyvalia.common.R.string.msg_error_testing_low_score);
        for (int i = 0; i < 150 && !low.equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()); i++) host.waitMs(100);
        host.waitMs(1000);
        assertEquals(low, org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals(kept, demo.getAdapter().getData().get(0).getVoicePath());
        org.junit.Assert.assertArrayEquals(good, java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(kept)));
    }
}
