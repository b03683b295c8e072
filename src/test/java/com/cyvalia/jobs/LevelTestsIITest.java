package com.cyvalia.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.cyvalia.host.DeviceRunner;
import com.cyvalia.host.Host;
import com.cyvalia.lesson.activity.opw.ContrallLessonActivity;
import com.cyvalia.lesson.activity.opw.EvaPetResultActivity;
import com.cyvalia.lesson.activity.opw.OpwRecordActivity;
import com.cyvalia.lesson.activity.opw.PartPageActivity;
import com.cyvalia.lesson.activity.practiceday.PraTestResultActivity;
import com.cyvalia.lesson.activity.practiceday.PraTestResultDetailActivity;
import com.cyvalia.api.entity.pra.PraTest;
import com.cyvalia.api.entity.banner.BannerInfo;
import com.cyvalia.common.kt.BannerUtilKtKt;
import com.cyvalia.xiaofan.activity.MainActivity;
import com.cyvalia.server.TestsHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The PET test (OpwRecordActivity parttest_type 2, as MainTestDialog's PET choice opens it) whose writing parts
 * hold the question types the app doesn't mark (QT2226 words dragged under pictures, QT2233 matching, QT2238
 * blanks filled in): the server marks them against the questions' data; the reading shields of the result show it.
 * The mock exam (OpwRecordActivity with the PraTest its list would hand over): its parts one after the other, marked
 * at the server, to the result and its detail. MainTestDialog from a type 5 banner.
 */
@RunWith(DeviceRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LevelTestsIITest {
    private Host host;

    @Before
    public void start() throws Exception {
        host = new Host();
        Lessons.login(host);
        Shadows.shadowOf(host.app).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** The screens left open (the home listens for logins) go, so they don't answer the next test's. */
    @After
    public void end() {
        host.close();
    }

    private String text(String id) {
        return String.valueOf(((TextView) host.view(id, 0)).getText());
    }

    private void until(BooleanSupplier done, long ms) {
        for (long t = 0; t < ms && !done.getAsBoolean(); t += 100) host.waitMs(100);
    }

    private static void collect(View v, int id, List<View> out) {
        if (v.getId() == id && v.isShown()) out.add(v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), id, out);
    }

    /** The view of the question on show in the lesson's pager, or null. */
    private View page() {
        if (!(host.top() instanceof ContrallLessonActivity) || host.find("nvpContraLesContain").isEmpty()) return null;
        ViewPager pager = (ViewPager) host.view("nvpContraLesContain", 0);
        if (pager.getAdapter() == null || pager.getAdapter().getCount() == 0) return null;
        return ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
    }

    /** The shown views with that id on the question on show. */
    private List<View> onPage(String id) {
        List<View> out = new ArrayList<>();
        if (page() == null) {
            ViewPager pager = host.find("nvpContraLesContain").isEmpty() ? null : (ViewPager) host.view("nvpContraLesContain", 0);
            throw new AssertionError("no page: top " + host.top() + " pager " + (pager == null ? "-" : pager.getCurrentItem() + " "
                    + ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem())) + "\n" + host.dump());
        }
        collect(page(), host.idOf(id), out);
        return out;
    }

    /** The shown view with that id on the question on show whose text is that. */
    private View word(String id, String text) {
        for (View v : onPage(id)) if (text.equals(String.valueOf(((TextView) v).getText()))) return v;
        throw new AssertionError(text + " not on the page");
    }

    private static float[] mid(View v) {
        int[] a = new int[2];
        v.getLocationInWindow(a);
        return new float[]{a[0] + v.getWidth() / 2f, a[1] + v.getHeight() / 2f};
    }

    /** A finger draws the word from the list onto the gap under picture n (0: the example). */
    private void drag(String text, int n) {
        host.settle();
        float[] from = mid(word("tvQt2226LItemText", text));
        RecyclerView gaps = (RecyclerView) onPage("rvQt2226RightList").get(0);
        float[] to = mid(gaps.findViewHolderForAdapterPosition(n).itemView.findViewById(host.idOf("tvQt2226RItemText")));
        View root = page().getRootView();
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from[0], from[1], 0));
        for (int i = 1; i <= 10; i++) {
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE,
                    from[0] + (to[0] - from[0]) * i / 10, from[1] + (to[1] - from[1]) * i / 10, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, to[0], to[1], 0));
        host.settle();
    }

    /** Taps a word of the left column, then one of the right: a line between them. */
    private void match(String left, String right) {
        ((View) word("tvEva2233ItemTextTitle", left).getParent()).performClick();
        host.settle();
        ((View) word("tvEva2233ItemTextTitle", right).getParent()).performClick();
        host.settle();
    }

    /** Writes the words into the blanks that are no example (the first is). */
    private void fill(String... words) {
        List<View> blanks = onPage("etEva2238ItemEdit");
        for (int i = 0; i < words.length; i++) ((EditText) blanks.get(i + 1)).setText(words[i]);
        host.settle();
    }

    /** The arrow to the next question; waits for its page. */
    private void next() {
        View before = page();
        host.tap("ivContraLesNext", 0);
        until(() -> page() != before, 5000);
        // no frames are drawn here: the pager's slide to the page goes on as the display's frames would move it
        ViewPager pager = (ViewPager) host.view("nvpContraLesContain", 0);
        for (int i = 0; i < 100 && pager.getScrollX() != pager.getCurrentItem() * pager.getWidth(); i++) {
            pager.computeScroll();
            host.waitMs(16);
        }
        host.waitMs(300);
    }

    /** Opens the part on show, lets answer() answer it and submits it; the part page gets its result back. */
    private void part(Runnable answer) {
        host.tap("tvPartPageNext", 0);
        until(() -> page() != null && page().isShown(), 5000);
        host.waitMs(500);
        answer.run();
        host.tap("tvContraLesSubmit", 0);
        host.settle();
        // answers the app leaves unmarked count as not given: it asks whether to hand in all the same
        if (!host.find("tvYes").isEmpty()) host.tap("tvYes", 0);
        until(() -> !(host.top() instanceof ContrallLessonActivity), 5000);
    }

    private void shot(String name) {
        try {
            host.shot(name);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Picks option n (0 = A) of the choice question on show. */
    private void choose(int n) {
        host.tap("v_parent", host.find("v_parent").indexOf(onPage("v_parent").get(n)));
    }

    @Test
    public void petWritingIsMarkedAtTheServer() throws Exception {
        Lessons.open(host, new Intent(host.app, OpwRecordActivity.class).putExtra("parttest_type", 2));
        host.tap("tvOpwrecordBtn", 0);
        until(() -> !host.find("rlopwrecreabg").isEmpty() && host.view("rlopwrecreabg", 0).isShown(), 5000);
        // the guide and the warm-up are those of the OPW test (LevelTestsTest); the part page as the warm-up opens it
        Lessons.open(host, new Intent(host.app, PartPageActivity.class).putExtra("parttest_type", 2));
        assertEquals("1 / 4", text("tvPartPageOder"));
        part(() -> { choose(0); next(); choose(1); });
        part(() -> { choose(1); next(); choose(2); });
        assertEquals("Part 3 Writing 写作", text("tvPartPageTitle"));
        part(() -> {
            match("blue", "sky");
            match("green", "grass");
            shot("pet-match");
            next();
            drag("dog", 1);
            drag("fish", 2);
            shot("pet-drag");
            next();
            match("duck", "baa");
            match("sheep", "quack");
            next();
            fill("Two ", "FISH");
            shot("pet-fill");
            next();
            fill("yellow", "six");
        });
        assertEquals("Part 4 Writing 写作", text("tvPartPageTitle"));
        part(() -> {
            drag("lamp", 1);
            drag("desk", 2);
        });
        // W-1/2 matching, W-3/4 words under pictures, W-5/6 blanks: each right, then wrong
        Map<String, Integer> marks = new java.util.TreeMap<>();
        for (Map<String, Object> an : TestsHandler.partSent(Lessons.PHONE)) {
            if (String.valueOf(an.get("questionNum")).startsWith("PET-W-")) marks.put((String) an.get("questionNum"), ((Number) an.get("subResult")).intValue());
        }
        assertEquals("[1, 0, 1, 0, 1, 0]", String.valueOf(marks.values()));
        until(() -> host.top() instanceof EvaPetResultActivity, 5000);
        Lessons.assertTop(host, EvaPetResultActivity.class);
        host.waitMs(500);
        host.shot("pet-result");
        // reading and writing: 2 + 3 of 8 right, 4 shields; listening 2 of 2, 5
        assertEquals(5, ((RecyclerView) host.view("rv1", 0)).getAdapter().getItemCount());
        assertEquals(4, ((RecyclerView) host.view("rv2", 0)).getAdapter().getItemCount());
        assertTrue(text("tv_you_can_do"), text("tv_you_can_do").endsWith("能够抄写简单的词语及句子"));
    }

    private String string(int id) {
        return host.app.getString(id);
    }

    /** Answers the mock exam's part on show and hands it in (no checking): the next part or the result follows. */
    private void mockPart(Runnable answer) {
        until(() -> page() != null && page().isShown(), 5000);
        Object before = host.top();
        host.waitMs(500);
        answer.run();
        host.tap("tvContraLesSubmit", 0);
        host.settle();
        assertEquals(string(com.cyvalia.common.R.string.ninshifouxuyaojiancha), text("tvSubmitResultDalog"));
        host.tap("tvYes", 0);
        until(() -> host.top() != before, 5000);
    }

    @Test
    public void mockExam() throws Exception {
        PraTest exam = new PraTest("Pre A1 - A2", "听 读 写", "3", "30 分钟", "PET 少儿英语模考 第一套", 601L, true);
        Lessons.open(host, new Intent(host.app, OpwRecordActivity.class).putExtra("PraTestOpwData", exam));
        assertEquals(string(com.cyvalia.lesson.R.string.petyoung), text("tvOpwRecName"));
        assertEquals(string(com.cyvalia.lesson.R.string.kaishimokao), text("tvOpwrecordBtn"));
        host.tap("tvOpwrecordBtn", 0);
        // listening: right, wrong; reading: right, right; writing: a blank wrong, then the words under the pictures
        mockPart(() -> { choose(0); next(); choose(0); });
        until(() -> { try { return "阅读".equals(text("tvContraLesName")); } catch (Throwable notYet) { return false; } }, 10000); // the part's name comes with its data
        assertEquals("the reading part", "阅读", text("tvContraLesName"));
        mockPart(() -> { choose(1); next(); choose(2); });
        mockPart(() -> {
            fill("yellow", "six");
            next();
            drag("lamp", 1);
            drag("bed", 2);
            shot("mock-drag");
        });
        Map<String, Integer> marks = new java.util.TreeMap<>();
        for (Map<String, Object> an : TestsHandler.partSent(Lessons.PHONE)) marks.put((String) an.get("questionNum"), ((Number) an.get("subResult")).intValue());
        assertEquals("{PET-L-1=1, PET-L-2=0, PET-R-1=1, PET-R-2=1, PET-W-4=1, PET-W-6=0}", String.valueOf(marks));
        Lessons.assertTop(host, PraTestResultActivity.class);
        host.waitMs(300);
        shot("mock-result");
        assertEquals("A1", text("tvPraTestResLevel"));
        assertEquals("PET 少儿英语模考 第一套", text("tvPraTestResPage"));
        assertEquals("1/2 3/4 2/2", text("tvPraTesReLisScore") + "/" + text("tvPraTesReLisTotal") + " " + text("tvPraTesReRWScore")
                + "/" + text("tvPraTesReRWTotal") + " " + text("tvPraTesReadScore") + "/" + text("tvPraTesReadTotal"));
        assertEquals(string(com.cyvalia.common.R.string.canyu), text("tvPraTesReLisComment"));
        assertEquals(string(com.cyvalia.common.R.string.lianghao), text("tvPraTesReRWComment"));
        assertEquals(string(com.cyvalia.common.R.string.youxiu), text("tvPraTesReadComment"));
        host.tap("tvPraTestResultMore", 0);
        host.waitMs(300);
        Lessons.assertTop(host, PraTestResultDetailActivity.class);
        shot("mock-detail");
        assertEquals("4", text("tvPraTRltDetailCorrect"));
        assertEquals("2", text("tvPraTRltDetailMistakes"));
        assertEquals("a row per part", 3, host.find("tvPraTRDetailItemTitle").size());
        assertEquals("Part 3 Writing 写作", String.valueOf(((TextView) host.view("tvPraTRDetailItemTitle", 2)).getText()));
        assertEquals("a mark per question", 6, host.find("tvPraTRDChildItemTitle").size());
        host.tap("ivPraTRltDetailClose", 0);
        Lessons.assertTop(host, PraTestResultActivity.class);
        // the result's share button captures the result and opens the share panel
        host.tap("ivPraTestResultShare", 0);
        host.waitMs(500);
        assertFalse("the share panel", host.find("rlCommonShowWechartBg").isEmpty());
    }

    /**
     * Mock exam left in its second part: leaving hands in what is answered so far; opened again it goes on at the
     * third part, and the result counts the question left out as not answered.
     */
    @Test
    public void mockExamLeftAndTakenUpAgain() throws Exception {
        PraTest exam = new PraTest("", "", "", "", "PET 少儿英语模考 第一套", 601L, true);
        Lessons.open(host, new Intent(host.app, OpwRecordActivity.class).putExtra("PraTestOpwData", exam));
        host.tap("tvOpwrecordBtn", 0);
        mockPart(() -> { choose(0); next(); choose(1); });
        until(() -> page() != null && page().isShown(), 5000);
        choose(1);
        host.tap("ivContraLesBack", 0);
        assertEquals(string(com.cyvalia.common.R.string.mokaoqijian), text("tvSubmitResultDalog"));
        host.tap("tvYes", 0);
        until(() -> !(host.top() instanceof ContrallLessonActivity), 5000);
        Lessons.open(host, new Intent(host.app, OpwRecordActivity.class).putExtra("PraTestOpwData", exam));
        host.tap("tvOpwrecordBtn", 0);
        until(() -> page() != null && page().isShown(), 5000);
        assertEquals("the writing part", "写作", text("tvContraLesName"));
        mockPart(() -> { fill("yellow", "seven"); next(); drag("bed", 1); });
        Lessons.assertTop(host, PraTestResultActivity.class);
        assertEquals("2/2 2/4 1/2", text("tvPraTesReLisScore") + "/" + text("tvPraTesReLisTotal") + " " + text("tvPraTesReRWScore")
                + "/" + text("tvPraTesReRWTotal") + " " + text("tvPraTesReadScore") + "/" + text("tvPraTesReadTotal"));
        assertEquals("4 of 6: A1", "A1", text("tvPraTestResLevel"));
    }

    /** A banner of type 5 on the home asks for the microphone, camera and storage, then offers OPW or PET; OPW opens its test. */
    @Test
    public void bannerOffersTheTests() throws Exception {
        Lessons.open(host, new Intent(host.app, MainActivity.class));
        host.waitMs(500);
        BannerInfo banner = new BannerInfo();
        banner.setAdvType(5);
        BannerUtilKtKt.clickBanner((FragmentActivity) host.top(), banner);
        host.settle();
        host.allow();
        assertEquals("OPW 自然拼读测评", text("tvTestOPW"));
        assertEquals("PET 少儿英语测评", text("tvTestPET"));
        host.tap("tvTestOPW", 0);
        host.settle();
        Lessons.assertTop(host, OpwRecordActivity.class);
        assertEquals(1, host.top().getIntent().getIntExtra("parttest_type", 0));
        assertEquals("OPW 自然拼读测评", text("tvOpwRecName"));
    }
}
