package com.cyvalia.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvalia.api.entity.online.QueryTemplateOut;
import com.cyvalia.book.activity.QueryUnitDataActivity;
import com.cyvalia.book.activity.od.*;
import com.cyvalia.book.activity.rf.ReadingFutureDayActivity;
import com.cyvalia.host.DeviceRunner;
import com.cyvalia.host.Host;
import com.cyvalia.lesson.activity.opw.OpwChildActivity;
import com.cyvalia.lesson.activity.picfragment.TeacherWord3Activity;
import com.cyvalia.lesson.activity.spark.*;
import com.cyvalia.server.HomeworkHandler;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;
import java.util.Map;

/**
 * Book jobs II: past a book's first page, on the stand-in's books: an Oxford Discover day's
 * items, extra practice, the unit report and its share page; a Reading Future day; the OPW module
 * pages; the Spark course's parts; the homework check-in's photo taken with the camera and handed in.
 */
@RunWith(DeviceRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BooksIITest {
    private final Host host = new Host();

    @After
    public void close() {
        host.close();
    }

    /** The lesson on top got the module as the page's OnLineIntoActivity hands it over. */
    private QueryTemplateOut assertLesson(Class<? extends Activity> screen, String templateCode, String moduleCode) {
        Lessons.assertTop(host, screen);
        QueryTemplateOut out = (QueryTemplateOut) host.top().getIntent().getSerializableExtra("moduleCode");
        assertEquals(templateCode, out.getTemplateCode());
        assertEquals(moduleCode, out.getModuleCode());
        return out;
    }

    /** Scrolls the nth list with that id so its item is shown, and a finger taps the middle of the item where it shows. */
    private void tapItem(String list, int n, int item) {
        RecyclerView rv = (RecyclerView) host.view(list, n);
        // the list's rows come from the server: scroll (again) until the item is laid out, for at most 5 s
        for (int i = 0; i < 50 && rv.findViewHolderForAdapterPosition(item) == null; i++) {
            rv.scrollToPosition(item);
            host.waitMs(100);
        }
        android.view.View v = rv.findViewHolderForAdapterPosition(item).itemView, root = v.getRootView();
        android.graphics.Rect seen = new android.graphics.Rect();
        assertTrue(list + " item " + item + " is not on the screen\n" + host.dump(), v.getGlobalVisibleRect(seen) && !seen.isEmpty());
        long t = android.os.SystemClock.uptimeMillis();
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, seen.exactCenterX(), seen.exactCenterY(), 0));
        host.waitMs(100);
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(t, android.os.SystemClock.uptimeMillis(), android.view.MotionEvent.ACTION_UP, seen.exactCenterX(), seen.exactCenterY(), 0));
        host.settle();
        host.waitMs(800);
    }

    /** Oxford Discover 1, Unit 1's Day 1 page. */
    private void odDay1() throws Exception {
        Books.open(host, 1113);
        host.tap("tv_title", 1); // a finger on Day 1's name (tv_title 0 is the book's)
        host.waitMs(800);
        Lessons.assertTop(host, OxfordDiscoverDayActivity.class);
    }

    /** A day lists its items; an item opens its lesson for that day (its word card's word, page and score on the screen), extra practice its modules, each a lesson. */
    @Test
    public void oxfordDiscoverDayOpensItsLessons() throws Exception {
        odDay1();
        assertEquals(3, ((RecyclerView) host.view("recyclerView", 0)).getAdapter().getItemCount());
        assertEquals("单词卡", Books.text(host, "tvCnContent", 0));
        assertEquals("Oxford Discover 1-Unit 1 Family-Day 1", Books.text(host, "tv_title", 0));
        host.shot("od-day");
        Books.tapRow(host, "tvCnContent", 0);
        QueryTemplateOut out = assertLesson(TeacherWord3Activity.class, "T004", "OD1-U1-D1-WORDS");
        assertEquals("OD1-U1-D1", out.getDayCode());
        assertEquals("OD1-U1", out.getUnitCode());
        // the card's word and page lie on the screen below its picture; said, its score too
        Lessons.until(host, () -> ((android.widget.ImageView) host.view("ivContentImg", 0)).getDrawable() != null);
        host.reach(host.view("tvContentEng", 0), "tvContentEng");
        host.reach(host.view("tvPage", 0), "tvPage");
        LessonsITest.allowed(host);
        host.say("friend");
        host.tap("ivPlayRecord", 0);
        Lessons.until(host, () -> !Books.text(host, "tvScore", 0).isEmpty());
        host.reach(host.view("tvScore", 0), "tvScore");
        host.reach(host.view("tvContentEng", 0), "tvContentEng");
        host.shot("word-card-scored");
        host.back();
        tapItem("recyclerView", 0, 1);
        Lessons.assertTop(host, ExtraPracticeActivity.class);
        assertEquals(2, ((RecyclerView) host.view("recyclerView", 0)).getAdapter().getItemCount());
        host.shot("extra-practice");
        LessonsITest.mediaService(host);
        tapItem("recyclerView", 0, 1);
        assertLesson(com.cyvalia.lesson.activity.picfragment.EarTrain3Activity.class, "T003", "OD1-U1-D1-EX2");
        host.back();
        host.tap("iv_back", 0); // extra practice's back arrow: the day again
        Lessons.assertTop(host, OxfordDiscoverDayActivity.class);
    }

    /** Pad: after a take, with the score shown, the word card's page number and flip control lie on the screen; the flip turns the card. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = com.cyvalia.host.DeviceRunner.TABLET)
    public void padWordCardFitsAfterATakeAndFlips() throws Exception {
        odDay1();
        Books.tapRow(host, "tvCnContent", 0);
        Lessons.assertTop(host, TeacherWord3Activity.class);
        host.say("friend");
        host.tap("ivPlayRecord", 0);
        Lessons.until(host, () -> !Books.text(host, "tvScore", 0).isEmpty());
        host.tap("tvPage", 0);
        boolean pictured = !host.find("ivContentImg").isEmpty();
        host.tap("ivWord4Change", 0);
        assertEquals("the flip turns the card", !pictured, !host.find("ivContentImg").isEmpty());
    }

    /** A unit's report waits for all its days; a finished unit's report shows what the user said, and shares. */
    @Test
    public void unitReportOpensWhenTheUnitIsDoneAndShares() throws Exception {
        Books.open(host, 1113);
        host.reach(host.view("iv_unlock", 0), "iv_unlock"); // Unit 1's locked Day 3 shows its lock
        host.tap("tv_title", 4); // a finger on Unit 1's fourth tile, its report, beside its three days
        assertEquals("完成本单元所有内容才能查看报告哦。", Books.toast());
        Lessons.assertTop(host, OxfordDiscoverBookActivity.class);
        // a word spoken in Unit 2's word cards, as a lesson reports it
        QueryTemplateOut said = new QueryTemplateOut();
        said.setBoolI(1113);
        said.setModuleCode("OD1-U2-D1-WORDS");
        said.setUnitCode("OD1-U2");
        com.cyvalia.common.util.StringTUtils.addODFReport(host.app, said, "friend", "80");
        host.waitMs(1000);
        ((RecyclerView) host.view("recyclerView", 0)).scrollToPosition(1); // Unit 2
        host.waitMs(300);
        host.reach(host.view("iv_yes", 0), "iv_yes"); // Unit 2's done Day 1 shows its tick
        List<String> days = Books.texts(host, "tv_subtitle");
        Books.tapRow(host, "tv_subtitle", days.lastIndexOf("Report"));
        host.waitMs(500);
        Lessons.assertTop(host, ODFReportActivity.class);
        assertEquals("开口了 1 次", Books.text(host, "tv_talk", 0));
        assertEquals("掌握了 1 个单词，", Books.text(host, "tv_word", 0));
        assertEquals("平均得分 80 分", Books.text(host, "tv_word2", 0));
        assertEquals(java.util.Arrays.asList("friend", "play"), Books.texts(host, "tv_first")); // the unit's words
        host.shot("report");
        host.tap("iv_share", 0);
        host.waitMs(500);
        Lessons.assertTop(host, ShareODFActivity.class);
        assertEquals("恭喜你小朋友!\n你已完成Unit 2 Friends单元的全部学习！", Books.text(host, "tv_title", 0));
        host.shot("report-share");
    }

    /** A Reading Future day lists its modules; one opens its lesson. */
    @Test
    public void readingFutureDayOpensItsLesson() throws Exception {
        Books.open(host, 1114);
        Books.tapRow(host, "tv_subtitle", 0);
        Lessons.assertTop(host, ReadingFutureDayActivity.class);
        assertEquals("单词卡", Books.text(host, "tvCnContent", 0));
        host.shot("rf-day");
        Books.tapRow(host, "tvCnContent", 0);
        assertLesson(TeacherWord3Activity.class, "T004", "RF1-U1-D1-WORDS");
    }

    /**
     * OPW's module page shows the unit's modules in a row; dragged on, the background follows, and a module opens
     * its lesson; OPW v2's lesson part opens its unit page and a module.
     */
    @Test
    public void opwModulesOpenTheirLessons() throws Exception {
        Books.open(host, 1105);
        Books.tapRow(host, "ivOpwItemUnit", 0);
        Lessons.assertTop(host, OpwChildActivity.class);
        assertEquals("Unit 1", Books.text(host, "tvOpwChildBookName", 0));
        assertEquals(3, host.find("llOpwChildItemBg").size());
        host.drag("obsOpwChildContent", -300, 0);
        assertTrue(host.view("obsOpwChildContent", 0).getScrollX() > 0);
        assertTrue(host.view("OpwChildSvBg", 0).getScrollX() > 0);
        host.shot("opw-modules");
        host.tap("llOpwChildItemBg", 1);
        for (int i = 0; i < 100 && !(host.top() instanceof TeacherWord3Activity); i++) host.waitMs(100); // the module's words come from the server
        assertLesson(TeacherWord3Activity.class, "T004", "OPW1-U1-WORDS");
        host.close();
        Books.open(host, 1111);
        Books.tapRow(host, "tvName", 0);
        Lessons.assertTop(host, QueryUnitDataActivity.class);
        Books.tapRow(host, "tvQueryUnitDataItemName", 0);
        assertLesson(TeacherWord3Activity.class, "T004", "OPW2-L1-A-WORDS");
    }

    /** Spark 1's second unit opened and its part n tapped. */
    private void sparkPart(int n) throws Exception {
        org.robolectric.Shadows.shadowOf(host.app).grantPermissions(android.Manifest.permission.RECORD_AUDIO,
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Books.open(host, 1104);
        host.tap("v_parent", 1);
        host.waitMs(800);
        host.tap("rl_detail", n);
        host.waitMs(800);
    }

    /** The grammar part lists its modules; one opens its practice with the module's questions. */
    @Test
    public void sparkGrammarOpensItsPractice() throws Exception {
        sparkPart(0);
        Lessons.assertTop(host, SparkSyntaxActivity.class);
        assertEquals("语法", Books.text(host, "tv_title", 0));
        host.shot("spark-grammar");
        host.tap("v_parent", 0);
        host.waitMs(1000);
        Lessons.assertTop(host, SparkPraticeActivity.class);
        assertEquals("SP1-U2-G-PRAC", host.top().getIntent().getStringExtra("moduleCode"));
        host.shot("spark-practice");
    }

    /** The extra part plays its first video with its text; the practice part opens its questions. */
    @Test
    public void sparkExtraAndPractice() throws Exception {
        sparkPart(2);
        Lessons.assertTop(host, SparkExtraActivity.class);
        assertEquals("My Home", Books.text(host, "tv_enName", 0));
        assertEquals("This is my home. It has a red door.", Books.text(host, "tv_context", 0));
        host.shot("spark-extra");
        host.back();
        host.tap("rl_detail", 3);
        host.waitMs(1000);
        Lessons.assertTop(host, SparkPraticeActivity.class);
        assertEquals("听音选词", Books.text(host, "tvSparkPraName", 0)); // the first question's title
        // PM1-C4 (QT2101): its text and options drawn; B chosen, handed in: the result lists it with its answer
        for (int i = 0; i < 50 && Books.text(host, "tvSparkPraCText", 0).isEmpty(); i++) host.waitMs(100);
        assertEquals("Listen and choose: dog.", Books.text(host, "tvSparkPraCText", 0));
        android.view.ViewGroup options = (android.view.ViewGroup) host.view("llSparkPraCContain", 0);
        assertEquals(3, options.getChildCount());
        assertEquals("dog", String.valueOf(((android.widget.TextView) options.getChildAt(1)).getText()));
        options.getChildAt(1).performClick();
        host.tap("ivSparkPraNext", 0);
        answer(1, "Listen and choose: bird.", 2); // SP1-U2-Q2 (QT2101): bird, C
        host.tap("ivSparkPraNext", 0);
        host.tap("tvYes", 0);
        assertEquals("2", Books.text(host, "tvSparkPraResultTure", 0));
        android.view.ViewGroup answers = (android.view.ViewGroup) host.view("llPraResultErrorList", 0);
        assertEquals("第1题：B", String.valueOf(((android.widget.TextView) answers.getChildAt(0)).getText()));
        assertEquals("第2题：C", String.valueOf(((android.widget.TextView) answers.getChildAt(1)).getText()));
        host.shot("practice-result");
    }

    /** The grammar practice shows both its questions (a Spark type each); both answered right and handed in, the result counts two. */
    @Test
    public void sparkGrammarPracticeShowsBothQuestions() throws Exception {
        sparkPart(0);
        host.tap("v_parent", 0);
        host.waitMs(1000);
        Lessons.assertTop(host, SparkPraticeActivity.class);
        for (int i = 0; i < 50 && !"1/2".equals(Books.text(host, "tvSparkPraNumber", 0)); i++) host.waitMs(100);
        assertEquals("1/2", Books.text(host, "tvSparkPraNumber", 0));
        answer(0, "Listen and choose: dog.", 1);
        host.tap("ivSparkPraNext", 0);
        assertEquals("2/2", Books.text(host, "tvSparkPraNumber", 0));
        answer(1, "This is my _", 0); // SP1-U2-G2 (QT2101): bag, A
        host.tap("ivSparkPraNext", 0);
        host.tap("tvYes", 0);
        assertEquals("2", Books.text(host, "tvSparkPraResultTure", 0));
        assertEquals("0", Books.text(host, "tvSparkPraResultError", 0));
        host.shot("grammar-result");
    }

    /** The practice's page n (a QT2101 question, its text drawn, starting so): the option row at that index chosen, as a finger on it does. */
    private void answer(int page, String text, int option) {
        for (int i = 0; i < 50 && !(host.find("tvSparkPraCText").size() > page && Books.text(host, "tvSparkPraCText", page).startsWith(text)); i++) host.waitMs(100);
        assertTrue(Books.text(host, "tvSparkPraCText", page), Books.text(host, "tvSparkPraCText", page).startsWith(text));
        ((android.view.ViewGroup) host.view("llSparkPraCContain", page)).getChildAt(option).performClick();
    }

    /** The writing part shows the user's class and a classmate's work; a like reaches the server. */
    @Test
    public void sparkWritingShowsTheClassWorks() throws Exception {
        sparkPart(1);
        Lessons.assertTop(host, SparkWriteActivity.class);
        host.shot("spark-writing");
        assertEquals("Spark 一班", Books.text(host, "tv_select_className", 0));
        assertEquals("小红", Books.text(host, "tv_studentName", 0));
        assertEquals("0", Books.text(host, "tv_likeNum", 0));
        host.tap("ll_likeNum", 0);
        host.waitMs(1000);
        assertEquals("1", Books.text(host, "tv_likeNum", 0));
    }

    /** A day's check-in: a photo taken with the camera is uploaded and handed in at the server. */
    @Test
    public void checkInPhotoIsHandedIn() throws Exception {
        org.robolectric.Shadows.shadowOf(host.app).grantPermissions(android.Manifest.permission.CAMERA,
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        android.hardware.Camera.CameraInfo back = new android.hardware.Camera.CameraInfo();
        back.facing = android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK;
        org.robolectric.shadows.ShadowCamera.addCameraInfo(0, back);
        org.robolectric.Shadows.shadowOf(host.app.getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_CAMERA_ANY, true);
        odDay1();
        tapItem("recyclerView", 0, 2);
        Lessons.assertTop(host, WorkPunchActivity.class);
        assertEquals("Draw your family", Books.text(host, "tv_photo", 0));
        host.tap("iv_photo", 0);
        host.shot("photo-source");
        host.tap("tvPortrait", 0);
        Lessons.assertTop(host, com.huantansheng.easyphotos.ui.CustomCameraPortraitActivity.class);
        host.shot("camera");
        host.tap("ivShutter", 0);
        Lessons.assertTop(host, WorkPunchActivity.class);
        host.waitMs(1500);
        host.tap("iv_photo_add", 0);
        host.waitMs(800);
        host.tap("tvYes", 0);
        for (int i = 0; i < 100 && HomeworkHandler.handedIn(Lessons.PHONE, "OD-WP-1") == null; i++) host.waitMs(100);
        List<Object> handed = HomeworkHandler.handedIn(Lessons.PHONE, "OD-WP-1");
        assertEquals(1, handed.size());
        Map<?, ?> photo = (Map<?, ?>) handed.get(0);
        assertEquals(1, ((Number) photo.get("contextType")).intValue());
        assertTrue(String.valueOf(photo.get("context")), String.valueOf(photo.get("context")).contains("/files/uploads/"));
        host.shot("handed-in");
    }
}
