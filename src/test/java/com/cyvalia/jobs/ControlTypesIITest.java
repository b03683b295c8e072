package com.cyvalia.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.cyvalia.host.DeviceRunner;
import com.cyvalia.host.Host;
import com.cyvalia.lesson.activity.opw.ContrallLessonActivity;
import com.cyvalia.server.LessonHandler;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioRecord;

/**
 * Control-mode question types QT2222-QT2243 (T056 sets PM1-U1-CB1/CB2), each answered once right and
 * once wrong the way the learner does it, and the recorded answer QT2244 (set PM1-U1-QF1) recorded or not; the
 * results reach the server and the grade panel.
 */
@RunWith(DeviceRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ControlTypesIITest {
    private static final String PAGER = "nvpContraLesContain";
    private final Host host = new Host();

    @After
    public void close() {
        ShadowAudioRecord.clearSource();
        host.close();
    }

    /** Opens the set; with nums, those questions instead of the set's own. */
    private void open(String code, String... nums) throws Exception {
        Lessons.login(host);
        LessonsITest.allowed(host);
        com.cyvalia.api.entity.lesson.LessonIntoData d = LessonsITest.practice(Lessons.templateOut(host, code));
        if (nums.length > 0) d.setQuestionNums(new java.util.ArrayList<>(java.util.Arrays.asList(nums)));
        Intent i = new Intent(host.app, ContrallLessonActivity.class).putExtra("parttest_type", 5)
                .putExtra("LESSONCONTROLLERDATA", d);
        Lessons.open(host, i);
        for (int t = 0; t < 100 && host.find("tvContraLesNumber").isEmpty(); t++) host.waitMs(100);
        host.waitMs(500);
    }

    /** A finger on the shown view n with that id on the question on show. */
    private void finger(String id, int n) {
        host.tap(id, host.find(id).indexOf(onPage(id, n)));
    }

    /** The nth view with that id on the pager's current page. */
    private View onPage(String id, int n) {
        androidx.viewpager.widget.ViewPager pager = (androidx.viewpager.widget.ViewPager) host.view(PAGER, 0);
        for (int tries = 0; tries < 10; tries++, host.waitMs(200)) {
            int left = n;
            for (View v : host.find(id)) {
                View page = v;
                while (page.getParent() != pager) page = (View) page.getParent();
                if (page.getLeft() / pager.getWidth() == pager.getCurrentItem() && left-- == 0) return v;
            }
        }
        throw new AssertionError("no " + id + " on page " + pager.getCurrentItem() + "\n" + host.dump());
    }

    /** Taps the page's blank and writes the word into the line that opens. */
    private void fill(String word) {
        TextView sentence = (TextView) onPage("tv_content", 0);
        android.text.Spanned spans = (android.text.Spanned) sentence.getText();
        spans.getSpans(0, spans.length(), android.text.style.ClickableSpan.class)[0].onClick(sentence);
        host.settle();
        host.type("et_answer", word);
        host.tap("btn_fill_blank", 0);
    }

    /** Submits the set, confirms the grade panel and returns the report that reached the server. */
    private Map<String, Object> submit(String code, int[] expected) {
        host.tap("tvContraLesSubmit", 0);
        host.waitMs(300);
        for (int i = 0; i < expected.length; i++) {
            android.graphics.drawable.Drawable bg = host.view("tvGradeNum", i).getBackground();
            String shown = host.app.getResources().getResourceEntryName(org.robolectric.Shadows.shadowOf(bg).getCreatedFromResId());
            assertEquals("grade " + (i + 1), expected[i] == 1 ? "circle_hasread" : "circle_wrongread", shown);
        }
        List<Map<String, Object>> reports = LessonHandler.record(Lessons.PHONE).reports;
        int before = reports.size();
        host.tap("tvYes", 0);
        Lessons.until(host, () -> reports.size() > before && code.equals(reports.get(reports.size() - 1).get("moduleCode")));
        Map<String, Object> sent = reports.get(reports.size() - 1);
        assertEquals(code, sent.get("moduleCode"));
        for (int i = 0; i < expected.length; i++) {
            Map<?, ?> r = (Map<?, ?>) ((List<?>) sent.get("questionList")).get(i);
            assertEquals("question " + (i + 1), String.valueOf(expected[i]), String.valueOf(r.get("questionResult")));
        }
        return sent;
    }

    /**
     * Choices in lists (QT2240, QT2241 dialogue, QT2243, QT2237 pictures), a word picked in the dialog (QT2225) and
     * typed blanks (QT2223, QT2234): in two passes every question is answered once right and once wrong.
     */
    @Test
    public void choiceAndFillTypesAreMarkedRightAndWrong() throws Exception {
        int n = 7;
        for (int pass = 0; pass < 2; pass++) {
            open("PM1-U1-CB1");
            int[] expected = new int[n];
            for (int i = 0; i < n; i++) {
                assertEquals((i + 1) + " / " + n, String.valueOf(((TextView) host.view("tvContraLesNumber", 0)).getText()));
                boolean right = (i + pass) % 2 == 0;
                expected[i] = right ? 1 : 0;
                switch (i) {
                    case 0: finger("v_parent", right ? 0 : 1); break;   // QT2240: A is right
                    case 1: finger("v_parent", right ? 1 : 0); break;   // QT2241: B is right
                    case 2: finger("v_parent", right ? 0 : 1); break;   // QT2243: A is right
                    case 3:                                                             // QT2225: the row's word from the dialog
                        finger("tv_user_answer", 0);
                        host.settle();
                        host.tap("v_parent", right ? 1 : 0);
                        assertEquals(right ? "cat" : "dog", String.valueOf(((TextView) onPage("tv_user_answer", 0)).getText()));
                        break;
                    case 4: fill(right ? "cat" : "dog"); break;                         // QT2223
                    case 5: fill(right ? "dog" : "cat"); break;                         // QT2234
                    default: finger("v_parent", right ? 3 : 2); break;   // QT2237: under the example row, B is right
                }
                host.settle();
                if (i < n - 1) {
                    host.tap("ivContraLesNext", 0);
                    host.waitMs(300);
                }
            }
            host.shot("control-types-ii-" + pass);
            submit("PM1-U1-CB1", expected);
            host.close();
        }
    }

    /** A checkpoint (parttest_type 8) of one question, answered and handed in: its answers go up and the screen closes. */
    @Test
    public void checkpointIsHandedIn() throws Exception {
        Lessons.login(host);
        LessonsITest.allowed(host);
        com.cyvalia.api.entity.learn.CheckPoint c = new com.cyvalia.api.entity.learn.CheckPoint();
        c.setQuestionNumList(new java.util.ArrayList<>(java.util.Arrays.asList("PM1-CB1")));
        Lessons.open(host, new Intent(host.app, ContrallLessonActivity.class).putExtra("parttest_type", 8)
                .putExtra("checkPoints_data", new java.util.ArrayList<>(java.util.Arrays.asList(c))));
        for (int t = 0; t < 100 && host.find("tvContraLesNumber").isEmpty(); t++) host.waitMs(100);
        finger("v_parent", 0); // QT2240: A is right
        host.settle();
        host.tap("tvContraLesSubmit", 0);
        Lessons.until(host, () -> !(host.top() instanceof ContrallLessonActivity));
        assertTrue("closed after the upload", !(host.top() instanceof ContrallLessonActivity));
    }

    /** The answer record of the question on show (its fragment's detail). */
    private Object shownAnswer() {
        androidx.viewpager.widget.ViewPager pager = (androidx.viewpager.widget.ViewPager) host.view(PAGER, 0);
        Object f = ((androidx.fragment.app.FragmentStatePagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
        return ((com.cyvalia.lesson.fragment.BasisQTFragment<?>) f).detail.getQtList().get(0);
    }

    /**
     * A matching question without an example pair (QT2233), and choices whose first sub-question is the example
     * (QT2243, QT2240): the pair matched and the choice in the second sub-question are kept as the answers.
     */
    @Test
    public void answersBesideExamplesAreKept() throws Exception {
        open("PM1-U1-CB1", "PM1-CB10", "PM1-CB11", "PM1-CB12");
        for (String word : new String[]{"red", "apple"}) {
            for (int n = 0; ; n++) {
                View w = onPage("tvEva2233ItemTextTitle", n);
                if (word.equals(String.valueOf(((TextView) w).getText()))) {
                    ((View) w.getParent()).performClick();
                    break;
                }
            }
            host.settle();
        }
        assertEquals(1, ((com.cyvalia.api.entity.lesson.question.QTDrag) shownAnswer()).getAnswerList().size());
        for (int q = 0; q < 2; q++) {
            host.tap("ivContraLesNext", 0);
            host.waitMs(300);
            finger("v_parent", q == 0 ? 2 : 3); // the second sub-question's right option: QT2243 A, QT2240 B
            host.settle();
            com.cyvalia.api.entity.lesson.question.QTChoice c = ((com.cyvalia.api.entity.lesson.question.QTChoiceMult) shownAnswer()).getChoiceList().get(0);
            assertEquals(q == 0 ? "A" : "B", c.getUserAnswer());
            assertEquals(1, c.getSubResult());
        }
    }

    /** A finger drawn from the middle of a view to a point of the window. */
    private void drag(View from, float x1, float y1) {
        View root = from.getRootView();
        root.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(root.getWidth(), root.getHeight(), android.graphics.Bitmap.Config.ARGB_8888)));
        int[] a = new int[2];
        from.getLocationInWindow(a);
        float x0 = a[0] + from.getWidth() / 2f, y0 = a[1] + from.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 10; i++) {
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x1, y1, 0));
        host.settle();
    }

    /** The speech engine keeps its first app: a test that records starts it afresh. */
    private static void freshSpeechEngine() throws Exception {
        for (String[] f : new String[][]{{"com.cyvalia.common.tool.oral.OralUtil", "oralUtil"}, {"com.stkouyu.SkEgnManager", "instance"}}) {
            java.lang.reflect.Field field = Class.forName(f[0]).getDeclaredField(f[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /** The microphone hears the child: a clear 1.6 s sentence or a 0.1 s mumble, then silence (as GamesSpeakTest). */
    private static void microphone(final boolean clear) {
        Host.hears(clear ? 25600 : 1600);
    }

    /**
     * QT2222: the words dragged into the box in the sentence's order are right, in another order wrong; QT2235: the
     * sentence read clearly passes, a mumble fails.
     */
    @Test
    public void wordOrderAndReadingAreMarkedRightAndWrong() throws Exception {
        for (int pass = 0; pass < 2; pass++) {
            freshSpeechEngine();
            open("PM1-U1-CB2");
            Shadows.shadowOf(host.app).grantPermissions(android.Manifest.permission.RECORD_AUDIO,
                    android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
            String[] order = pass == 0 ? new String[]{"I", "see", "cats"} : new String[]{"see", "I", "cats"};
            for (String word : order) {
                View box = onPage("rlQt2222sEndBg", 0);
                int[] at = new int[2];
                box.getLocationInWindow(at);
                for (View w : host.find("tvQt2222ItemText")) {
                    if (word.equals(String.valueOf(((TextView) w).getText())) && w.getParent().getParent() == onPage("rvBottomTextList", 0)) {
                        drag(w, at[0] + box.getWidth() - 10, at[1] + box.getHeight() / 2f);
                        break;
                    }
                }
            }
            host.shot("word-order-" + pass);
            host.tap("ivContraLesNext", 0);
            host.waitMs(300);
            finger("tvQt2235Start", 0);
            host.settle();
            finger("tvQE2235ItemContent", 0); // the sentence's row
            host.waitMs(500); // the chosen row is bound anew (its record button now answers)
            microphone(pass == 0);
            finger("ivQE2235ItemRecord", 0);
            for (int i = 0; i < 100 && host.find("tvQt2235ResultScore").isEmpty(); i++) host.waitMs(100); // the score shows once marked
            host.shot("reading-" + pass);
            for (int i = 0; i < 200 && !host.find("rlComRecordingBg").isEmpty(); i++) host.waitMs(100); // the ring counts the recording time out
            submit("PM1-U1-CB2", new int[]{1 - pass, 1 - pass});
            ShadowAudioRecord.clearSource();
            host.close();
        }
    }

    /** QT2235: the sentence read and the set handed in at once, before its recording ring has counted out: the share page stays. */
    @Test
    public void readingHandedInAtOnceLeavesNoCountdown() throws Exception {
        freshSpeechEngine();
        open("PM1-U1-CB2");
        host.tap("ivContraLesNext", 0);
        host.waitMs(300);
        finger("tvQt2235Start", 0);
        host.settle();
        finger("tvQE2235ItemContent", 0);
        host.waitMs(500);
        microphone(true);
        finger("ivQE2235ItemRecord", 0);
        for (int i = 0; i < 100 && host.find("tvQt2235ResultScore").isEmpty(); i++) host.waitMs(100);
        host.tap("tvContraLesSubmit", 0);
        for (int i = 0; i < 3 && !(host.top() instanceof com.cyvalia.lesson.activity.practiceday.PracticeShareActivity); i++) {
            host.tap("tvYes", 0); // the unanswered reminder, the grade
            host.waitMs(500);
        }
        host.waitMs(8000); // the ring's time passes
        Lessons.assertTop(host, com.cyvalia.lesson.activity.practiceday.PracticeShareActivity.class);
    }

    /**
     * QT2244: the child records the answer (the microphone hears a 1.6 s sentence) and stops after more than a second:
     * the recording can be played back and the question counts as answered (1 at the server and on the grade panel).
     * In the other pass nothing is recorded: handed in after the reminder, the question shows unanswered and is not
     * reported.
     */
    @Test
    public void recordingTypeIsMarkedRecordedOrNot() throws Exception {
        for (int pass = 0; pass < 2; pass++) {
            open("PM1-U1-QF1");
            Shadows.shadowOf(host.app).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
            assertEquals("1 / 1", String.valueOf(((TextView) host.view("tvContraLesNumber", 0)).getText()));
            if (pass == 0) {
                microphone(true);
                finger("iv_record", 0);
                host.settle();
                long t0 = new java.util.Date().getTime(); // the recorder counts whole seconds of the wall clock
                for (int i = 0; i < 100 && new java.util.Date().getTime() - t0 < 1200; i++) host.waitMs(100);
                finger("ivProgress", 0);
                host.settle();
                assertEquals(View.VISIBLE, onPage("iv_play", 0).getVisibility());
                host.shot("recording-2244");
                submit("PM1-U1-QF1", new int[]{1});
            } else {
                assertTrue(host.find("iv_play").isEmpty());
                int reports = LessonHandler.record(Lessons.PHONE).reports.size();
                host.tap("tvContraLesSubmit", 0);
                host.waitMs(300);
                host.tap("tvYes", 0); // the reminder of the unanswered question: hand in all the same
                host.waitMs(300);
                android.graphics.drawable.Drawable bg = host.view("tvGradeNum", 0).getBackground();
                assertEquals("circle_unread", host.app.getResources().getResourceEntryName(Shadows.shadowOf(bg).getCreatedFromResId()));
                host.tap("tvYes", 0);
                host.waitMs(500);
                assertEquals(reports, LessonHandler.record(Lessons.PHONE).reports.size());
            }
            host.close();
        }
    }
}
