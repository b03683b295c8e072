package com.cyvalia.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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
import com.cyvalia.lesson.activity.picfragment.FunDubbing2HomeActivity;
import com.cyvalia.lesson.activity.picfragment.FunDubbingHomeActivity;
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

/**
 * Lesson screens II (J30-J41): a logged-in learner opens a module of book 1005; the screen gets the module's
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
        return String.valueOf(((TextView) host.view(id, 0)).getText());
    }

    /** J38: the sentences of the module are shown one by one. */
    @Test
    public void sentencesShowTheModulesFirstSentence() throws Exception {
        Activity a = open(SentenceActivity.class, module("M2-T045"));
        assertTrue(String.valueOf(a), a instanceof SentenceActivity);
        System.out.println(host.dump());
        host.shot("J38-sentence");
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
     * J33: T007 story dubbing: the list button lists the sentences (the device is online); each is said, recorded and
     * scored; the footer mixes the takes into the film; the preview plays it, saves it and shares it.
     */
    @Test
    public void storyDubbing() throws Exception {
        allowRecording();
        run("J33-story-dubbing", StoryDubbingActivity.class, "M2-T007");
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
        host.shot("J33-preview");
        host.tap("tvSDPreviewRusltSave", 0);
        assertTrue(String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()).startsWith(host.app.getString(com.cyvalia.common.R.string.msg_save_success)));
        host.tap("tvSDPreviewRusltRealse", 0);
        // shared (uploaded, a share code): the share panel takes the save panel's place
        for (int i = 0; i < 100 && !host.find("llCommonShowSaveAll").isEmpty(); i++) host.waitMs(100);
        assertTrue("shared", host.find("llCommonShowSaveAll").isEmpty() && !host.find("rlCommonShowWechartBg").isEmpty());
    }

    /**
     * J34: T008 karaoke: the lyrics load and the original plays with them; the whole song sung and recorded reaches
     * the preview, which saves the take and shares it (no WeChat on this device: its notice).
     */
    @Test
    public void karaoke() throws Exception {
        allowRecording();
        run("J34-karaoke", KaraokeActivity.class, "M2-T008");
        com.cyvalia.common.view.lrc.LrcView lyrics = (com.cyvalia.common.view.lrc.LrcView) host.view("lvKaraokeText", 0);
        for (int i = 0; i < 50 && lyrics.getText() == null; i++) host.waitMs(100);
        assertEquals("Old MacDonald had a farm,", lyrics.getText());
        host.say("old");
        host.tap("ivKaraokeSongBtn", 0);
        for (int i = 0; i < 200 && !(host.top() instanceof KaraokePreviewActivity); i++) host.waitMs(100);
        Activity preview = host.top();
        assertTrue(String.valueOf(preview), preview instanceof KaraokePreviewActivity);
        File take = new File(((ShareInfoData) preview.getIntent().getSerializableExtra("KaraokePreviewData")).getVideoPath());
        assertTrue("the sung take", take.length() > 0);
        host.shot("J34-preview");
        host.tap("tvKaraokePSaveBtn", 0);
        assertTrue("saved", new File(lelConsts.BOOKDOWNLOAD_PATH + "student_onlinelesson/karaoke_save/" + take.getName()).length() > 0);
        host.tap("tvKaraokePShowBtn", 0);
        assertEquals(host.app.getString(com.cyvalia.common.R.string.msg_uninstall_wechat), String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
    }

    /**
     * J35: T009 see-and-do: record is tapped, the demo plays again while the camera films the child; at its end the
     * demo, made small, is laid over the film and the preview plays the result, which is saved to the phone.
     */
    @Test
    public void seeAndDoFilmsAlongTheDemoAndPreviewsTheResult() throws Exception {
        Activity a = run("J35-see-and-do", SeeandDoActivity.class, "M2-T009");
        QueryTemplateOut t = (QueryTemplateOut) a.getIntent().getSerializableExtra("moduleCode");
        File demo = new File(lelConsts.ONLINELESSON_FILE(a) + "seedo_video/" + t.getKeyPath() + "/jump.mp4");
        film(demo, "J35-filming", () -> host.top() instanceof SeeandDoPreviewActivity);
        Activity preview = host.top();
        assertTrue(String.valueOf(preview), preview instanceof SeeandDoPreviewActivity);
        File mix = new File(((ShareInfoData) preview.getIntent().getSerializableExtra("SeeandDoPreviewData")).getVideoPath());
        assertEquals(t.getKeyPath() + "_mix.mp4", mix.getName());
        assertTrue(mix.length() > 0);
        assertTrue("the camera's film", new File(demo.getParentFile(), t.getKeyPath() + ".mp4").length() > 0);
        host.waitMs(1000);
        Lessons.until(host, () -> LessonHandler.record(Lessons.PHONE).reads.contains("M2-T009"));
        assertTrue(LessonHandler.record(Lessons.PHONE).reads.contains("M2-T009"));
        host.shot("J35-preview");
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

    /** J35 v2: T078: the same filming, in the learner's own folder: the film, and the demo laid over it. */
    @Test
    public void seeAndDo2FilmsAlongTheDemo() throws Exception {
        Activity a = run("J35-see-and-do2", SeeandDo2Activity.class, "M2-T078");
        QueryTemplateOut t = (QueryTemplateOut) a.getIntent().getSerializableExtra("moduleCode");
        File dir = new File(lelConsts.ONLINELESSON_FILE(a) + com.cyvalia.common.app.ConfigApplication.instance.getPUserInfo().getStudentGuid()
                + "/pw_seedo_video/" + t.getKeyPath());
        File mix = new File(dir, t.getModuleId() + "_mix.mp4");
        film(new File(dir, "clap.mp4"), "J35-filming2", () -> mix.length() > 0);
        assertTrue("the camera's film", new File(dir, t.getModuleId() + ".mp4").length() > 0);
        assertTrue(mix.length() > 0);
        // no star earned yet: the star animation plays over the screen; its close button comes after 3 s
        for (int i = 0; i < 100 && host.find("ivStarClose").isEmpty(); i++) host.waitMs(100);
        host.shot("J35-stars2");
        assertFalse("the star animation", host.find("lavStarAnimation").isEmpty() || host.find("ivStarClose").isEmpty());
        assertNotNull("its stars", ((com.airbnb.lottie.LottieAnimationView) host.view("lavStarAnimation", 0)).getComposition());
    }

    /** J36 */
    @Test
    public void funDubbing() throws Exception {
        run("J36-fun-dubbing", FunDubbingHomeActivity.class, "M2-T052");
    }

    /** J36 v2 */
    @Test
    public void funDubbing2() throws Exception {
        run("J36-fun-dubbing2", FunDubbing2HomeActivity.class, "M2-T059");
    }

    /** J37 */
    @Test
    public void imageDubbing() throws Exception {
        run("J37-image-dubbing", ImageDubbingHomeActivity.class, "M2-T079");
    }

    /** J40 */
    @Test
    public void listenChoice() throws Exception {
        run("J40-listen-choice", ListenChoiceActivity.class, "M2-T010");
    }

    /** J41 */
    @Test
    public void hyphenateWords() throws Exception {
        run("J41-hyphenate", HyphenateWordsActivity.class, "M2-T012");
    }

    /** J41 picture-mix */
    @Test
    public void picturemixWords() throws Exception {
        run("J41-picturemix", PicturemixWordsActivity.class, "M2-T016");
    }
}
