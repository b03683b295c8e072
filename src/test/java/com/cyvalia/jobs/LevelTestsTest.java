package com.cyvalia.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cyvalia.api.RetrofitManager;
import com.cyvalia.api.entity.online.QueryTemplateOut;
import com.cyvalia.api.entity.pt.Comprehensive;
import com.cyvalia.api.http.RxAdapter;
import com.cyvalia.common.kt.APIktKt;
import com.cyvalia.common.activity.OnLineIntoActivity;
import com.cyvalia.common.app.ConfigApplication;
import com.cyvalia.common.lepRequest.common.lelConsts;
import com.cyvalia.host.DeviceRunner;
import com.cyvalia.host.Host;
import com.cyvalia.lesson.activity.opw.ContrallLessonActivity;
import com.cyvalia.lesson.activity.opw.EvaResultActivity;
import com.cyvalia.lesson.activity.opw.GuideLessonActivity;
import com.cyvalia.lesson.activity.opw.OpwRecordActivity;
import com.cyvalia.lesson.activity.opw.PartPageActivity;
import com.cyvalia.lesson.activity.opw.WarmupOverActivity;
import com.cyvalia.lesson.activity.practiceday.LessonControllerActivity;
import com.cyvalia.lesson.activity.pt.PTLessonActivity;
import com.cyvalia.lesson.activity.pt.PtResultActivity;
import com.cyvalia.lesson.activity.pt.PtShareActivity;
import com.cyvalia.lesson.activity.pt.PtStartActivity;
import com.cyvalia.lesson.activity.wtopic.WrongListActivity;
import com.cyvalia.server.LessonHandler;
import com.cyvalia.server.TestsHandler;
import com.cyvalia.user.activity.pdf.OpenPdfActivity;
import com.cyvalia.user.activity.pdf.PdfListActivity;
import com.cyvalia.user.activity.pdf.PdfLoadActivity;
import com.cyvalia.user.activity.pdf.PdfPicViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.json.JSONObject;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioRecord;

import io.reactivex.rxjava3.observers.TestObserver;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Level tests for a logged-in learner who has allowed the microphone and storage (MainTestDialog asks
 * before the banner opens the test): the OPW test from /lesson/OpwRecordActivity (extra parttest_type as the
 * banner gives it), the PT placement test from /lesson/PtStartActivity, the wrong-answer book from
 * /lesson/WrongListActivity; course documents through OnLineIntoActivity.IntoActivityByTemplateCode, as the
 * book pages open a module. Content: stubs/server/data/lessons_tests.json.
 */
@RunWith(DeviceRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LevelTestsTest {
    private Host host;

    @Before
    public void start() throws Exception {
        host = new Host();
        Lessons.login(host);
        Shadows.shadowOf(host.app).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private String text(String id) {
        return String.valueOf(((TextView) host.view(id, 0)).getText());
    }

    private boolean shown(String id) {
        return !host.find(id).isEmpty();
    }

    /** The rows of the wrong-answer list. */
    private int rows() {
        return ((BaseQuickAdapter<?, ?>) ((RecyclerView) host.view("rvTopicList", 0)).getAdapter()).getData().size();
    }

    /** Picks the book at that place in the wrong-answer book's dialog: its name shows and the list holds its rows. */
    private void pickBook(int place, String name, int rows) {
        host.tap("rlChoseBook", 0);
        host.tap("v_parent", place);
        host.tap("tvMakeSure", 0);
        after(1000);
        assertEquals(name, text("tvTopicBookName"));
        assertEquals(rows, rows());
    }

    private void after(long ms) {
        host.waitMs(ms);
        System.out.println(host.dump());
    }

    /** Lets time pass (at most ms) until the condition holds. */
    private void until(BooleanSupplier done, long ms) {
        for (long t = 0; t < ms && !done.getAsBoolean(); t += 100) host.waitMs(100);
    }

    /** Waits (bounded, real time: the viewer opens and draws on its own threads) for the PDF viewer to show a white page with dark print. */
    private boolean printed() {
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; host.waitMs(200)) {
            View pdf = host.view("pdfOpenPage", 0);
            if (pdf.getWidth() == 0 || pdf.getHeight() == 0) continue;
            Bitmap b = Bitmap.createBitmap(pdf.getWidth(), pdf.getHeight(), Bitmap.Config.ARGB_8888);
            pdf.draw(new Canvas(b));
            int[] px = new int[b.getWidth() * b.getHeight()];
            b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
            boolean paper = false, print = false;
            for (int p : px) {
                int sum = Color.alpha(p) > 200 ? Color.red(p) + Color.green(p) + Color.blue(p) : -1;
                paper |= sum > 740;
                print |= sum >= 0 && sum < 150;
            }
            if (paper && print) return true;
        }
        return false;
    }

    private static void collect(View v, int id, List<View> out) {
        if (v.getId() == id) out.add(v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), id, out);
    }

    /** The view of the question on show in the PT pager (its fragment is the visible one), or null. */
    private View page() {
        if (!(host.top() instanceof PTLessonActivity || host.top() instanceof ContrallLessonActivity)) return null;
        for (Fragment f : ((FragmentActivity) host.top()).getSupportFragmentManager().getFragments()) {
            if (f.isAdded() && f.getUserVisibleHint() && f.getView() != null) return f.getView();
        }
        return null;
    }

    /** Picks option n (0 = A) of the question on show, then the arrow (submit on the last page), and waits for what follows. */
    private void answer(int n) {
        View page = page();
        List<View> options = new ArrayList<>();
        collect(page, host.idOf("v_parent"), options);
        host.tap("v_parent", host.find("v_parent").indexOf(options.get(n)));
        host.tap(host.find("tvContraLesSubmit").isEmpty() ? "ivContraLesNext" : "tvContraLesSubmit", 0);
        until(() -> page() != page, 5000);
        // the pager slides to the next question (up to 300 ms for two pages) before a finger picks
        host.waitMs(300);
    }

    /** Opens a module the way the book pages do: its template data, then OnLineIntoActivity. */
    private void module(String code) throws Exception {
        QueryTemplateOut out = Lessons.templateOut(host, code);
        new OnLineIntoActivity(host.app).IntoActivityByTemplateCode(out, shown -> { });
        host.settle();
    }

    /** The microphone hears the child: a clear word for 1.6 s, then silence. */
    private static void microphone() throws Exception {
        Host.hears(25600);
        // the speech engine and OralUtil keep the context of their first use in statics; each test has its own app
        for (String[] f : new String[][]{{"com.cyvalia.common.tool.oral.OralUtil", "oralUtil"}, {"com.stkouyu.SkEgnManager", "instance"}}) {
            Field field = Class.forName(f[0]).getDeclaredField(f[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /** Picks option n (0 = A) of the part's question on show, then the arrow (submit on the last page). */
    private void answerPart(int n) {
        View page = page();
        List<View> options = new ArrayList<>();
        collect(page, host.idOf("v_parent"), options);
        host.tap("v_parent", host.find("v_parent").indexOf(options.get(n)));
        host.tap(host.find("tvContraLesSubmit").isEmpty() ? "ivContraLesNext" : "tvContraLesSubmit", 0);
        host.waitMs(300);
    }

    /** Opens the part on show from the part page and answers its two questions. */
    private void part(int first, int second) {
        host.tap("tvPartPageNext", 0);
        until(() -> page() != null && !host.find("v_parent").isEmpty(), 5000);
        Lessons.assertTop(host, ContrallLessonActivity.class);
        answerPart(first);
        answerPart(second);
        until(() -> !(host.top() instanceof ContrallLessonActivity), 5000);
        host.settle();
    }

    /**
     * The OPW test page (as AppJs.testAgainOPW opens it); starting fetches the parts and shows the reading tip,
     * which leads into the guide: the welcome, the sample question, a word said into the microphone (scored by the
     * speech stand-in); the warm-up count-down; the two parts, their questions answered (3 of 4 right) and sent part
     * by part; the result: level, recommended books, each opening its book; 分享's panel saves the page.
     */
    @Test
    public void opwLevelTest() throws Exception {
        microphone();
        try {
            Lessons.open(host, new Intent(host.app, OpwRecordActivity.class).putExtra("parttest_type", 1));
            after(500);
            host.shot("opw-record");
            assertEquals(host.app.getString(com.cyvalia.lesson.R.string.opwtestpage), text("tvOpwRecName"));
            assertFalse(shown("rlopwrecreabg"));
            host.tap("tvOpwrecordBtn", 0);
            after(1000);
            assertTrue("the reading tip", shown("rlopwrecreabg"));
            host.tap("tvOpwrecReaBtn", 0);
            after(1000);
            host.shot("guide");
            Lessons.assertTop(host, GuideLessonActivity.class);
            assertEquals("1/3", text("tvGuidContraLesNumber"));
            host.tap("tvOpwRecReaOk", 0);
            assertEquals("2/3", text("tvGuidContraLesNumber"));
            host.waitMs(200); // the guide slides to its next page
            host.tap("ivOpwLessBtnA", 0);
            assertEquals("3/3", text("tvGuidContraLesNumber"));
            host.waitMs(200);
            host.tap("ivRecordBtn", 0);
            until(() -> host.top() instanceof WarmupOverActivity, 10000);
            Lessons.assertTop(host, WarmupOverActivity.class);
            host.tap("tvWarmOverBtn", 0);
            after(300);
            assertTrue("the count-down", text("tvWarmOverOrder").matches("[123]"));
            until(() -> host.top() instanceof PartPageActivity, 5000);
            after(500);
            host.shot("part-page");
            assertEquals("Part 1 字母发音", text("tvPartPageTitle"));
            assertEquals("1 / 2", text("tvPartPageOder"));
            assertFalse("the background sound plays", org.robolectric.shadows.ShadowToast.showedToast("播放器初始化失败， 请稍后重试！"));
            part(0, 0);
            host.shot("part-two");
            Lessons.assertTop(host, PartPageActivity.class);
            assertEquals("the first part done: the second", "Part 2 拼读单词", text("tvPartPageTitle"));
            assertEquals("2 / 2", text("tvPartPageOder"));
            part(0, 2);
            until(() -> host.top() instanceof EvaResultActivity, 5000);
            Lessons.assertTop(host, EvaResultActivity.class);
            after(500);
            host.shot("opw-result");
            assertEquals("3 of 4 right", "您现在处于 Level 4", text("tv_level"));
            assertEquals("the books for level 3 and up", "Phonics Monster 2", text("tv_recommend_book"));
            // the books below the level scrolled to: each opens its book; 分享 opens the share panel, whose 保存 saves the page
            host.scroll("scrollView", 11);
            host.tap("ll_recommend_book2", 0);
            until(() -> host.top() instanceof com.cyvalia.book.activity.PicBookActivity, 5000);
            Lessons.assertTop(host, com.cyvalia.book.activity.PicBookActivity.class);
            host.back();
            host.tap("ll_recommend_book1", 0);
            until(() -> host.top() instanceof com.cyvalia.book.activity.PhonicsMonsterActivity, 5000);
            Lessons.assertTop(host, com.cyvalia.book.activity.PhonicsMonsterActivity.class);
            host.back();
            Lessons.assertTop(host, EvaResultActivity.class);
            host.tap("tv_share", 0);
            assertTrue("the share panel", shown("rlCommonShowWechartBg"));
            host.tap("llCommonShowSaveAll", 0);
            host.waitMs(500);
            assertEquals("保存成功！", String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        } finally {
            ShadowAudioRecord.clearSource();
        }
    }

    /**
     * A test left after its first part: starting again asks whether to go on; going on opens the part page at
     * the second part; starting over drops the progress at the server (the reading tip, then the first part).
     */
    @Test
    public void opwLevelTestGoesOnOrStartsOver() throws Exception {
        Lessons.open(host, new Intent(host.app, OpwRecordActivity.class).putExtra("parttest_type", 1));
        host.tap("tvOpwrecordBtn", 0);
        until(() -> shown("rlopwrecreabg"), 5000);
        Lessons.open(host, new Intent(host.app, PartPageActivity.class).putExtra("parttest_type", 1));
        part(1, 0);
        assertEquals("2 / 2", text("tvPartPageOder"));
        host.back();
        Lessons.open(host, new Intent(host.app, OpwRecordActivity.class).putExtra("parttest_type", 1));
        host.tap("tvOpwrecordBtn", 0);
        until(() -> shown("tvSubmitResultDalog"), 5000);
        assertEquals(host.app.getString(com.cyvalia.lesson.R.string.tiptest), text("tvSubmitResultDalog"));
        host.tap("tvYes", 0);
        after(500);
        Lessons.assertTop(host, PartPageActivity.class);
        assertEquals("Part 2 拼读单词", text("tvPartPageTitle"));
        host.back();
        Lessons.open(host, new Intent(host.app, OpwRecordActivity.class).putExtra("parttest_type", 1));
        host.tap("tvOpwrecordBtn", 0);
        until(() -> shown("tvSubmitResultDalog"), 5000);
        host.tap("tvCancle", 0);
        // the parts fetched anew after the cancel (the first one to do) are kept for the part page
        until(() -> ConfigApplication.instance.getPPartEva().getList().get(0).getIsFinished() == 2, 5000);
        assertTrue("the reading tip", shown("rlopwrecreabg"));
        Lessons.open(host, new Intent(host.app, PartPageActivity.class).putExtra("parttest_type", 1));
        assertEquals("Part 1 字母发音", text("tvPartPageTitle"));
        assertEquals("1 / 2", text("tvPartPageOder"));
    }

    /** The PT start page: start, the grade grid, the tips, the count-down into the questions. */
    @Test
    public void ptPlacementTest() throws Exception {
        Lessons.open(host, new Intent(host.app, PtStartActivity.class));
        after(1000);
        host.shot("pt-start");
        host.tap("tv_start_mission", 0);
        after(500);
        assertEquals("启蒙", text("tvTimes"));
        host.tap("tv_select", 0);
        after(500);
        host.tap("tv_start_mission_tips", 0);
        after(300);
        assertTrue("the count-down", text("tvWarmOverOrder").matches("[123]"));
        host.waitMs(4000);
        Lessons.assertTop(host, PTLessonActivity.class);
        until(() -> page() != null, 5000);
        host.shot("pt-question");
        assertEquals("听力", text("tvContraLesName"));
        assertEquals("1 / 3", text("tvContraLesNumber"));
        // listening at L1: right, wrong, wrong goes down to Starter; grammar and reading at L1: two wrong each;
        // speaking at L1: right goes up to L2, then wrong ends it
        answer(1);
        assertEquals("2 / 3", text("tvContraLesNumber"));
        answer(0);
        answer(1);
        assertEquals("语法", text("tvContraLesName"));
        answer(1);
        answer(0);
        assertEquals("阅读", text("tvContraLesName"));
        answer(1);
        answer(0);
        assertEquals("口语", text("tvContraLesName"));
        answer(0);
        answer(1);
        until(() -> host.top() instanceof PtResultActivity, 5000);
        Lessons.assertTop(host, PtResultActivity.class);
        host.waitMs(500);
        host.shot("pt-result");
        assertEquals("L2", text("tv_speaking"));
        assertEquals("Starter", text("tv_listening"));
        assertEquals("L1", text("tv_level"));
        assertTrue(text("tvGseMsg").startsWith("打好基础"));
        assertEquals("the speaking level's name beside it", "口语", String.valueOf(((TextView) ((ViewGroup) host.view("tv_speaking", 0).getParent()).getChildAt(0)).getText()));
        View radar = host.view("radar", 0);
        assertTrue("the chart's room (its rings 1/22 of it apart): " + radar.getWidth() + "x" + radar.getHeight(), Math.min(radar.getWidth(), radar.getHeight()) >= 330);
        List<Map<String, Object>> sent = TestsHandler.ptSent(Lessons.PHONE);
        assertEquals(8, sent.size());
        assertEquals("PT-9a-1", sent.get(0).get("questionNum"));
        assertEquals(1, ((Number) sent.get(0).get("questionAnswer")).intValue());
        assertEquals(0, ((Number) sent.get(1).get("questionAnswer")).intValue());
        host.tap("tv_share", 0);
        host.waitMs(300);
        Lessons.assertTop(host, PtShareActivity.class);
        host.shot("pt-share");
        assertTrue(text("tv_result"), text("tv_result").endsWith("L1"));
        assertEquals("L2", text("tv_speaking"));
        host.waitMs(1000);
        assertEquals("no WeChat here: nothing is sent and the card closes", "您的设备未安装微信客户端", String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        Lessons.assertTop(host, PtResultActivity.class);
    }

    /** The second account's server holds a PT run at that question type with those skills at L2; the PT start opens. */
    private void openHeldRun(String questionType, String... levels) throws Exception {
        Lessons.login(host, "13800000002");
        JSONObject skill = new JSONObject();
        skill.put("questionType", questionType);
        for (String level : levels) skill.put(level, "47");
        TestObserver<Comprehensive> sent = RetrofitManager.getInstance().getCommonService()
                .addSkillForXiaoFan(APIktKt.GetRequestBody(host.app, skill)).compose(RxAdapter.exceptionTransformer()).test();
        sent.await(10, TimeUnit.SECONDS);
        sent.assertComplete();
        Lessons.open(host, new Intent(host.app, PtStartActivity.class));
        after(1000);
    }

    /**
     * A run the server holds with only its listening level (L2) brings the prompt to go on; going on skips the
     * grade choice and starts the next skill, grammar, at that level. (Second account: its runs are its own.)
     */
    @Test
    public void ptUnfinishedRunGoesOn() throws Exception {
        openHeldRun("9", "listeningLevel");
        assertEquals("您还有评测没有完成，是否继续？", text("tvSubmitResultDalog"));
        host.tap("tvYes", 0);
        host.tap("tv_start_mission", 0);
        assertTrue("straight to the tips", shown("tv_start_mission_tips"));
        host.tap("tv_start_mission_tips", 0);
        host.waitMs(4000);
        until(() -> page() != null, 5000);
        assertEquals("语法", text("tvContraLesName"));
        assertTrue("the L2 grammar pool", text("tv_questionText").endsWith(" a student."));
    }

    /**
     * On the phone: the question screen asks for landscape (the phone turns before it shows),
     * so the answers' column beside the question holds a sentence answer on at most two lines, not two letters a
     * line. (Second account, a run holding its listening, grammar and reading levels: on to speaking.)
     */
    @Test
    public void ptSentenceAnswersReadWhole() throws Exception {
        openHeldRun("11", "listeningLevel", "grammarLevel", "readingLevel");
        host.tap("tvYes", 0);
        host.tap("tv_start_mission", 0);
        host.tap("tv_start_mission_tips", 0);
        host.waitMs(4000);
        until(() -> page() != null, 5000);
        assertEquals("口语", text("tvContraLesName"));
        host.shot("speaking-phone");
        TextView answer = (TextView) host.view("tv_text", 0);
        assertEquals("I'm fine, thank you.", String.valueOf(answer.getText()));
        assertTrue(answer.getWidth() + " px wide, " + answer.getLineCount() + " lines", answer.getLineCount() <= 2);
    }

    /** The wrong-answer book lists the account's wrong questions; one is deleted at the server, then a picked book's last one. */
    @Test
    public void wrongAnswerBook() throws Exception {
        Lessons.open(host, new Intent(host.app, WrongListActivity.class));
        after(1500);
        host.shot("wrong-list");
        assertEquals(3, rows());
        assertTrue(text("tvTopicNum"), text("tvTopicNum").matches(".*(PM1-Q2|RD1-Q1|RD1-Q2)"));
        host.tap("tvTopicNum", 2); // the oldest row, low on the page: the list fills it (a touch there met an empty pull-to-refresh and crashed)
        after(1500);
        Lessons.assertTop(host, LessonControllerActivity.class);
        assertEquals("the oldest entry", "Which one is a dog?", text("tvQTTopLQuestionText"));
        host.back();
        host.settle();
        Lessons.assertTop(host, WrongListActivity.class);
        host.tap("rlDelete", 0);
        after(300);
        host.tap("tvYes", 0);
        after(1000);
        assertEquals(2, rows());
        host.back();
        Lessons.open(host, new Intent(host.app, WrongListActivity.class));
        after(1500);
        assertEquals("the server no longer holds it", 2, rows());
        // the one wrong question of a picked book deleted empties the list (it crashed: the list lost its end row too)
        pickBook(1, "Phonics Monster 1", 1);
        host.tap("rlDelete", 0);
        host.tap("tvYes", 0);
        after(1000);
        assertEquals(0, rows());
        assertTrue("the empty state", shown("rlNoTopic"));
        // the emptied book picked again after another: its own name and the empty state, not the other book's rows
        pickBook(2, "小凡绘本 第一级", 1);
        pickBook(1, "Phonics Monster 1", 0);
        assertTrue("the empty state", shown("rlNoTopic"));
    }

    /** A book picked in the dialog narrows the list; a row, and then every wrong question, are redone in the lesson screen. */
    @Test
    public void wrongAnswerBookRedo() throws Exception {
        Lessons.open(host, new Intent(host.app, WrongListActivity.class));
        after(1500);
        pickBook(2, "小凡绘本 第一级", 2);
        host.tap("tvTopicNum", 0);
        after(1500);
        host.shot("redo-one");
        Lessons.assertTop(host, LessonControllerActivity.class);
        assertEquals("the newest of the book", "Which one is a fish?", text("tvQTTopLQuestionText"));
        assertFalse("one question, no pages", shown("tvPageShow"));
        host.tap("ivPrevious", 0); // 我的回答: the entry's wrong answer marked (none held: it crashed)
        host.tap("ivNext", 0); // 正确答案
        host.back();
        host.settle();
        host.tap("rlWrongExercise", 0);
        after(1500);
        host.shot("redo-all");
        Lessons.assertTop(host, LessonControllerActivity.class);
        assertEquals("every wrong question, of every book", "1/3", text("tvPageShow"));
        assertEquals(3, host.find("tvQTTopLQuestionText").size());
    }

    /** T083 lists the module's PDFs; a row downloads the stand-in's PDF into the viewer's folder and shows it; 打印, the back arrow. */
    @Test
    public void coursePdfs() throws Exception {
        module("PM1-U1-PDF");
        Lessons.assertTop(host, PdfListActivity.class);
        host.shot("pdf-list");
        assertEquals(2, host.find("tvPdfName").size());
        assertEquals("pm1_unit1_chant.pdf", String.valueOf(((TextView) host.view("tvPdfName", 1)).getText()));
        host.tap("tvPdfName", 1);
        File pdf = new File(lelConsts.BOOKDOWNLOAD_PATH + "lepResouse/downloadpdf/stage_pdf/pm1_unit1_chant.pdf");
        until(() -> pdf.length() > 0, 5000);
        host.waitMs(500);
        Lessons.assertTop(host, PdfLoadActivity.class);
        assertTrue("the page shows its print", printed());
        host.shot("pdf-load");
        String body = new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(body.startsWith("%PDF-") && body.contains("(pm1_unit1_chant.pdf) Tj") && body.trim().endsWith("%%EOF"));
        assertEquals("打印", text("tvPdfDown"));
        assertTrue(shown("pdfOpenPage"));
        // 打印 shares the file through utilcode's provider: this device has no PDF app, a notice; the back arrow closes
        host.tap("tvPdfDown", 0);
        assertEquals("没有找到可阅读PDF程序", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        host.tap("ivPdfLoadBack", 0);
        Lessons.assertTop(host, PdfListActivity.class);
    }

    /** T044 downloads the module's PDF into OpenPdfActivity (read reported), its 保存; T051 shows its pictures; Q001 the book's PDF. */
    @Test
    public void pdfDocumentsAndPictures() throws Exception {
        module("PM1-U1-DOC");
        until(() -> host.top() instanceof OpenPdfActivity, 5000);
        assertTrue("the page shows its print", printed());
        host.shot("open-pdf");
        String path = host.top().getIntent().getStringExtra("filePathOpenData");
        assertTrue(path, path.endsWith("/PM1-U1-DOC/pm1_unit1_story&1.pdf") && new File(path).length() > 0);
        Lessons.until(host, () -> LessonHandler.record(Lessons.PHONE).reads.contains("PM1-U1-DOC"));
        assertTrue(LessonHandler.record(Lessons.PHONE).reads.contains("PM1-U1-DOC"));
        host.tap("tvOpenPDFSave", 0); // 保存: shared through utilcode's provider, no PDF app here: a notice
        assertEquals("没有找到可阅读PDF程序", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        host.back();
        module("PM1-U1-PIC");
        host.waitMs(1000);
        Lessons.assertTop(host, PdfPicViewActivity.class);
        host.shot("pictures");
        assertEquals(2, ((ViewGroup) host.view("llFileShow", 0)).getChildCount());
        assertFalse(shown("rlPdfOpenPage"));
        host.back();
        module("PM1-U1-BOOK");
        until(() -> host.top() instanceof PdfPicViewActivity, 5000);
        host.waitMs(500);
        assertTrue(shown("rlPdfOpenPage"));
        assertFalse(shown("tvFileShowTip"));
        assertTrue("the book's page shows its print", printed());
        host.shot("student-book");
    }
}
