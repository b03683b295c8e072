package com.cyvalia.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.cyvalia.api.entity.lesson.LessonIntoData;
import com.cyvalia.api.entity.online.TemplateOutList;
import com.cyvalia.book.activity.od.WorkPunchActivity;
import com.cyvalia.lesson.activity.game.EaringTrainLRCActivity;
import com.cyvalia.lesson.activity.opw.ContrallLessonActivity;
import com.cyvalia.lesson.activity.picfragment.EarTrain3Activity;
import com.cyvalia.lesson.activity.picfragment.TeacherPaintActivity;
import com.cyvalia.lesson.activity.picfragment.TeachVideosActivity;
import com.cyvalia.lesson.activity.picfragment.TeacherVideo3Activity;
import com.cyvalia.lesson.activity.picfragment.TeacherVideo4Activity;
import com.cyvalia.lesson.activity.picfragment.VideoClassActivity;
import com.cyvalia.lesson.activity.picfragment.TeacherWord3Activity;
import com.cyvalia.lesson.activity.practiceday.LessonControllerActivity;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import java.util.ArrayList;
import java.util.Map;

import com.cyvalia.api.entity.online.QueryTemplateOut;
import com.cyvalia.host.DeviceRunner;
import com.cyvalia.host.Host;
import com.cyvalia.lesson.activity.picfragment.TeachPoint2Activity;
import com.cyvalia.server.LessonHandler;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/**
 * Lesson screens I: each job's first screen opened, once logged in, with the route and extras
 * OnLineIntoActivity builds for the module's template code, on content from the server stand-in.
 */
@RunWith(DeviceRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LessonsITest {
    private final Host host = new Host();

    @After
    public void close() {
        host.close();
    }

    /** T001 teaching points show the module's nodes and are reported read. */
    @Test
    public void teachingPointsShowTheNodesAndReportTheModuleRead() throws Exception {
        Lessons.login(host);
        QueryTemplateOut out = Lessons.templateOut(host, "PM1-U1-TP");
        Lessons.open(host, Lessons.route(host, TeachPoint2Activity.class, out));
        Lessons.assertTop(host, TeachPoint2Activity.class);
        assertEquals("教学要点 Teaching Points", ((TextView) host.view("tvTeachPoint2Title", 0)).getText().toString());
        assertEquals(2, host.find("tvTitle").size());
        assertEquals("核心词汇 Key Words", ((TextView) host.view("tvTitle", 0)).getText().toString());
        host.shot("teach-point");
        Lessons.until(host, () -> LessonHandler.record(Lessons.PHONE).reads.contains("PM1-U1-TP"));
        assertTrue(LessonHandler.record(Lessons.PHONE).reads.contains("PM1-U1-TP"));
    }
    /** The studyType values of the study records the server holds for that module. */
    private static java.util.List<String> studied(String code) {
        java.util.List<String> types = new ArrayList<>();
        for (Map<String, Object> l : LessonHandler.record(Lessons.PHONE).learns) {
            if (code.equals(l.get("moduleCode"))) types.add(String.valueOf(l.get("studyType")));
        }
        return types;
    }

    private void awaitTop(Class<? extends android.app.Activity> screen) {
        for (int i = 0; i < 100 && !screen.isInstance(host.top()); i++) host.waitMs(50);
        Lessons.assertTop(host, screen);
    }

    /**
     * T002 from the module page of a book without units (it hands the module's pages, moduleInfo, and no
     * template): the video plays and its study is recorded; Back closes the screen, which keeps its place.
     */
    @Test
    public void moduleBookVideoPlaysAndCloses() throws Exception {
        Books.open(host, 1101);
        Books.tapRow(host, "ivWatch", 0);
        awaitTop(TeacherVideo3Activity.class);
        assertEquals("Say Hello", text("tvTeachVedio3ItemName", 0));
        for (int i = 0; i < 60 && !studied("SU0-U1-VIDEO").contains("4"); i++) host.waitMs(100);
        host.shot("say-hello");
        assertTrue("the video started: " + studied("SU0-U1-VIDEO"), studied("SU0-U1-VIDEO").contains("4"));
        host.back();
        host.waitMs(500);
        Lessons.assertTop(host, com.cyvalia.book.activity.BookFunModuleActivity.class);
        for (int i = 0; i < 40 && !studied("SU0-U1-VIDEO").contains("1"); i++) host.waitMs(50);
        assertTrue("the study time sent on close: " + studied("SU0-U1-VIDEO"), studied("SU0-U1-VIDEO").contains("1"));
    }

    /**
     * Phonics Monster 1's first level links its video kinds: teaching videos (T088) play and are reported
     * read; the cartoon (T075) plays to its end and closes; the video class (T054) plays and is reported read.
     */
    @Test
    public void levelVideoKindsPlay() throws Exception {
        Books.open(host, 1001);
        host.tap("rlPHMonsterItemImg", 0);
        host.waitMs(800);
        host.tap("rlPhmChildItemBg", 4);
        awaitTop(TeacherVideo4Activity.class);
        host.waitMs(1000);
        host.shot("teaching-videos");
        assertTrue(LessonHandler.record(Lessons.PHONE).reads.contains("PM1-U1-TV4"));
        host.back();
        host.waitMs(1000);
        host.tap("rlPhmChildItemBg", 5);
        awaitTop(TeachVideosActivity.class);
        for (int i = 0; i < 100 && host.top() instanceof TeachVideosActivity; i++) host.waitMs(100);
        Lessons.assertTop(host, com.cyvalia.book.activity.PhonicsMonsterActivity.class); // played to its end
        host.tap("rlPhmChildItemBg", 6);
        awaitTop(VideoClassActivity.class);
        host.waitMs(1000);
        host.shot("video-class");
        assertTrue(LessonHandler.record(Lessons.PHONE).reads.contains("PM1-U1-VC"));
    }

    /**
     * On the tablet (landscape): the teaching videos' (T088) episode list shows its names where they can be
     * read, and a picked episode plays; listening (T029) lists its songs with the player, a finger on the second plays it.
     */
    @Test
    @org.robolectric.annotation.Config(qualifiers = DeviceRunner.TABLET)
    public void videoEpisodesAndSongsAreListedOnTheTablet() throws Exception {
        Lessons.open(host, module(TeacherVideo4Activity.class, "PM1-U1-TV4"));
        // a finger on the video, once it plays, shows its controls (a new episode's start hides them)
        for (int i = 0; i < 50 && host.find("tvVodList").isEmpty(); i++) {
            if (host.find("thumb").isEmpty()) host.touch("leVideoView", 640, 300);
            host.waitMs(350);
        }
        host.tap("tvVodList", 0);
        TextView name = (TextView) host.view("tvName", 1);
        assertEquals("Cat and Dog", name.getText().toString());
        // the names stand on an opaque background they can be read on
        android.view.View behind = name;
        while (behind.getBackground() == null && behind.getParent() instanceof android.view.View) behind = (android.view.View) behind.getParent();
        assertTrue(String.valueOf(behind.getBackground()), behind.getBackground() instanceof android.graphics.drawable.ColorDrawable);
        int bg = ((android.graphics.drawable.ColorDrawable) behind.getBackground()).getColor();
        assertTrue("name " + Integer.toHexString(name.getCurrentTextColor()) + " on " + Integer.toHexString(bg), android.graphics.Color.alpha(bg) == 0xff
                && Math.abs(android.graphics.Color.luminance(name.getCurrentTextColor()) - android.graphics.Color.luminance(bg)) > 0.5f);
        host.shot("tablet-episodes");
        host.tap("v_video", 1);
        assertEquals("Cat and Dog", ((TextView) host.top().findViewById(com.cyvalia.common.R.id.tvVodTitle)).getText().toString());
        host.close();
        openLyrics();
        assertEquals("2", text("tvEarTrainItemPlayNumb", 0)); // the first song plays, the second waits
        host.shot("tablet-listening");
        host.tap("tvEarTrainItemPlayName", 1);
        // within half a second, well before the first song's end would move on to it
        for (int i = 0; i < 10 && !"1".equals(text("tvEarTrainItemPlayNumb", 0)); i++) host.waitMs(50);
        assertEquals("1", text("tvEarTrainItemPlayNumb", 0)); // now the second plays
        assertEquals(1, host.find("tvEarTrainItemPlayNumb").size());
    }

    /**
     * Phonics Monster 1's last level 练习 links the question sets no other book page does: its first row
     * opens a question set (T006, PM1-U1-QD1), its 14th the control-mode test PM1-U1-QF1 (T056).
     */
    @Test
    public void practiceLevelOpensItsSets() throws Exception {
        org.robolectric.Shadows.shadowOf(host.app).grantPermissions(android.Manifest.permission.RECORD_AUDIO,
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Books.open(host, 1001);
        // the level map swiped until its seventh level shows whole
        host.drag("rvPHMonsterList", -600, 0);
        host.waitMs(300);
        int level = Books.texts(host, "tvPHMonsterItemName").indexOf("练习");
        host.tap("rlPHMonsterItemImg", level);
        host.waitMs(800);
        host.tap("rlPhmChildItemBg", 0);
        awaitTop(LessonControllerActivity.class);
        assertEquals("PM1-U1-QD1", ((LessonIntoData) host.top().getIntent().getSerializableExtra("LESSONCONTROLLERDATA")).getModeCode());
        host.back();
        host.waitMs(800);
        host.tap("rlPHMonsterItemImg", level);
        host.waitMs(800);
        androidx.recyclerview.widget.RecyclerView rows = (androidx.recyclerview.widget.RecyclerView) host.view("rvPhmChildList", 0);
        rows.scrollToPosition(13);
        host.waitMs(300);
        host.tap("rlPhmChildItemBg", 13 - ((androidx.recyclerview.widget.LinearLayoutManager) rows.getLayoutManager()).findFirstVisibleItemPosition());
        awaitTop(ContrallLessonActivity.class);
        assertEquals("PM1-U1-QF1", ((LessonIntoData) host.top().getIntent().getSerializableExtra("LESSONCONTROLLERDATA")).getModeCode());
    }

    /**
     * T003 opened from Disney English (unit 2's Picnic Song) and from Greenman's part page (its Hello Song):
     * the songs are listed under the unit's name, which comes with the module's data.
     */
    @Test
    public void earTrainingNamesTheSongGroupFromUnitPages() throws Exception {
        mediaService(host);
        Books.open(host, 1106);
        host.tap("ivDisneyItemImg", 1);
        host.waitMs(800);
        host.tap("ivDisneyChildItemImg", 0);
        awaitTop(EarTrain3Activity.class);
        host.waitMs(500);
        assertEquals("Donald's Picnic", text("tv_select", 0));
        host.shot("picnic-song");
        host.close();
        mediaService(host);
        Books.open(host, 1103);
        for (int i = 0; i < 100 && host.find("tvOLChildItemName").isEmpty(); i++) host.waitMs(100);
        host.scroll("rvOLItemLessonList", 1); // the lesson's second part, 唱和玩 (the parts sized to their names: both shown)
        int part = Books.texts(host, "tvOLChildItemName").indexOf("唱和玩");
        Books.tapRow(host, "tvOLChildItemName", part);
        for (int i = 0; i < 100 && host.find("tvQueryUnitDataItemName").isEmpty(); i++) host.waitMs(100);
        Books.tapRow(host, "tvQueryUnitDataItemName", 0);
        awaitTop(EarTrain3Activity.class);
        host.waitMs(500);
        assertEquals("Lesson 1 Hello", text("tv_select", 0));
        // the song's row is drawn on the screen (not squeezed out by the controls), and a finger on it plays the song
        assertEquals("Hello Song", text("tv_title", 1));
        Books.touchSeen(host, "v_parent", 0);
        Lessons.assertTop(host, EarTrain3Activity.class);
    }

    private String text(String id, int n) {
        return String.valueOf(((TextView) host.view(id, n)).getText());
    }

    private Intent module(Class<? extends android.app.Activity> screen, String code) throws Exception {
        Lessons.login(host);
        return Lessons.route(host, screen, Lessons.templateOut(host, code));
    }

    /** T087 check-in lists the module's homework items with the teacher's part from the server. */
    @Test
    public void homeworkCheckInListsTheItems() throws Exception {
        Lessons.open(host, module(WorkPunchActivity.class, "PM1-U1-WP"));
        host.waitMs(1000);
        System.out.println(host.dump());
        Lessons.assertTop(host, WorkPunchActivity.class);
        assertEquals("Read the chant aloud", text("tv_audio_title_1", 0));
        assertEquals("Unit 1 Animals", text("tv_unit_title", 0));
        host.shot("work-punch");
        assertEquals(1, com.cyvalia.common.util.sp.SharedPrefUtils.getInstance(host.app).getInt("WP-1", 0));
    }

    /** T003 music opens on the module's unit, its songs in one group, with the playback service bound. */
    @Test
    public void earTrainingListsTheSongs() throws Exception {
        mediaService(host);
        Lessons.open(host, module(EarTrain3Activity.class, "PM1-U1-ET"));
        host.waitMs(1000);
        System.out.println(host.dump());
        Lessons.assertTop(host, EarTrain3Activity.class);
        assertEquals("听音乐做动作 Music", text("tv_title", 0));
        assertEquals("Unit 1 Animals", text("tv_select", 0));
        host.shot("ear-train");
    }

    /** T004 flashcards show the first word; next shows the second. */
    @Test
    public void flashcardsShowWordByWord() throws Exception {
        Lessons.open(host, module(TeacherWord3Activity.class, "PM1-U1-FC"));
        host.waitMs(500);
        System.out.println(host.dump());
        Lessons.assertTop(host, TeacherWord3Activity.class);
        assertEquals("cat", text("tvContentEng", 0));
        assertEquals("1/2", text("tvPage", 0));
        host.tap("ivNext", 0);
        host.waitMs(300);
        assertEquals("dog", text("tvContentEng", 0));
        assertEquals("2/2", text("tvPage", 0));
        host.shot("flashcards");
    }

    /** T005 paint shows the first page, pages on, and reports the module read. */
    @Test
    public void paintPagesThroughTheTemplates() throws Exception {
        allowed(host);
        Lessons.open(host, module(TeacherPaintActivity.class, "PM1-U1-PT"));
        host.waitMs(500);
        System.out.println(host.dump());
        Lessons.assertTop(host, TeacherPaintActivity.class);
        assertEquals("小猫 Cat", text("tvTexcherPaintTitle", 0));
        assertEquals("1/2", text("tvPageNum", 0));
        assertTrue("the share panel waits for a share", host.find("tvGameCommonShowWC").isEmpty());
        host.tap("ivPaintNext", 0);
        assertEquals("小狗 Dog", text("tvTexcherPaintTitle", 0));
        assertEquals("2/2", text("tvPageNum", 0));
        host.tap("ivPreviewPaint", 0); // the last page pages back
        assertEquals("1/2", text("tvPageNum", 0));
        host.tap("ivPaintNext", 0);
        host.shot("paint");
        Lessons.until(host, () -> LessonHandler.record(Lessons.PHONE).reads.contains("PM1-U1-PT"));
        assertTrue(LessonHandler.record(Lessons.PHONE).reads.contains("PM1-U1-PT"));
        // a stroke from the page's middle 200 px to the right, with the default pen; saved: the picture written is the page
        host.drag("handwrite", 200, 0);
        host.tap("ivSave", 0);
        host.waitMs(1500);
        host.tap("tvCancle", 0);
        String saved = Books.toast();
        assertTrue(saved, saved.startsWith(host.app.getString(com.cyvalia.common.R.string.msg_save_success) + "\n"));
        android.graphics.Bitmap picture = android.graphics.BitmapFactory.decodeFile(saved.substring(saved.indexOf('\n') + 1));
        android.view.View page = host.view("rlDrawbleShow", 0);
        assertEquals(page.getWidth(), picture.getWidth());
        assertEquals(page.getHeight(), picture.getHeight());
        assertEquals(android.graphics.Color.parseColor("#5d539a"), picture.getPixel(picture.getWidth() / 2 + 100, picture.getHeight() / 2));
        // saved again, its share button: the share panel holds the painted card
        host.tap("ivSave", 0);
        host.waitMs(1500);
        host.tap("tvYes", 0);
        host.waitMs(500);
        assertEquals(saved, Books.toast()); // no "分享失败"
        assertEquals(1, host.find("rlCommonShowWechartBg").size());
        // its choices: the painted card to a WeChat friend, then (shared again) to moments, each closing the panel; 查看 closes it, sending nothing
        String[] choices = {"llCommonShowshareFriend", "llCommonShowshareAll"};
        int[] scenes = {SendMessageToWX.Req.WXSceneSession, SendMessageToWX.Req.WXSceneTimeline};
        for (int k = 0; k < 2; k++) {
            host.tap(choices[k], 0);
            assertTrue(host.find("rlCommonShowWechartBg").isEmpty());
            assertEquals(scenes[k], wechatScene(k + 1));
            host.tap("ivSave", 0);
            host.waitMs(1500);
            host.tap("tvYes", 0);
        }
        host.tap("tvGameCommonShowWC", 0);
        assertTrue(host.find("rlCommonShowWechartBg").isEmpty());
        assertEquals(2, host.unanswered.size());
    }

    /** The scene (a friend's chat, moments) of the nth message sent to WeChat, which carries a picture. */
    private int wechatScene(int n) {
        assertEquals(n, host.unanswered.size());
        Intent sent = host.unanswered.get(n - 1);
        assertEquals("com.tencent.mm", sent.getComponent().getPackageName());
        assertTrue(sent.getExtras().keySet().toString(), sent.getByteArrayExtra("_wximageobject_imageData").length > 0);
        return sent.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1);
    }

    /** The practice data OnLineIntoActivity.getPracticeInfo builds for T006 and the control templates. */
    static LessonIntoData practice(QueryTemplateOut out) {
        ArrayList<String> nums = new ArrayList<>();
        for (TemplateOutList t : out.getList()) nums.add(t.getQuestionNum());
        LessonIntoData d = new LessonIntoData();
        d.setIntoTyple(3);
        d.setQuestionNums(nums);
        d.setBookName(out.getBook().getBookName());
        d.setBookId(out.getBook().getBookId());
        d.setBook(out.getBook());
        d.setStuas(out.getStaus());
        d.setUnitId(out.getUnitId());
        d.setTemplateCode(out.getTemplateCode());
        d.setModeCode(out.getModuleCode());
        d.setModuleId(out.getModuleId());
        d.setIsPlayQAAudio(true);
        d.setBookType(out.getBookType());
        d.setLessonCode(out.getLessonCode());
        return d;
    }

    /** The playback service bound as the system binds it for the media browser screens. */
    static void mediaService(Host host) {
        android.os.IBinder b = org.robolectric.Robolectric.buildService(com.cyvalia.common.tool.audio.MediaPlaybackService.class).create().get()
                .onBind(new Intent(androidx.media.MediaBrowserServiceCompat.SERVICE_INTERFACE));
        org.robolectric.Shadows.shadowOf(host.app).setComponentNameAndServiceForBindService(
                new android.content.ComponentName(host.app, com.cyvalia.common.tool.audio.MediaPlaybackService.class), b);
    }

    /** The microphone and storage allowed before (the question screens ask for them when they open). */
    static void allowed(Host host) {
        org.robolectric.Shadows.shadowOf(host.app).grantPermissions(android.Manifest.permission.RECORD_AUDIO,
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    static void openPractice(Host host, String code) throws Exception {
        Lessons.login(host);
        allowed(host);
        LessonIntoData d = practice(Lessons.templateOut(host, code));
        Lessons.open(host, new Intent(host.app, LessonControllerActivity.class).putExtra("LESSONCONTROLLERDATA", d));
        host.waitMs(1000);
    }

    /** T006 question set: one right and one wrong answer are graded 50 at the server and shown. */
    @Test
    public void questionSetIsGradedAtTheServer() throws Exception {
        openPractice(host, "PM1-U1-QS");
        System.out.println(host.dump());
        Lessons.assertTop(host, LessonControllerActivity.class);
        assertEquals("1/2", text("tvPageShow", 0));
        assertEquals("Which one is a cat?", text("tvQTTopLQuestionText", 0));
        host.tap("ivQtImageA", 0);
        host.tap("ivNext", 0);
        host.waitMs(500);
        assertEquals("2/2", text("tvPageShow", 0));
        host.tap("ivQtImageA", 1);
        java.util.List<Map<String, Object>> all = LessonHandler.record(Lessons.PHONE).answers;
        int before = all.size();
        host.tap("ivNext", 0);
        Lessons.until(host, () -> all.size() > before && !host.find("rvGrade").isEmpty());
        System.out.println(host.dump());
        host.shot("grade");
        Map<String, Object> sent = all.get(all.size() - 1);
        assertEquals("PM1-U1-QS", sent.get("moduleCode"));
        assertEquals(50, ((Number) sent.get("accuracy")).intValue());
        assertEquals(1, host.find("rvGrade").size());
        // the grade's buttons carry their words (the callers set none): the way on to the share screen shows
        assertEquals("确定", text("tvYes", 0));
        assertEquals("取消", text("tvCancle", 0));
    }

    /** Closing a question set sends its study record (start and end time) to the server. */
    @Test
    public void closedQuestionSetSendsItsStudyRecord() throws Exception {
        openPractice(host, "PM1-U1-QS");
        host.back();
        for (int i = 0; i < 40 && !studied("PM1-U1-QS").contains("1"); i++) host.waitMs(50);
        assertTrue("the study time sent on close: " + studied("PM1-U1-QS"), studied("PM1-U1-QS").contains("1"));
    }

    /** Rule: a set with an unanswered question is not sent; the learner is asked to finish it. */
    @Test
    public void unansweredQuestionSetIsNotSent() throws Exception {
        openPractice(host, "PM1-U1-QS");
        int sent = LessonHandler.record(Lessons.PHONE).answers.size();
        host.tap("ivQtImageB", 0);
        host.tap("ivNext", 0);
        host.waitMs(300);
        host.tap("ivNext", 0);
        host.waitMs(500);
        System.out.println(host.dump());
        assertEquals(sent, LessonHandler.record(Lessons.PHONE).answers.size());
        Lessons.assertTop(host, LessonControllerActivity.class);
    }

    /** A finger on a dot of the progress strip jumps to that question, answered or not. */
    @Test
    public void progressDotJumpsToItsQuestion() throws Exception {
        openPractice(host, "PM1-U1-QS");
        host.tap("rlBg", 1);
        host.waitMs(500);
        assertEquals("2/2", text("tvPageShow", 0));
        assertEquals("Which one is a dog?", text("tvQTTopLQuestionText", 1));
        host.tap("rlBg", 0);
        host.waitMs(500);
        assertEquals("1/2", text("tvPageShow", 0));
    }

    /** Taps the nth view with that id on the pager's current question page (it keeps its neighbours laid out). */
    static void answer(Host host, String pagerId, String id, int n) {
        androidx.viewpager.widget.ViewPager pager = (androidx.viewpager.widget.ViewPager) host.view(pagerId, 0);
        for (int tries = 0; tries < 10; tries++, host.waitMs(200)) { // the page's option list may still be laying out
            int left = n;
            for (android.view.View v : host.find(id)) {
                android.view.View page = v;
                while (page.getParent() != pager) page = (android.view.View) page.getParent();
                if (page.getLeft() / pager.getWidth() == pager.getCurrentItem() && left-- == 0) {
                    host.tap(id, host.find(id).indexOf(v)); // a finger on it
                    return;
                }
            }
        }
        throw new AssertionError("no " + id + " on page " + pager.getCurrentItem() + "\n" + host.dump());
    }

    /**
     * Each choice question type (QT1002-QT1044, one question each) is shown and marked at the server:
     * in two passes every question is answered once right and once wrong.
     */
    @Test
    public void everyChoiceTypeIsMarkedRightAndWrong() throws Exception {
        String[] options = {"tvQtText", "ivQtImage", "tvQtText", "ivQtRightImg", "tvQtRightText", "ivQtImage", "tvQtText",
                "tvQtText", "tvQTBottomImgText", "tvQtRightTextBg"};
        for (int pass = 0; pass < 2; pass++) {
            openPractice(host, "PM1-U1-QS2");
            java.util.List<Map<String, Object>> all = LessonHandler.record(Lessons.PHONE).answers;
            int before = all.size(); // the first pass's set has the same module
            for (int i = 0; i < options.length; i++) {
                assertEquals((i + 1) + "/" + options.length, text("tvPageShow", 0));
                // question i's right option is A for even i, B for odd i
                boolean right = (i + pass) % 2 == 0;
                answer(host, "fragment_container", options[i] + ((i % 2 == 0) == right ? "A" : "B"), 0);
                host.tap("ivNext", 0);
                host.waitMs(300);
            }
            Lessons.until(host, () -> all.size() > before && !host.find("rvGrade").isEmpty());
            Map<String, Object> sent = all.get(all.size() - 1);
            assertEquals("PM1-U1-QS2", sent.get("moduleCode"));
            for (int i = 0; i < options.length; i++) {
                Map<?, ?> a = (Map<?, ?>) ((java.util.List<?>) sent.get("answers")).get(i);
                assertEquals("question " + (i + 1) + " pass " + pass, (i + pass) % 2 == 0 ? 1 : 0, ((Number) a.get("subResult")).intValue());
            }
            assertEquals(1, host.find("rvGrade").size());
            host.close();
        }
    }

    /** T056 control-mode test shows the module's first question. */
    @Test
    public void controlLessonShowsTheQuestions() throws Exception {
        Lessons.login(host);
        LessonIntoData d = practice(Lessons.templateOut(host, "PM1-U1-CT"));
        Lessons.open(host, new Intent(host.app, ContrallLessonActivity.class).putExtra("parttest_type", 5).putExtra("LESSONCONTROLLERDATA", d));
        host.waitMs(1000);
        System.out.println(host.dump());
        Lessons.assertTop(host, ContrallLessonActivity.class);
        assertEquals("听音选字母", text("tvContraLesName", 0));
        assertEquals("1 / 2", text("tvContraLesNumber", 0));
        assertEquals("Listen and choose the letter.", text("tv_questionText", 0));
        host.shot("control");
    }

    /**
     * T029 lyrics: the first song plays at once, its lines and picture words in turn; at its end the
     * next song of the list plays (frames paused: the spinning disc would otherwise run the clock on).
     */
    @Test
    public void lyricsFollowTheSongThenTheNext() throws Exception {
        openLyrics();
        System.out.println(host.dump());
        Lessons.assertTop(host, EaringTrainLRCActivity.class);
        assertEquals("听力辨析 Listening", text("tvEarTrainTitle", 0));
        assertEquals("Cat, cat, I see a cat.", text("tvPlay", 0));
        assertEquals(1, host.find("tvMagic").size());
        assertEquals("2", text("tvEarTrainItemPlayNumb", 0)); // the first row plays, the second waits
        host.waitMs(400);
        assertEquals("Dog, dog, I see a dog.", text("tvPlay", 0));
        host.shot("lyrics");
        host.waitMs(600);
        System.out.println(host.dump());
        assertEquals("1", text("tvEarTrainItemPlayNumb", 0)); // now the second row plays
        assertEquals(1, host.find("tvEarTrainItemPlayNumb").size());
        Lessons.until(host, () -> LessonHandler.record(Lessons.PHONE).reads.contains("PM1-U1-LRC"));
        assertTrue(LessonHandler.record(Lessons.PHONE).reads.contains("PM1-U1-LRC"));
    }

    /** Opens T029 with frames paused (the spinning disc would otherwise run the clock on) until its first lyric line shows. */
    private void openLyrics() throws Exception {
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        host.app.startActivity(module(EaringTrainLRCActivity.class, "PM1-U1-LRC").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        host.settle();
        // the lyric file is fetched first; the song starts once it is there
        for (int i = 0; i < 60 && String.valueOf(((TextView) host.view("tvPlay", 0)).getText()).isEmpty(); i++) host.waitMs(50);
    }

    /** T029: from the first song, whose lyrics show, to the second, which has none: its notice replaces the lyrics. */
    @Test
    public void lyricsGiveWayToTheNoticeOnASongWithout() throws Exception {
        openLyrics();
        assertEquals(1, host.find("tvEarTrainLrc").size());
        host.tap("tvEarTrainItemPlayName", 1);
        for (int i = 0; i < 10 && !"1".equals(text("tvEarTrainItemPlayNumb", 0)); i++) host.waitMs(50); // the second song plays
        assertEquals(host.app.getString(com.cyvalia.common.R.string.earing_training_no_contetn), text("tipEarTrainLrc", 0));
        assertTrue("the first song's lyrics still shown", host.find("tvEarTrainLrc").isEmpty());
    }

    /** T029 opened with no module: the screen opens empty and Back closes it. */
    @Test
    public void lyricsWithoutAModuleOpenAndClose() throws Exception {
        Lessons.open(host, new Intent(host.app, EaringTrainLRCActivity.class));
        Lessons.assertTop(host, EaringTrainLRCActivity.class);
        host.back();
        assertFalse(host.top() instanceof EaringTrainLRCActivity);
    }

    /**
     * Each single-choice control type (QT2203-QT2248, QT3102, one question each) is marked: in two passes every
     * question is answered once right and once wrong, and the graded set's report reaches the server.
     */
    @Test
    public void everyControlChoiceTypeIsMarkedRightAndWrong() throws Exception {
        int n = 9;
        for (int pass = 0; pass < 2; pass++) {
            Lessons.login(host);
            allowed(host);
            LessonIntoData d = practice(Lessons.templateOut(host, "PM1-U1-CT2"));
            Lessons.open(host, new Intent(host.app, ContrallLessonActivity.class).putExtra("parttest_type", 5).putExtra("LESSONCONTROLLERDATA", d));
            host.waitMs(1000);
            for (int i = 0; i < n; i++) {
                assertEquals((i + 1) + " / " + n, text("tvContraLesNumber", 0));
                // question i's right option is the first row for even i, the second for odd i
                boolean right = (i + pass) % 2 == 0;
                answer(host, "nvpContraLesContain", "v_parent", (i % 2 == 0) == right ? 0 : 1);
                host.tap(i < n - 1 ? "ivContraLesNext" : "tvContraLesSubmit", 0);
                host.waitMs(300);
            }
            // the grade's cells: a right answer green, a wrong one red
            int right = middle(host.view("tvGradeNum", pass)), wrong = middle(host.view("tvGradeNum", 1 - pass));
            assertTrue("right cell " + Integer.toHexString(right), android.graphics.Color.green(right) > android.graphics.Color.red(right) + 60);
            assertTrue("wrong cell " + Integer.toHexString(wrong), android.graphics.Color.red(wrong) > android.graphics.Color.green(wrong) + 60);
            java.util.List<Map<String, Object>> reports = LessonHandler.record(Lessons.PHONE).reports;
            int before = reports.size();
            host.tap("tvYes", 0);
            Lessons.until(host, () -> reports.size() > before);
            Map<String, Object> sent = reports.get(reports.size() - 1);
            assertEquals("PM1-U1-CT2", sent.get("moduleCode"));
            for (int i = 0; i < n; i++) {
                Map<?, ?> r = (Map<?, ?>) ((java.util.List<?>) sent.get("questionList")).get(i);
                assertEquals("question " + (i + 1) + " pass " + pass, (i + pass) % 2 == 0 ? "1" : "0", String.valueOf(r.get("questionResult")));
            }
            host.close();
        }
    }

    /** The colour of a view's background a quarter down its middle (clear of its text), drawn at the view's size. */
    private static int middle(android.view.View v) {
        android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(v.getWidth(), v.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        android.graphics.drawable.Drawable bg = v.getBackground().mutate();
        bg.setBounds(0, 0, v.getWidth(), v.getHeight());
        bg.draw(new android.graphics.Canvas(b));
        return b.getPixel(v.getWidth() / 2, v.getHeight() / 4);
    }

    /** Draws the window once, as the screen does between touches: the pager's page change is done by then. */
    private static void frame(android.view.View v) {
        android.view.View root = v.getRootView();
        root.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(root.getWidth(), root.getHeight(), android.graphics.Bitmap.Config.ARGB_8888)));
    }

    /** A finger drawn from the middle of one view to the middle of another (a line between two cards). */
    static void line(Host host, android.view.View from, android.view.View to) {
        frame(from);
        int[] a = new int[2], b = new int[2];
        from.getLocationInWindow(a);
        to.getLocationInWindow(b);
        float x0 = a[0] + from.getWidth() / 2f, y0 = a[1] + from.getHeight() / 2f;
        float x1 = b[0] + to.getWidth() / 2f, y1 = b[1] + to.getHeight() / 2f;
        android.view.View root = from.getRootView();
        long t = android.os.SystemClock.uptimeMillis();
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 10; i++) {
            root.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 16, android.view.MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
        }
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 200, android.view.MotionEvent.ACTION_UP, x1, y1, 0));
        host.settle();
    }

    /**
     * Fill-in (QT1011) and picture-word lines (QT1018), one question each,
     * answered right in one pass and wrong in the other, marked at the server.
     */
    @Test
    public void fillAndLineTypesAreMarkedRightAndWrong() throws Exception {
        for (int pass = 0; pass < 2; pass++) {
            boolean right = pass == 0;
            openPractice(host, "PM1-U1-QS3");
            // fill-in: tapping the blank opens an input line; the word goes into the sentence
            TextView sentence = (TextView) host.view("tv_content", 0);
            android.text.Spanned spans = (android.text.Spanned) sentence.getText();
            spans.getSpans(0, spans.length(), android.text.style.ClickableSpan.class)[0].onClick(sentence);
            host.settle();
            host.type("et_answer", right ? "cat" : "dog");
            host.tap("btn_fill_blank", 0);
            assertEquals(right ? "A  cat  says meow." : "A  dog  says meow.", text("tv_content", 0));
            host.tap("ivNext", 0);
            host.waitMs(300);
            // lines: pictures cat, dog above the words dog, cat
            android.view.ViewGroup pictures = (android.view.ViewGroup) host.view("llMatchLeft", 0);
            android.view.ViewGroup words = (android.view.ViewGroup) host.view("llMatchRight", 0);
            for (int i = 0; i < 2; i++) {
                line(host, ((android.view.ViewGroup) pictures.getChildAt(i)).getChildAt(0),
                        ((android.view.ViewGroup) words.getChildAt(right ? 1 - i : i)).getChildAt(1));
            }
            host.shot("lines-" + pass);
            java.util.List<Map<String, Object>> all = LessonHandler.record(Lessons.PHONE).answers;
            int before = all.size(); // the first pass's set has the same module
            host.tap("ivNext", 0);
            Lessons.until(host, () -> all.size() > before);
            Map<String, Object> sent = all.get(all.size() - 1);
            assertEquals("PM1-U1-QS3", sent.get("moduleCode"));
            for (int i = 0; i < 2; i++) {
                Map<?, ?> a = (Map<?, ?>) ((java.util.List<?>) sent.get("answers")).get(i);
                assertEquals("question " + (i + 1) + " pass " + pass, right ? 1 : 0, ((Number) a.get("subResult")).intValue());
            }
            host.close();
        }
    }


    /**
     * A module of 英语 一年级上册 handed, as the book's page hands it (its template from queryData, the book, keyPath), to the
     * template dispatcher (OnLineIntoActivity), which opens the template's screen; microphone and storage allowed.
     */
    private void dispatch(String code) throws Exception {
        org.robolectric.Shadows.shadowOf(host.app).grantPermissions(android.Manifest.permission.RECORD_AUDIO,
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Lessons.login(host);
        QueryTemplateOut t = Lessons.templateOut(host, code);
        com.cyvalia.api.entity.book.MyBook book = new com.cyvalia.api.entity.book.MyBook();
        book.setBookId(1005);
        book.setBookName("英语 一年级上册");
        t.setBook(book);
        t.setBoolI(1005);
        t.setKeyPath("Default");
        t.setModuleCode(code);
        t.setStaus(-1);
        new com.cyvalia.common.activity.OnLineIntoActivity(host.app).IntoActivityByTemplateCode(t, failed -> { });
        host.waitMs(1000);
    }

    /** The Vocabulary module (T053) opens Vocabulary2: the word with its example; said, it is scored (score, stars); the list's next word. */
    @Test
    public void vocabularyWordIsSaidAndScored() throws Exception {
        dispatch("EN1A-U1-VOCAB");
        Lessons.assertTop(host, com.cyvalia.lesson.activity.picfragment.Vocabulary2Activity.class);
        assertEquals(java.util.List.of("hello", "你好", "Hello, I'm Tom.", "1 / 2"),
                java.util.List.of(text("tvWord", 0), text("tv_example_cn", 0), text("tvWordChi", 0), text("tvOrder", 0)));
        host.say("hello");
        host.tap("ic_word_record", 0);
        Lessons.until(host, () -> !host.find("tvScore").isEmpty() && !text("tvScore", 0).isEmpty());
        String score = text("tvScore", 0);
        assertTrue(score, Integer.parseInt(score) >= 60);
        host.shot("vocabulary-scored");
        host.tap("shadeEvaluation", 0); // the result closed
        assertTrue(host.find("tvScore").isEmpty());
        assertEquals(score, text("tvW4ItemResult", 0)); // the list keeps the word's score
        host.tap("v_parent", 1);
        assertEquals(java.util.List.of("friend", "You are my friend.", "2 / 2"), java.util.List.of(text("tvWord", 0), text("tvWordChi", 0), text("tvOrder", 0)));
    }

    /** The Class Words module (T057) opens TeacherWord4: each word said and scored; the star is earned with the last word. */
    @Test
    public void classWordsAreSaidAndScoredToTheStar() throws Exception {
        dispatch("EN1A-U1-CLASSWORDS");
        android.app.Activity words = host.top();
        Lessons.assertTop(host, com.cyvalia.lesson.activity.picfragment.TeacherWord4Activity.class);
        assertEquals(java.util.List.of("morning", "0 / 2"), java.util.List.of(text("tvWord4Content", 0), text("tvWord4Numb", 0)));
        String[] said = {"morning", "goodbye"};
        for (int w = 0; w < 2; w++) {
            if (w > 0) host.tap("v_parent", w);
            assertEquals(said[w], text("tvWord4Content", 0));
            host.say(said[w]);
            host.tap("ivWord4Record", 0);
            int done = w + 1;
            Lessons.until(host, () -> (done + " / 2").equals(text("tvWord4Numb", 0)) && !host.find("rlWord4Result").isEmpty());
            assertEquals(done + " / 2", text("tvWord4Numb", 0));
            assertEquals("Perfect!", text("tvWordResultTip", 0));
            if (w == 0) host.tap("rlWord4Result", 0);
        }
        assertTrue(host.dump(), !host.find("lavStarAnimation").isEmpty()); // both words done: the star
        host.shot("class-words-star");
        host.tap("rlWord4Result", 0);
        host.back();
        assertTrue(words.isFinishing() || words.isDestroyed());
    }

    /** Class Words: Back before any star is earned leaves the screen. */
    @Test
    public void classWordsBackLeavesBeforeAStar() throws Exception {
        dispatch("EN1A-U1-CLASSWORDS");
        android.app.Activity words = host.top();
        Lessons.assertTop(host, com.cyvalia.lesson.activity.picfragment.TeacherWord4Activity.class);
        host.back();
        assertTrue(words.isFinishing() || words.isDestroyed());
    }

    /**
     * The Sing Along module (T065) opens Karaoke2: the lyrics load; 原唱/伴奏 switches to the accompaniment (its own
     * track); the song sung over it reaches the preview, which saves the take and shares it (no WeChat: its notice).
     */
    @Test
    public void karaoke2SingsOverTheAccompanimentToThePreview() throws Exception {
        dispatch("EN1A-U2-SING2");
        Lessons.assertTop(host, com.cyvalia.lesson.activity.picfragment.Karaoke2Activity.class);
        com.cyvalia.common.view.lrc.LrcView lyrics = (com.cyvalia.common.view.lrc.LrcView) host.view("lvKaraokeText", 0);
        Lessons.until(host, () -> lyrics.getText() != null);
        assertEquals("The wheels on the bus go round and round,", lyrics.getText());
        host.tap("ivKaraokePlayBtn", 0);
        host.waitMs(500);
        java.util.List<String> played = com.cyvalia.host.ShadowIdleMediaPlayer.played;
        assertTrue(String.valueOf(played), played.get(played.size() - 1).endsWith("wheels_bgm.wav"));
        host.say("round");
        host.tap("ivKaraokeSongBtn", 0);
        Lessons.until(host, () -> host.top() instanceof com.cyvalia.lesson.activity.picfragment.Karaoke2PreviewActivity);
        android.app.Activity preview = host.top();
        assertTrue(String.valueOf(preview), preview instanceof com.cyvalia.lesson.activity.picfragment.Karaoke2PreviewActivity);
        java.io.File take = new java.io.File(((com.cyvalia.api.entity.online.ShareInfoData) preview.getIntent().getSerializableExtra("KaraokePreviewData")).getVideoPath());
        assertTrue("the sung take", take.length() > 0);
        host.shot("karaoke2-preview");
        host.tap("tvSave", 0);
        assertTrue(text("tvSubmitResultDalog", 0), text("tvSubmitResultDalog", 0).startsWith(host.app.getString(com.cyvalia.common.R.string.msg_save_success)));
        java.io.File saved = new java.io.File(android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_MOVIES), "lep/" + take.getName());
        assertTrue("saved", saved.length() > 0);
        host.tap("tvYes", 0);
        host.tap("tvShare", 0);
        assertEquals(host.app.getString(com.cyvalia.common.R.string.msg_uninstall_wechat), String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
    }
}
