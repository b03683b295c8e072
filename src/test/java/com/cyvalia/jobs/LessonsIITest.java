package com.cyvalia.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.cyvalia.api.RetrofitManager;
import com.cyvalia.api.entity.book.MyBook;
import com.cyvalia.api.entity.login.UserInfo;
import com.cyvalia.api.entity.online.QueryTemplateOut;
import com.cyvalia.api.entity.online.ShareInfoData;
import com.cyvalia.api.http.RxAdapter;
import com.cyvalia.common.kt.APIktKt;
import com.cyvalia.common.lepRequest.common.lelConsts;
import com.cyvalia.common.lepRequest.request.lelCommonRequest;
import com.cyvalia.common.lepRequest.request.lelCommonRequestCallback;
import com.cyvalia.common.util.Des3Util;
import com.cyvalia.common.util.StringTUtils;
import com.cyvalia.host.DeviceRunner;
import com.cyvalia.host.Host;
import com.cyvalia.host.Server;
import com.cyvalia.server.LessonHandler;

import java.io.File;
import com.cyvalia.lesson.activity.picfragment.FunDubbing2Activity;
import com.cyvalia.lesson.activity.picfragment.FunDubbing2HomeActivity;
import com.cyvalia.lesson.activity.picfragment.FunDubbing2ResultActivity;
import com.cyvalia.lesson.activity.picfragment.FunDubbing2MyActivity;
import com.cyvalia.lesson.activity.picfragment.FunDubbingActivity;
import com.cyvalia.lesson.activity.picfragment.FunDubbingHomeActivity;
import com.cyvalia.lesson.activity.picfragment.FunDubbingMyActivity;
import com.cyvalia.lesson.activity.picfragment.FunDubbingResultActivity;
import com.cyvalia.lesson.activity.picfragment.HyphenateWordsActivity;
import com.cyvalia.lesson.activity.picfragment.ImageDubbingHomeActivity;
import com.cyvalia.lesson.activity.picfragment.KaraokeActivity;
import com.cyvalia.lesson.activity.picfragment.KaraokePreviewActivity;
import com.cyvalia.lesson.activity.picfragment.ListenChoiceActivity;
import com.cyvalia.lesson.activity.picfragment.PicturemixWordsActivity;
import com.cyvalia.lesson.activity.picfragment.SeeandDo2Activity;
import com.cyvalia.lesson.activity.picfragment.SeeandDoActivity;
import com.cyvalia.lesson.activity.picfragment.SeeandDoPreviewActivity;
import com.cyvalia.lesson.activity.picfragment.SentenceActivity;
import com.cyvalia.lesson.activity.picfragment.StoryDubbPreviewActivity;
import com.cyvalia.lesson.activity.picfragment.StoryDubbingActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

/**
 * Lesson screens II: a logged-in learner opens a module of book 1005; the screen gets the module's
 * template data the way the book screens fetch it (lesson/queryData) and is started with the extras
 * OnLineIntoActivity's route carries ("moduleCode" = the QueryTemplateOut).
 */
@RunWith(DeviceRunner.class)
public class LessonsIITest {
    private Host host;

    @Before
    public void start() throws Exception {
        Server.start();
        host = new Host();
        login("13800000001", "abc123");
    }

    @After
    public void quiet() {
        org.robolectric.shadows.ShadowAudioRecord.clearSource();
    }

    /** Logs in at the stand-in as LoginActivity does and keeps the user as the app does after a login. */
    private void login(String phone, String pwd) throws Exception {
        JSONObject entity = new JSONObject();
        entity.put("accountType", "phone");
        entity.put("appType", "1");
        entity.put("phoneNumber", Des3Util.encode(phone));
        entity.put("pwd", Des3Util.encode(pwd));
        UserInfo user = RetrofitManager.getInstance().getCommonService()
                .login(APIktKt.GetRequestBody(host.app, entity))
                .compose(RxAdapter.exceptionTransformer()).blockingFirst();
        APIktKt.saveUserInfo(host.app, user);
    }

    /** The module's template data, asked for as NewBookFunAdapter asks (moduleCode, bookId), and filled in as it fills it. */
    private QueryTemplateOut module(String moduleCode) throws Exception {
        MyBook book = new MyBook();
        book.setBookId(1005);
        book.setBookName("英语 一年级上册");
        com.alibaba.fastjson.JSONObject head = StringTUtils.OuterParametersToken(host.app);
        com.alibaba.fastjson.JSONObject body = new com.alibaba.fastjson.JSONObject();
        body.put("moduleCode", moduleCode);
        body.put("bookId", book.getBookId());
        head.put("data", body);
        final QueryTemplateOut[] got = new QueryTemplateOut[1];
        final String[] error = new String[1];
        lelCommonRequest.getInstance().upLoadData(head.toString(), lelConsts.GET_QUERYDATA, "templateOut",
                new lelCommonRequestCallback<QueryTemplateOut>() {
                    @Override public void onSuccess(QueryTemplateOut t) { got[0] = t; }
                    @Override public void onFailures(Exception e) { error[0] = String.valueOf(e); }
                    @Override public void onError(String msg) { error[0] = msg; }
                    @Override public void onRequsetResultUI() { }
                });
        for (int i = 0; i < 100 && got[0] == null && error[0] == null; i++) host.waitMs(50);
        assertNotNull("queryData " + moduleCode + ": " + error[0], got[0]);
        QueryTemplateOut t = got[0];
        t.setKeyPath(StringTUtils.replaceBookNameLetter(book.getBookName()) + "_" + moduleCode);
        t.setModuleCode(moduleCode);
        t.setStaus(-1);
        t.setBoolI(book.getBookId());
        t.setBook(book);
        t.setQueryTempTitle(t.getList() != null && !t.getList().isEmpty() ? t.getList().get(0).getEnName() : t.getEnName());
        return t;
    }

    /** Starts a screen with the extras the module's route carries. */
    private Activity open(Class<? extends Activity> screen, QueryTemplateOut t) {
        Intent intent = new Intent(host.app, screen).putExtra("moduleCode", t).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        host.app.startActivity(intent);
        host.settle();
        host.waitMs(500);
        return host.top();
    }

    private String text(String id) {
        return text(id, 0);
    }

    private String text(String id, int n) {
        return String.valueOf(((TextView) host.view(id, n)).getText());
    }

    /**
     * The sentences of the module one by one, each said and scored; submitted (confirmed), the summary lists both
     * with their average on the screen, and closes it.
     */
    @Test
    public void sentencesReadAloudToTheSummary() throws Exception {
        allowRecording();
        Activity a = open(SentenceActivity.class, module("M2-T045"));
        assertTrue(String.valueOf(a), a instanceof SentenceActivity);
        host.shot("sentence");
        String[] said = {"duck", "pig"};
        for (int line = 0; line < 2; line++) {
            if (line > 0) host.tap("ivSentNext", 0);
            assertEquals((line + 1) + "/2", text("tvSentNumber"));
            host.waitMs(1500);
            host.say(said[line]);
            host.tap("ivSentRecord", 0);
            for (int i = 0; i < 100 && host.find("rlSentResult").isEmpty(); i++) host.waitMs(100);
            assertFalse("sentence " + line + " scored", host.find("rlSentResult").isEmpty() || text("stvSentResScore").isEmpty());
        }
        host.tap("tvSentSubmit", 0);
        host.tap("tvYes", 0);
        host.waitMs(500);
        host.shot("sentences-summary");
        androidx.recyclerview.widget.RecyclerView rows = (androidx.recyclerview.widget.RecyclerView) host.view("rvSentSubmitList", 0);
        assertEquals("the summary lists both sentences", 2, rows.getChildCount());
        assertFalse("the average", text("tvSentAverageScore").isEmpty());
        android.graphics.Rect r = new android.graphics.Rect();
        assertTrue("close on the screen", host.view("tvSentClose", 0).getGlobalVisibleRect(r));
        host.tap("tvSentClose", 0);
        host.waitMs(500);
        assertTrue("closed", a.isFinishing() || a.isDestroyed());
    }

    private Activity run(String shot, Class<? extends Activity> screen, String moduleCode) throws Exception {
        Activity a = open(screen, module(moduleCode));
        System.out.println(host.dump());
        host.shot(shot);
        assertTrue(String.valueOf(a), screen.isInstance(a));
        return a;
    }

    /** Microphone and storage allowed, as the child allows them at the first recording. */
    private void allowRecording() {
        org.robolectric.Shadows.shadowOf(host.app).grantPermissions(android.Manifest.permission.RECORD_AUDIO,
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * T007 story dubbing: the list button lists the sentences (the device is online); each is said, recorded and
     * scored; the footer mixes the takes into the film; the preview plays it, saves it and shares it.
     */
    @Test
    public void storyDubbing() throws Exception {
        allowRecording();
        run("story-dubbing", StoryDubbingActivity.class, "M2-T007");
        host.waitMs(3000); // the film downloaded and split
        host.tap("ivStroyDubbingList", 0);
        assertEquals(2, host.find("tvStoryDubbContentEN").size());
        assertEquals("This is a cow.", text("tvStoryDubbContentEN"));
        long tapped = 0;
        for (int line = 0; line < 2; line++) {
            if (line > 0) host.tap("tvStoryDubbContentEN", line);
            host.waitMs(1500);
            // the record button takes one tap a second of the phone's clock
            while (System.currentTimeMillis() - tapped < 1100) host.waitMs(100);
            host.say(line == 0 ? "cow" : "moo");
            host.tap("ivStoryDubbRecordBtn", line);
            tapped = System.currentTimeMillis();
            for (int i = 0; i < 150 && host.find("tvStoryDubbScore").size() <= line; i++) host.waitMs(100);
            assertTrue("sentence " + line + " scored", host.find("tvStoryDubbScore").size() > line);
        }
        host.tap("flStoryDubbFoot", 0);
        for (int i = 0; i < 300 && !(host.top() instanceof StoryDubbPreviewActivity); i++) host.waitMs(100);
        Activity preview = host.top();
        assertTrue(String.valueOf(preview), preview instanceof StoryDubbPreviewActivity);
        File mix = new File(((ShareInfoData) preview.getIntent().getSerializableExtra("StoryDubbPreviewData")).getVideoPath());
        assertTrue("the takes mixed into the film", mix.length() > 0);
        host.waitMs(500);
        assertTrue("the preview plays it", ((com.dueeeke.videoplayer.player.VideoView) host.view("vvSDPreview", 0)).isPlaying());
        host.shot("story-dubbing-preview");
        host.tap("tvSDPreviewRusltSave", 0);
        assertTrue(String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()).startsWith(host.app.getString(com.cyvalia.common.R.string.msg_save_success)));
        // a book's dub: the activity's buttons (dub again, hand in) are not shown
        assertTrue(host.find("tvDubShowAgainBtn").isEmpty() && host.find("tvDubShowCompleteBtn").isEmpty());
        host.tap("tvSDPreviewRusltRealse", 0);
        // shared (uploaded, a share code): the share panel opens, its save choice left out
        for (int i = 0; i < 100 && host.find("rlCommonShowWechartBg").isEmpty(); i++) host.waitMs(100);
        assertTrue("shared", host.find("llCommonShowSaveAll").isEmpty() && !host.find("rlCommonShowWechartBg").isEmpty());
        // to a friend and to the moments: the dub's share card (type 1), sent to a chat or to the timeline
        String[] choices = {"llCommonShowshareFriend", "llCommonShowshareAll"};
        for (int c = 0; c < 2; c++) {
            if (c > 0) host.tap("tvSDPreviewRusltRealse", 0); // the share kept: the panel at once
            host.tap(choices[c], 0);
            for (int i = 0; i < 50 && !(host.top() instanceof com.cyvalia.common.activity.ShareActivity); i++) host.waitMs(100);
            Activity card = host.top();
            assertTrue(choices[c] + ": " + card, card instanceof com.cyvalia.common.activity.ShareActivity);
            assertEquals(1, card.getIntent().getIntExtra("type", 0));
            assertEquals(choices[c], c == 0, card.getIntent().getBooleanExtra("isFriend", true));
            assertTrue(((com.cyvalia.api.entity.share.ShareBean) card.getIntent().getSerializableExtra("bean")).getScan().contains("shareCode="));
            host.back();
            Lessons.assertTop(host, StoryDubbPreviewActivity.class);
        }
        // the link: copied
        host.tap("tvSDPreviewRusltRealse", 0);
        host.tap("llCommonShowshareFb", 0);
        assertEquals(host.app.getString(com.cyvalia.common.R.string.copylinksuccess), String.valueOf(ShadowToast.getTextOfLatestToast()));
        android.content.ClipboardManager clip = (android.content.ClipboardManager) host.app.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        assertTrue(String.valueOf(clip.getPrimaryClip().getItemAt(0).getText()).contains("shareCode="));
        // closed
        host.tap("tvSDPreviewRusltRealse", 0);
        host.tap("tvGameCommonShowWC", 0);
        assertTrue(host.find("rlCommonShowWechartBg").isEmpty());
    }

    /**
     * T008 karaoke: the lyrics load and the original plays with them; the whole song sung and recorded reaches
     * the preview, which saves the take and shares it (no WeChat on this device: its notice).
     */
    @Test
    public void karaoke() throws Exception {
        allowRecording();
        run("karaoke", KaraokeActivity.class, "M2-T008");
        com.cyvalia.common.view.lrc.LrcView lyrics = (com.cyvalia.common.view.lrc.LrcView) host.view("lvKaraokeText", 0);
        for (int i = 0; i < 50 && lyrics.getText() == null; i++) host.waitMs(100);
        assertEquals("Old MacDonald had a farm,", lyrics.getText());
        // the lines (drawn in their default colour) stand on a background they can be read on
        android.view.View behind = lyrics;
        while (behind.getBackground() == null && behind.getParent() instanceof android.view.View) behind = (android.view.View) behind.getParent();
        assertTrue(String.valueOf(behind.getBackground()), behind.getBackground() instanceof android.graphics.drawable.ColorDrawable);
        int bg = ((android.graphics.drawable.ColorDrawable) behind.getBackground()).getColor();
        assertTrue("lyric " + Integer.toHexString(lyrics.getDefaultColor()) + " on " + Integer.toHexString(bg),
                Math.abs(android.graphics.Color.luminance(lyrics.getDefaultColor()) - android.graphics.Color.luminance(bg)) > 0.5f);
        host.say("old");
        host.tap("ivKaraokeSongBtn", 0);
        for (int i = 0; i < 200 && !(host.top() instanceof KaraokePreviewActivity); i++) host.waitMs(100);
        Activity preview = host.top();
        assertTrue(String.valueOf(preview), preview instanceof KaraokePreviewActivity);
        File take = new File(((ShareInfoData) preview.getIntent().getSerializableExtra("KaraokePreviewData")).getVideoPath());
        assertTrue("the sung take", take.length() > 0);
        host.shot("karaoke-preview");
        host.tap("tvKaraokePSaveBtn", 0);
        assertTrue("saved", new File(lelConsts.BOOKDOWNLOAD_PATH + "student_onlinelesson/karaoke_save/" + take.getName()).length() > 0);
        host.tap("tvKaraokePShowBtn", 0);
        assertEquals(host.app.getString(com.cyvalia.common.R.string.msg_uninstall_wechat), String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
    }

    /**
     * T009 see-and-do: record is tapped, the demo plays again while the camera films the child; at its end the
     * demo, made small, is laid over the film and the preview plays the result, which is saved to the phone.
     */
    @Test
    public void seeAndDoFilmsAlongTheDemoAndPreviewsTheResult() throws Exception {
        Activity a = run("see-and-do", SeeandDoActivity.class, "M2-T009");
        QueryTemplateOut t = (QueryTemplateOut) a.getIntent().getSerializableExtra("moduleCode");
        File demo = new File(lelConsts.ONLINELESSON_FILE(a) + "seedo_video/" + t.getKeyPath() + "/jump.mp4");
        film(demo, "filming", () -> host.top() instanceof SeeandDoPreviewActivity);
        Activity preview = host.top();
        assertTrue(String.valueOf(preview), preview instanceof SeeandDoPreviewActivity);
        File mix = new File(((ShareInfoData) preview.getIntent().getSerializableExtra("SeeandDoPreviewData")).getVideoPath());
        assertEquals(t.getKeyPath() + "_mix.mp4", mix.getName());
        assertTrue(mix.length() > 0);
        assertTrue("the camera's film", new File(demo.getParentFile(), t.getKeyPath() + ".mp4").length() > 0);
        host.waitMs(1000);
        Lessons.until(host, () -> LessonHandler.record(Lessons.PHONE).reads.contains("M2-T009"));
        assertTrue(LessonHandler.record(Lessons.PHONE).reads.contains("M2-T009"));
        host.shot("see-and-do-preview");
        host.tap("ivSeeDPreSave", 0);
        assertTrue(new File(android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_MOVIES),
                "student_onlinelesson/seedo_save/" + mix.getName()).length() > 0);
    }

    /** Once the demo is downloaded and has played, record is tapped: the demo plays again while the camera films, until done. */
    private void film(File demo, String shot, java.util.function.BooleanSupplier done) throws Exception {
        for (int i = 0; i < 100 && demo.length() == 0; i++) host.waitMs(100);
        host.waitMs(1500);
        host.tap("ivSeeDoVideotape", 0);
        host.waitMs(300);
        host.shot(shot);
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) host.waitMs(100);
    }

    /** V2: T078 from book 1005's unit 2: the same filming, in the learner's own folder: the film, and the demo laid over it. */
    @Test
    public void seeAndDo2FilmsAlongTheDemo() throws Exception {
        Activity a = fromUnit2("See and Do 2");
        assertTrue(String.valueOf(a), a instanceof SeeandDo2Activity);
        host.shot("see-and-do2");
        QueryTemplateOut t = (QueryTemplateOut) a.getIntent().getSerializableExtra("moduleCode");
        File dir = new File(lelConsts.ONLINELESSON_FILE(a) + com.cyvalia.common.app.ConfigApplication.instance.getPUserInfo().getStudentGuid()
                + "/pw_seedo_video/" + t.getKeyPath());
        File mix = new File(dir, t.getModuleId() + "_mix.mp4");
        film(new File(dir, "clap.mp4"), "filming2", () -> mix.length() > 0);
        assertTrue("the camera's film", new File(dir, t.getModuleId() + ".mp4").length() > 0);
        assertTrue(mix.length() > 0);
        // no star earned yet: the star animation plays over the screen; its close button comes after 3 s
        for (int i = 0; i < 100 && host.find("ivStarClose").isEmpty(); i++) host.waitMs(100);
        host.shot("stars2");
        assertFalse("the star animation", host.find("lavStarAnimation").isEmpty() || host.find("ivStarClose").isEmpty());
        assertNotNull("its stars", ((com.airbnb.lottie.LottieAnimationView) host.view("lavStarAnimation", 0)).getComposition());
    }

    /** V2 on a device whose only camera faces the front: the screen stays and opens that camera. */
    @Test
    public void seeAndDo2OpensAnOnlyFrontCamera() throws Exception {
        org.robolectric.shadows.ShadowCamera.clearCameraInfo();
        android.hardware.Camera.CameraInfo front = new android.hardware.Camera.CameraInfo();
        front.facing = android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT;
        org.robolectric.shadows.ShadowCamera.addCameraInfo(0, front);
        Shadows.shadowOf(host.app.getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_CAMERA, false);
        Activity a = fromUnit2("See and Do 2");
        assertTrue(String.valueOf(a), a instanceof SeeandDo2Activity);
        assertEquals(0, org.robolectric.shadows.ShadowCamera.getLastOpenedCameraId());
    }

    /** T052 fun dubbing's home (microphone allowed), its Start: the dubbing screen. */
    private void startFunDubbing(String shot) throws Exception {
        Shadows.shadowOf(host.app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        run(shot, FunDubbingHomeActivity.class, "M2-T052");
        host.tap("tv_start_dubbing", 0);
        assertTrue(String.valueOf(host.top()), host.top() instanceof FunDubbingActivity);
    }

    /**
     * T052 fun dubbing, Start: the clip's sentences, each said and scored; done: the takes laid over the clip make the work, the
     * result plays it, its release answers (no WeChat: the notice), my works lists it.
     */
    @Test
    public void funDubbingDubsTheClipSentenceBySentence() throws Exception {
        startFunDubbing("fun-dubbing");
        String[] lines = {"Good morning, hens!", "Time to eat."};
        for (int line = 0; line < 2; line++) {
            host.tap("v_parent", line);
            assertEquals(lines[line], text("tvStoryDubbContentEN", line));
            host.say(lines[line]);
            host.tap("ivStoryDubbRecordBtn", line);
            for (int i = 0; i < 100 && host.find("tvStoryDubbScore").size() <= line; i++) host.waitMs(100);
            int score = Integer.parseInt(text("tvStoryDubbScore", line));
            assertTrue("line " + line + " scored " + score, score >= 60);
            host.waitMs(1000);
        }
        host.scroll("recyclerView", 2);
        host.tap("footer", 0);
        for (int i = 0; i < 200 && !(host.top() instanceof FunDubbingResultActivity); i++) host.waitMs(100);
        Activity result = host.top();
        assertTrue(String.valueOf(result), result instanceof FunDubbingResultActivity);
        ShareInfoData work = (ShareInfoData) result.getIntent().getSerializableExtra("pojo");
        assertTrue(work.getVideoPath(), new File(work.getVideoPath()).length() > 0);
        host.shot("fun-dubbing-result");
        assertTrue("the share panel (its close among it) waits for a share", host.find("tvGameCommonShowWC").isEmpty());
        host.tap("tvSDPreviewRusltRealse", 0);
        assertEquals(host.app.getString(com.cyvalia.common.R.string.msg_uninstall_wechat), ShadowToast.getTextOfLatestToast());
        host.back();
        host.tap("to_my_dubbing", 0);
        for (int i = 0; i < 50 && host.find("tv_share").isEmpty(); i++) host.waitMs(100);
        assertTrue(String.valueOf(host.top()), host.top() instanceof FunDubbingMyActivity);
        assertEquals(1, host.find("tv_share").size());
        assertEquals("The Busy Farm", text("tv_title", 0));
        // the work's share and delete buttons carry their words (the adapter sets none)
        assertEquals("分享", text("tv_share", 0));
        assertEquals("删除", text("tv_delete", 0));
        host.shot("my-works");
    }

    /**
     * T052 fun dubbing's 段落模式: the whole clip in one take: after the star the recording runs along the clip (the
     * mode stays while it runs); at the clip's end the take is laid over it and the result (mode 2) plays the work.
     */
    @Test
    public void funDubbingParagraphModeDubsTheWholeClipInOneTake() throws Exception {
        startFunDubbing("fun-dubbing-paragraph");
        host.tap("change_mode", 0);
        assertEquals("the button offers the sentence mode back", host.app.getString(com.cyvalia.common.R.string.sentence_mode), text("tv_mode"));
        host.say("farm");
        host.tap("iv_read_record", 0);
        for (int i = 0; i < 50 && host.find("rl_record_parent").isEmpty(); i++) host.waitMs(100);
        assertFalse("the take runs after the star", host.find("rl_record_parent").isEmpty());
        host.shot("paragraph-recording");
        host.tap("change_mode", 0);
        assertEquals(host.app.getString(com.cyvalia.common.R.string.msg_audio_recording), String.valueOf(ShadowToast.getTextOfLatestToast()));
        for (int i = 0; i < 300 && !(host.top() instanceof FunDubbingResultActivity); i++) host.waitMs(100);
        Activity result = host.top();
        assertTrue(String.valueOf(result), result instanceof FunDubbingResultActivity);
        ShareInfoData work = (ShareInfoData) result.getIntent().getSerializableExtra("pojo");
        assertEquals(2, work.getMode());
        assertTrue(work.getVideoPath(), new File(work.getVideoPath()).length() > 0);
        host.shot("paragraph-result");
    }

    /** Book 1005 (英语 一年级上册), unit 2: its module row of that name tapped, as a child reaches it from the rack. */
    private Activity fromUnit2(String name) throws Exception {
        Books.open(host, 1005);
        host.drag("tvNewBookFunItemUnit", -720, 0);
        host.waitMs(1000);
        for (int n : new int[]{9, 14, 19}) host.drag("tvNewBFChildItemTips", n, -600, 0); // the page swiped on to unit 2's end
        java.util.List<String> rows = Books.texts(host, "tvNewBFChildItemTips");
        assertTrue(rows.toString(), rows.contains(name));
        Books.tapRow(host, "tvNewBFChildItemTips", rows.indexOf(name));
        host.waitMs(3000);
        return host.top();
    }

    /** V2: T059 from book 1005's unit 2: a part's lines chosen, said and scored; done: the dub is mixed and the result plays it. */
    @Test
    public void funDubbing2FromTheBookDubsAPart() throws Exception {
        Shadows.shadowOf(host.app).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertTrue(String.valueOf(host.top()), fromUnit2("Fun Dub 2") instanceof FunDubbing2HomeActivity);
        host.tap("tvFunDub2Start", 0);
        host.waitMs(3000);
        assertTrue(String.valueOf(host.top()), host.top() instanceof FunDubbing2Activity);
        for (int line = 0; line < 2; line++) {
            host.tap("v_parent", line);
            host.say("line");
            host.tap("ivStoryDubbRecordBtn", line);
            for (int i = 0; i < 100 && host.find("tvStoryDubbScore").size() <= line; i++) host.waitMs(100);
            int score = Integer.parseInt(text("tvStoryDubbScore", line));
            assertTrue("line " + line + " scored " + score, score >= 60);
            host.waitMs(1000);
        }
        host.shot("fun-dubbing2");
        host.scroll("rvStroyDubbing", 2);
        host.tap("footer", 0);
        for (int i = 0; i < 200 && !(host.top() instanceof FunDubbing2ResultActivity); i++) host.waitMs(100);
        assertTrue(String.valueOf(host.top()), host.top() instanceof FunDubbing2ResultActivity);
        ShareInfoData dub = (ShareInfoData) host.top().getIntent().getSerializableExtra("StoryDubbPreviewData");
        assertTrue(dub.getVideoPath(), new File(dub.getVideoPath()).length() > 0);
        assertEquals(String.valueOf(dub.getTotalScore()), text("tvScore"));
        host.shot("fun-dubbing2-result");
        // the dub's share page comes from the stand-in once the video is uploaded (share/addStoryInfo)
        java.lang.reflect.Field share = FunDubbing2ResultActivity.class.getDeclaredField("shareUrl");
        share.setAccessible(true);
        Object url = null;
        for (int i = 0; i < 100 && (url = share.get(host.top())) == null; i++) host.waitMs(100);
        assertTrue(String.valueOf(url), String.valueOf(url).contains("shareCode="));
        host.tap("tvShare", 0);
        assertEquals(host.app.getString(com.cyvalia.common.R.string.msg_uninstall_wechat), ShadowToast.getTextOfLatestToast());
        // my dubs open (they read the module's stageId, which the module data must carry) and list the part dubbed
        host.tap("ivMyDub", 0);
        host.waitMs(1000);
        assertTrue(String.valueOf(host.top()), host.top() instanceof FunDubbing2MyActivity);
        assertEquals("Part 1: The Barn", text("tv_title"));
        host.tap("iv_img", 0); // a finger on the work's picture plays it
        assertEquals(android.view.View.VISIBLE, host.view("fl_video", 0).getVisibility());
    }

    /** V2: once a line is dubbed and its part left, Back on the parts asks first; its exit closes them. */
    @Test
    public void funDubbing2BackAsksOnceALineIsDubbed() throws Exception {
        allowRecording();
        Activity home = fromUnit2("Fun Dub 2");
        host.tap("tvFunDub2Start", 0);
        host.waitMs(3000);
        host.tap("v_parent", 0);
        host.say("line");
        host.tap("ivStoryDubbRecordBtn", 0);
        for (int i = 0; i < 100 && host.find("tvStoryDubbScore").isEmpty(); i++) host.waitMs(100);
        host.waitMs(1000);
        host.tap("ivBack2", 0);
        host.waitMs(500);
        host.back();
        assertEquals(host.app.getString(com.cyvalia.common.R.string.msg_dubbing_not_finish), text("tvSubmitResultDalog"));
        host.tap("tvYes", 0);
        assertTrue("closed", home.isFinishing() || home.isDestroyed());
    }

    @Test
    public void imageDubbing() throws Exception {
        run("image-dubbing-home", ImageDubbingHomeActivity.class, "M2-T079");
    }

    /** As many pictures to choose as count (status 1); the answer's stars follow the choice: a wrong one none, the right one a star. */
    @Test
    public void listenChoice() throws Exception {
        run("listen-choice", ListenChoiceActivity.class, "M2-T010");
        assertEquals("pictures to choose", "1", text("tvLCChoiceNumb"));
        // the pictures load, then a child picks one
        for (int i = 0; i < 50 && ((android.widget.ImageView) host.view("ivLCItem", 1)).getDrawable() == null; i++) host.waitMs(100);
        host.tap("ivLCItem", 1); // the dog
        host.tap("ivLCSubmit", 0);
        assertEquals("a wrong picture: no star", 0, stars("rbStarLCAnser"));
        host.tap("tvLCAnserAgainBtn", 0);
        host.tap("ivLCItem", 0); // the cat
        host.tap("ivLCSubmit", 0);
        assertEquals("the right picture: a star", 1, stars("rbStarLCAnser"));
        host.shot("listen-choice-stars");
    }

    /** The first tap on play loads the question; once it is ready to play the loading sign is gone. */
    @Test
    public void listenChoicePlayHidesLoading() throws Exception {
        run("listen-choice-play", ListenChoiceActivity.class, "M2-T010");
        host.tap("ivPlayAudioBtn", 0);
        host.waitMs(1000);
        assertTrue("loading shown while playing", host.find("view_loading").isEmpty());
    }

    /** The screen closed while its question plays, not by back or exit (as the system closes it): the sound stops with it. */
    @Test
    public void listenChoiceClosedWhilePlayingStopsTheSound() throws Exception {
        Activity a = run("listen-choice-closed", ListenChoiceActivity.class, "M2-T010");
        java.lang.reflect.Field field = ListenChoiceActivity.class.getDeclaredField("common");
        field.setAccessible(true);
        com.cyvalia.common.tool.audio.AudioPlayCommon sound = (com.cyvalia.common.tool.audio.AudioPlayCommon) field.get(a);
        host.tap("ivPlayAudioBtn", 0);
        for (int i = 0; i < 50 && !sound.isMediaPlaying(); i++) host.waitMs(20);
        assertTrue("the question plays", sound.isMediaPlaying());
        a.finish();
        host.settle();
        assertFalse("the sound goes on after the screen is gone", sound.isMediaPlaying());
    }

    /** The lit stars of a rating bar. */
    private int stars(String id) {
        android.graphics.Bitmap lit = ((android.graphics.drawable.BitmapDrawable) host.app.getDrawable(com.cyvalia.common.R.drawable.ic_star_select)).getBitmap();
        android.view.ViewGroup bar = (android.view.ViewGroup) host.view(id, 0);
        int n = 0;
        for (int i = 0; i < bar.getChildCount(); i++) {
            android.graphics.drawable.Drawable d = ((android.widget.ImageView) bar.getChildAt(i)).getDrawable();
            if (((android.graphics.drawable.BitmapDrawable) d).getBitmap() == lit) n++;
        }
        return n;
    }

    /** The letter grid and the words to find show; a trace that spells no word is dropped, each word traced is found, the last leads to the summary. */
    @Test
    public void hyphenateWords() throws Exception {
        run("hyphenate", HyphenateWordsActivity.class, "M2-T012");
        for (int i = 0; i < 50 && host.find("tv_do_not_show_next").isEmpty(); i++) host.waitMs(100); // the hint comes with the exercises
        host.tap("tv_do_not_show_next", 0);
        assertEquals("the grid", 16, host.find("tvHYWordsItem").size());
        assertEquals("the words to find", 4, host.find("tvLSHYWordsItem").size());
        trace(0, 1); // c a
        assertEquals("", text("tvHWordsChoiced"));
        assertEquals(4, host.find("tvLSHYWordsItem").size());
        trace(0, 2);
        assertEquals("cat", text("tvHWordsOsShowAnser"));
        assertEquals(3, host.find("tvLSHYWordsItem").size());
        int[][] rest = {{4, 6}, {8, 10}, {3, 11}}; // dog, pig across; hen down
        for (int[] w : rest) {
            host.tap("tvHWordsOsShowAnswerbg", 0);
            trace(w[0], w[1]);
        }
        assertEquals("hen", text("tvHWordsOsShowAnser"));
        host.tap("tvHWordsOsShowAnswerbg", 0);
        assertEquals("the summary lists the four words", 4, host.find("tvLSHYWordsAnItem").size());
        host.shot("hyphenate-summary");
    }

    /** A finger traced from the n-th letter of the grid to the m-th. */
    private void trace(int n, int m) {
        int[] a = new int[2], b = new int[2];
        host.view("tvHYWordsItem", n).getLocationInWindow(a);
        host.view("tvHYWordsItem", m).getLocationInWindow(b);
        host.drag("tvHYWordsItem", n, b[0] - a[0], b[1] - a[1]);
    }

    /** Picture-mix: a slot a letter; a letter not in the word fills none, the word's letters fill it and the next picture comes; the last ends in the summary. */
    @Test
    public void picturemixWords() throws Exception {
        run("picturemix", PicturemixWordsActivity.class, "M2-T016");
        android.view.ViewGroup slots = (android.view.ViewGroup) host.view("llPMWordTextAnswer", 0);
        assertEquals("hen's slots", 3, slots.getChildCount());
        host.tap("tvPMWord_X", 0);
        assertEquals("", ((TextView) slots.getChildAt(0)).getText().toString() + ((TextView) slots.getChildAt(1)).getText() + ((TextView) slots.getChildAt(2)).getText());
        for (String c : new String[]{"H", "E", "N"}) host.tap("tvPMWord_" + c, 0);
        assertEquals("hen", text("tvHWordsOsShowAnser"));
        assertEquals("2/2", text("tvPMWordNumber"));
        host.tap("tvHWordsOsShowAnswerbg", 0);
        for (String c : new String[]{"C", "O", "W"}) host.tap("tvPMWord_" + c, 0);
        assertEquals("the summary lists both words", 2, host.find("tvLSHYWordsAnItem").size());
        host.shot("picturemix-summary");
    }
}
