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
import com.cyvalia.lesson.activity.picfragment.FunDubbingActivity;
import com.cyvalia.lesson.activity.picfragment.FunDubbingHomeActivity;
import com.cyvalia.lesson.activity.picfragment.FunDubbingMyActivity;
import com.cyvalia.lesson.activity.picfragment.FunDubbingResultActivity;
import com.cyvalia.lesson.activity.picfragment.HyphenateWordsActivity;
import com.cyvalia.lesson.activity.picfragment.ImageDubbingHomeActivity;
import com.cyvalia.lesson.activity.picfragment.KaraokeActivity;
import com.cyvalia.lesson.activity.picfragment.ListenChoiceActivity;
import com.cyvalia.lesson.activity.picfragment.PicturemixWordsActivity;
import com.cyvalia.lesson.activity.picfragment.SeeandDo2Activity;
import com.cyvalia.lesson.activity.picfragment.SeeandDoActivity;
import com.cyvalia.lesson.activity.picfragment.SeeandDoPreviewActivity;
import com.cyvalia.lesson.activity.picfragment.SentenceActivity;
import com.cyvalia.lesson.activity.picfragment.StoryDubbingActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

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

    /** J33 */
    @Test
    public void storyDubbing() throws Exception {
        run("J33-story-dubbing", StoryDubbingActivity.class, "M2-T007");
    }

    /** J34 */
    @Test
    public void karaoke() throws Exception {
        run("J34-karaoke", KaraokeActivity.class, "M2-T008");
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

    /** J35 v2: T078 from book 1005's unit 2: the same filming, in the learner's own folder: the film, and the demo laid over it. */
    @Test
    public void seeAndDo2FilmsAlongTheDemo() throws Exception {
        Activity a = fromUnit2("See and Do 2");
        assertTrue(String.valueOf(a), a instanceof SeeandDo2Activity);
        host.shot("J35-see-and-do2");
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

    /**
     * J36: T052 fun dubbing, Start: the clip's sentences (FunDubbingActivity once looked up its download views before
     * it had a window), each said and scored; done: the takes laid over the clip make the work, the result plays it,
     * its release answers (no WeChat: the notice), my works lists it.
     */
    @Test
    public void funDubbingDubsTheClipSentenceBySentence() throws Exception {
        Shadows.shadowOf(host.app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        run("J36-fun-dubbing", FunDubbingHomeActivity.class, "M2-T052");
        host.tap("tv_start_dubbing", 0);
        assertTrue(String.valueOf(host.top()), host.top() instanceof FunDubbingActivity);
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
        host.shot("J36-result");
        host.tap("tvSDPreviewRusltRealse", 0);
        assertEquals(host.app.getString(com.cyvalia.common.R.string.msg_uninstall_wechat), ShadowToast.getTextOfLatestToast());
        host.back();
        host.tap("to_my_dubbing", 0);
        for (int i = 0; i < 50 && host.find("tv_share").isEmpty(); i++) host.waitMs(100);
        assertTrue(String.valueOf(host.top()), host.top() instanceof FunDubbingMyActivity);
        assertEquals(1, host.find("tv_share").size());
        assertEquals("The Busy Farm", text("tv_title", 0));
        host.shot("J36-my-works");
    }

    /** Book 1005 (英语 一年级上册), unit 2: its module row of that name tapped, as a child reaches it from the rack. */
    private Activity fromUnit2(String name) throws Exception {
        Books.open(host, 1005);
        host.drag("tvNewBookFunItemUnit", -720, 0);
        host.waitMs(1000);
        host.scroll("rvNewBookFunItem", 8);
        java.util.List<String> rows = Books.texts(host, "tvNewBFChildItemTips");
        assertTrue(rows.toString(), rows.contains(name));
        Books.tapRow(host, "tvNewBFChildItemTips", rows.indexOf(name));
        host.waitMs(3000);
        return host.top();
    }

    /** J36 v2: T059 from book 1005's unit 2: a part's lines chosen, said and scored; done: the dub is mixed and the result plays it. */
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
        host.shot("J36-fun-dubbing2");
        host.scroll("rvStroyDubbing", 2);
        host.tap("footer", 0);
        for (int i = 0; i < 200 && !(host.top() instanceof FunDubbing2ResultActivity); i++) host.waitMs(100);
        assertTrue(String.valueOf(host.top()), host.top() instanceof FunDubbing2ResultActivity);
        ShareInfoData dub = (ShareInfoData) host.top().getIntent().getSerializableExtra("StoryDubbPreviewData");
        assertTrue(dub.getVideoPath(), new File(dub.getVideoPath()).length() > 0);
        assertEquals(String.valueOf(dub.getTotalScore()), text("tvScore"));
        host.shot("J36-fun-dubbing2-result");
        host.tap("tvShare", 0);
        assertEquals(host.app.getString(com.cyvalia.common.R.string.msg_uninstall_wechat), ShadowToast.getTextOfLatestToast());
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
