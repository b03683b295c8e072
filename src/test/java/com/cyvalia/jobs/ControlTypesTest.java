package com.cyvalia.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Intent;
import android.media.AudioRecord;
import android.view.View;
import android.widget.TextView;

import com.cyvalia.api.entity.lesson.LessonIntoData;
import com.cyvalia.host.DeviceRunner;
import com.cyvalia.host.Host;
import com.cyvalia.lesson.activity.opw.ContrallLessonActivity;
import com.cyvalia.server.LessonHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioRecord;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The control question types of a T056 test (ContrallLessonActivity, parttest_type 5) that
 * everyControlChoiceTypeIsMarkedRightAndWrong doesn't take, one question each, answered the way the
 * user does, once right and once wrong; the set's report reaches the server and the grade shows.
 */
@RunWith(DeviceRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ControlTypesTest {
    private static final String PAGER = "nvpContraLesContain";
    private final Host host = new Host();

    @Before
    public void start() throws Exception {
        Lessons.login(host);
        Shadows.shadowOf(host.app).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // the speech engine and OralUtil keep the context of their first use in statics
        for (String[] f : new String[][]{{"com.cyvalia.common.tool.oral.OralUtil", "oralUtil"}, {"com.stkouyu.SkEgnManager", "instance"}}) {
            Field field = Class.forName(f[0]).getDeclaredField(f[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    @After
    public void close() {
        ShadowAudioRecord.clearSource();
        host.close();
    }

    /** The microphone hears a clear 1.6 s word or a 0.05 s mumble, then silence. */
    private static void microphone(final boolean clear) {
        Host.hears(clear ? 25600 : 800);
    }

    private void open(String code) throws Exception {
        LessonIntoData d = LessonsITest.practice(Lessons.templateOut(host, code));
        Lessons.open(host, new Intent(host.app, ContrallLessonActivity.class).putExtra("parttest_type", 5).putExtra("LESSONCONTROLLERDATA", d));
        for (int i = 0; i < 100 && host.find("tvContraLesNumber").isEmpty(); i++) host.waitMs(100);
        host.waitMs(500);
    }

    /** The views with that id on the pager's current question page. */
    private List<View> onPage(String id) {
        androidx.viewpager.widget.ViewPager pager = (androidx.viewpager.widget.ViewPager) host.view(PAGER, 0);
        List<View> out = new ArrayList<>();
        for (View v : host.find(id)) {
            View page = v;
            while (page.getParent() != pager) page = (View) page.getParent();
            if (page.getLeft() / pager.getWidth() == pager.getCurrentItem()) out.add(v);
        }
        return out;
    }

    /** A finger on the view with that id on the question on show (the nth of them). */
    private void finger(String id, int n) {
        host.tap(id, host.find(id).indexOf(onPage(id).get(n)));
    }

    private View one(String id) {
        for (int i = 0; i < 10 && onPage(id).isEmpty(); i++) host.waitMs(200);
        List<View> v = onPage(id);
        assertTrue("no " + id + " on the page\n" + host.dump(), !v.isEmpty());
        return v.get(0);
    }

    /** Taps the sentence's blank, types the word into the input line and confirms it. */
    private void fillBlank(String word) {
        TextView sentence = (TextView) one("tv_content");
        android.text.Spanned spans = (android.text.Spanned) sentence.getText();
        spans.getSpans(0, spans.length(), android.text.style.ClickableSpan.class)[0].onClick(sentence);
        host.settle();
        host.type("et_answer", word);
        host.tap("btn_fill_blank", 0);
    }

    /** Records the answer at the page's record button; waits (bounded) for the score shown. */
    private void say(boolean clear) {
        microphone(clear);
        finger("ivRecordBtn", 0);
        for (int i = 0; i < 100 && onPage("stvRecordScore").isEmpty(); i++) host.waitMs(100); // the result panel shows with the score
        assertEquals("score shown", View.VISIBLE, one("stvRecordScore").getVisibility());
    }

    private void next(int i, int n) {
        host.tap(i < n - 1 ? "ivContraLesNext" : "tvContraLesSubmit", 0);
        host.waitMs(300);
    }

    /** Submits the graded set (grade shown: one cell a question) and returns the per-question results sent. */
    private List<String> report(String code, int n) {
        for (int i = 0; i < 30 && host.find("rvGrade").isEmpty(); i++) host.waitMs(100);
        assertEquals(n, host.find("tvGradeNum").size());
        List<Map<String, Object>> reports = LessonHandler.record(Lessons.PHONE).reports;
        int before = reports.size(); // an earlier pass's report has the same module
        host.tap("tvYes", 0);
        // the set's report is the last to reach the server (after the spoken words' own)
        Lessons.until(host, () -> reports.size() > before && code.equals(reports.get(reports.size() - 1).get("moduleCode")));
        Map<String, Object> sent = reports.get(reports.size() - 1);
        assertEquals(code, sent.get("moduleCode"));
        List<String> out = new ArrayList<>();
        for (Object r : (List<?>) sent.get("questionList")) out.add(String.valueOf(((Map<?, ?>) r).get("questionResult")));
        return out;
    }

    /**
     * Letter grid (QT2202), written word (QT2204), letter boxes (QT2207), blanks (QT2208, QT2216) and
     * spoken words (QT2213, QT2221): pass 0 all right, pass 1 all wrong.
     */
    @Test
    public void inputAndSpeakingTypesAreMarkedRightAndWrong() throws Exception {
        int n = 7;
        for (int pass = 0; pass < 2; pass++) {
            boolean right = pass == 0;
            open("PM1-U1-CA1");
            assertEquals("1 / " + n, String.valueOf(((TextView) host.view("tvContraLesNumber", 0)).getText()));
            // QT2202: the word's head letter is given; tap each empty cell, then its letter
            List<View> cells = onPage("v_qt");
            assertEquals(3, cells.size());
            String[] letters = right ? new String[]{"a", "t"} : new String[]{"j", "b"};
            for (int c = 0; c < 2; c++) {
                finger("v_qt", c + 1);
                List<View> keys = onPage("v_letter");
                for (int k = 0; k < keys.size(); k++) {
                    if (keys.get(k) instanceof TextView && letters[c].contentEquals(((TextView) keys.get(k)).getText())) {
                        finger("v_letter", k);
                        break;
                    }
                }
                host.settle();
            }
            host.shot("control-2202-" + pass);
            next(0, n);
            // QT2204: the word typed into the sentence's gap
            ((TextView) one("et_answer")).setText(right ? "cat" : "dog");
            next(1, n);
            // QT2207: one letter a box
            ((TextView) one("et_answer")).setText(right ? "dog" : "cat");
            next(2, n);
            // QT2208: the blank of the sentence
            fillBlank(right ? "dog" : "cat");
            next(3, n);
            // QT2213, QT2221: the word said into the microphone, scored
            say(right);
            host.shot("control-2213-" + pass);
            next(4, n);
            say(right);
            next(5, n);
            // QT2216: the blank of the heard sentence
            fillBlank(right ? "cat" : "dog");
            next(6, n);
            List<String> results = report("PM1-U1-CA1", n);
            for (int i = 0; i < n; i++) assertEquals("question " + (i + 1) + " pass " + pass, right ? "1" : "0", results.get(i));
            // the words said (QT2213, QT2221) are reported under the set's module too
            assertTrue("spoken report under PM1-U1-CA1", LessonHandler.record(Lessons.PHONE).reports.stream()
                    .anyMatch(r -> "2".equals(r.get("type")) && "PM1-U1-CA1".equals(r.get("moduleCode"))));
            host.close();
        }
    }
    /**
     * The set linked into book 英语 一年级上册 (unit 1's last module, "Test: Drag, Speak, Photo", PM1-U1-CD1), opened from
     * the book's page as the child does: the word cards dragged onto their animals (QT2214), the picture's word said
     * (QT2213), the answer to the photo recorded (QT2244); handed in, all three right at the server.
     */
    @Test
    public void dragSpeakAndPhotoTypesPlayFromTheBook() throws Exception {
        Books.open(host, 1005);
        host.drag("tvNewBFChildItemTips", 5, -600, 0); // the child swipes the page on, twice, from a module on the screen
        host.drag("tvNewBFChildItemTips", 9, -600, 0);
        host.waitMs(1000);
        List<String> modules = Books.texts(host, "tvNewBFChildItemTips");
        Books.touchSeen(host, "tvNewBFChildItemTips", modules.indexOf("Test: Drag, Speak, Photo"));
        for (int i = 0; i < 100 && host.find("tvContraLesNumber").isEmpty(); i++) host.waitMs(100);
        host.waitMs(500);
        assertEquals("1 / 3", String.valueOf(((TextView) host.view("tvContraLesNumber", 0)).getText()));
        androidx.recyclerview.widget.RecyclerView cards = (androidx.recyclerview.widget.RecyclerView) one("rvQt2214Right");
        androidx.recyclerview.widget.RecyclerView animals = (androidx.recyclerview.widget.RecyclerView) one("rvQt2214Left");
        List<?> shuffled = ((com.chad.library.adapter.base.BaseQuickAdapter<?, ?>) cards.getAdapter()).getData();
        for (int a = 0; a < 2; a++) {
            int p = 0;
            while (!((com.cyvalia.api.entity.lesson.DragImg) shuffled.get(p)).getImage().contains(a == 0 ? "cat_card" : "dog_card")) p++;
            stroke(mid(cards.findViewHolderForAdapterPosition(p).itemView.findViewById(host.idOf("ivDragRightRvImg"))),
                    mid(animals.findViewHolderForAdapterPosition(a).itemView.findViewById(host.idOf("ivDragLeftRvImg"))));
        }
        next(0, 3);
        say(true);
        next(1, 3);
        microphone(true);
        finger("iv_record", 0);
        long t0 = new java.util.Date().getTime(); // the recorder counts whole seconds of the wall clock
        for (int i = 0; i < 100 && new java.util.Date().getTime() - t0 < 1200; i++) host.waitMs(100);
        finger("ivProgress", 0);
        assertEquals("recorded: it can be played back", View.VISIBLE, one("iv_play").getVisibility());
        next(2, 3);
        assertEquals(java.util.Arrays.asList("1", "1", "1"), report("PM1-U1-CD1", 3));
    }

    /** The middle of a view, in window coordinates. */
    private static float[] mid(View v) {
        frame(v.getRootView());
        int[] a = new int[2];
        v.getLocationInWindow(a);
        return new float[]{a[0] + v.getWidth() / 2f, a[1] + v.getHeight() / 2f};
    }

    /** A finger drawn from one window point to another (the screen drawn first, as between touches). */
    /** Draws the window once, as the screen does between touches: the pager's page change is done by then. */
    private static void frame(View root) {
        root.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(root.getWidth(), root.getHeight(), android.graphics.Bitmap.Config.ARGB_8888)));
    }

    private void stroke(float[] from, float[] to) {
        View root = host.view(PAGER, 0).getRootView();
        long t = android.os.SystemClock.uptimeMillis();
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, from[0], from[1], 0));
        for (int i = 1; i <= 10; i++) {
            root.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 16, android.view.MotionEvent.ACTION_MOVE,
                    from[0] + (to[0] - from[0]) * i / 10, from[1] + (to[1] - from[1]) * i / 10, 0));
        }
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 200, android.view.MotionEvent.ACTION_UP, to[0], to[1], 0));
        host.settle();
    }

    private android.view.ViewGroup group(String id) {
        return (android.view.ViewGroup) one(id);
    }

    /** Child c of child r of that group. */
    private View cell(String id, int r, int c) {
        return ((android.view.ViewGroup) group(id).getChildAt(r)).getChildAt(c);
    }

    /** Waits (bounded) until the group with that id holds n children (added once its picture is in). */
    private android.view.ViewGroup filled(String id, int n) {
        for (int i = 0; i < 100 && group(id).getChildCount() < n; i++) host.waitMs(100);
        assertEquals(id, n, group(id).getChildCount());
        return group(id);
    }

    /**
     * Drag and line types: word cards dragged onto pictures (QT2214), a picture coloured (QT2212), lines
     * from words to a picture's parts (QT2209), picture-word lines (QT2215), word-meaning lines (QT2218).
     * Pass 0 all right; pass 1 all wrong, where QT2212 (its marking takes any coloured part as done) is
     * tapped before a colour is chosen: nothing is recorded, the learner is asked, and it is left out.
     */
    @Test
    public void dragAndLineTypesAreMarkedRightAndWrong() throws Exception {
        int n = 5;
        for (int pass = 0; pass < 2; pass++) {
            boolean right = pass == 0;
            open("PM1-U1-CA2");
            // QT2214: each card dragged from the lower row onto an animal of the upper row
            androidx.recyclerview.widget.RecyclerView cards = (androidx.recyclerview.widget.RecyclerView) one("rvQt2214Right");
            androidx.recyclerview.widget.RecyclerView animals = (androidx.recyclerview.widget.RecyclerView) one("rvQt2214Left");
            List<?> shuffled = ((com.chad.library.adapter.base.BaseQuickAdapter<?, ?>) cards.getAdapter()).getData();
            for (int a = 0; a < 2; a++) {
                String card = a == 0 ? "cat_card" : "dog_card";
                int p = 0;
                while (!((com.cyvalia.api.entity.lesson.DragImg) shuffled.get(p)).getImage().contains(card)) p++;
                View from = cards.findViewHolderForAdapterPosition(p).itemView.findViewById(host.idOf("ivDragRightRvImg"));
                View to = animals.findViewHolderForAdapterPosition(right ? a : 1 - a).itemView.findViewById(host.idOf("ivDragLeftRvImg"));
                stroke(mid(from), mid(to));
            }
            host.shot("control-2214-" + pass);
            next(0, n);
            // QT2212: a colour, then the cat's part of the picture
            android.view.ViewGroup overlay = (android.view.ViewGroup) filled("rl2212PicBg", 2).getChildAt(0);
            if (right) ((androidx.recyclerview.widget.RecyclerView) one("rv2212PicList")).getChildAt(0).performClick();
            overlay.getChildAt(0).performClick();
            host.settle();
            next(1, n);
            // QT2209: a line from each word to the picture, onto its part (or, wrong, off the parts)
            android.view.ViewGroup parts = (android.view.ViewGroup) filled("rl2209PicBg", 2).getChildAt(1);
            View picture = one("iv2209PicImg");
            frame(picture.getRootView());
            int[] at = new int[2];
            picture.getLocationInWindow(at);
            stroke(mid(group("ll2209Top").getChildAt(0)), right ? mid(parts.getChildAt(0))
                    : new float[]{at[0] + picture.getWidth() / 2f, at[1] + picture.getHeight() / 10f});
            stroke(mid(group("ll2209Bottom").getChildAt(0)), mid(parts.getChildAt(1)));
            host.shot("control-2209-" + pass);
            next(2, n);
            // QT2215: pictures cat, dog above the words dog, cat
            for (int i = 0; i < 2; i++) stroke(mid(cell("ll2215MatchLeft", i, 0)), mid(cell("ll2215MatchRigh", right ? 1 - i : i, 1)));
            next(3, n);
            // QT2218: words cat, dog beside the meanings 狗, 猫
            for (int i = 0; i < 2; i++) stroke(mid(cell("ll2218MatchLeft", i, 0)), mid(cell("ll2218MatchRight", right ? 1 - i : i, 1)));
            host.shot("control-2218-" + pass);
            next(4, n);
            if (!right) { // the uncoloured picture: submit anyway
                host.tap("tvYes", 0);
                host.waitMs(300);
            }
            List<String> results = report("PM1-U1-CA2", n);
            assertEquals(right ? java.util.Arrays.asList("1", "1", "1", "1", "1") : java.util.Arrays.asList("0", "0", "0", "0"), results);
            host.close();
        }
    }
}
