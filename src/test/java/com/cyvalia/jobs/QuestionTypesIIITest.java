package com.cyvalia.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Intent;
import android.media.AudioRecord;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cyvalia.api.entity.lesson.WorkQuestionDetail;
import com.cyvalia.api.entity.online.TemplateOutList;
import com.cyvalia.api.entity.spark.SparkModuleTemplateListPojo;
import com.cyvalia.host.DeviceRunner;
import com.cyvalia.host.Host;
import com.cyvalia.lesson.activity.opw.ContrallLessonActivity;
import com.cyvalia.lesson.activity.picfragment.PracticeActivity;
import com.cyvalia.lesson.activity.spark.SparkPraticeActivity;
import com.cyvalia.server.LessonHandler;

import org.junit.After;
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
 * Question types III: the Spark practice types (QT2101, QT2102, QT2201, QT2202 in SparkPraticeActivity),
 * the picture-book practice's choice and fill-in (PracticeActivity, getPicsFragment) and the control types QT3302,
 * QT3402, QT2300, QT2301 (ContrallLessonActivity): each set is answered all right, then all wrong.
 */
@RunWith(DeviceRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QuestionTypesIIITest {
    private final Host host = new Host();

    @After
    public void close() {
        ShadowAudioRecord.clearSource();
        host.close();
    }

    /** The nth view with that id on the pager's current page. */
    private View onPage(String pager, String id, int n) {
        ViewPager p = (ViewPager) host.view(pager, 0);
        for (int tries = 0; tries < 20; tries++, host.waitMs(100)) {
            int left = n;
            for (View v : host.find(id)) {
                View page = v;
                while (page.getParent() != p) page = (View) page.getParent();
                if (page.getLeft() / p.getWidth() == p.getCurrentItem() && left-- == 0) return v;
            }
        }
        throw new AssertionError("no " + id + " on page " + p.getCurrentItem() + "\n" + host.dump());
    }

    /** A finger on the view v, found by its id among the shown ones. */
    private void finger(View v) {
        String id = host.app.getResources().getResourceEntryName(v.getId());
        host.tap(id, host.find(id).indexOf(v));
    }

    private void until(String id, String text) {
        for (int i = 0; i < 100 && (host.find(id).isEmpty() || !text.equals(text(id))); i++) host.waitMs(100);
        assertEquals(text, text(id));
    }

    private String text(String id) {
        return String.valueOf(((TextView) host.view(id, 0)).getText());
    }

    /** The row of a list (the view its adapter binds) that holds v. */
    private static View row(View v) {
        while (!(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
        return v;
    }

    /** The row of the page's list that shows that text, the list scrolled (as a finger would) until it is shown. */
    private View pick(String pager, String list, String textId, String text) {
        RecyclerView rv = (RecyclerView) onPage(pager, list, 0);
        for (int pos = 0; pos < rv.getAdapter().getItemCount(); pos++) {
            rv.scrollToPosition(pos);
            host.settle();
            for (int k = 0; k < rv.getChildCount(); k++) {
                View v = rv.getChildAt(k).findViewById(host.idOf(textId));
                if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return rv.getChildAt(k);
            }
        }
        throw new AssertionError("no " + text + " in " + list + "\n" + host.dump());
    }

    /** The results the result panel shows, one per question or sub-question (its tick or cross). */
    @SuppressWarnings("unchecked")
    private List<Integer> shownResults() {
        List<Integer> out = new ArrayList<>();
        RecyclerView list = (RecyclerView) host.view("rvSparkPraResultList", 0);
        for (WorkQuestionDetail d : ((BaseQuickAdapter<WorkQuestionDetail, ?>) list.getAdapter()).getData()) out.add(d.getSubResult());
        return out;
    }

    private static boolean learnt(String code) {
        for (Map<String, Object> l : LessonHandler.record(Lessons.PHONE).learns) if (code.equals(l.get("moduleCode"))) return true;
        return false;
    }

    /**
     * The Spark practice's four types (choice, choices per line, fill-in, crossword), opened as SparkSyntaxActivity
     * opens a module's practice, are marked: the result panel counts and ticks them, and the module's study reaches the server.
     */
    @Test
    public void sparkPracticeTypesAreMarkedRightAndWrong() throws Exception {
        for (int pass = 0; pass < 2; pass++) {
            boolean right = pass == 0;
            Lessons.login(host);
            ArrayList<SparkModuleTemplateListPojo> list = new ArrayList<>();
            for (TemplateOutList t : Lessons.templateOut(host, "PM1-U1-CC1").getList()) {
                SparkModuleTemplateListPojo p = new SparkModuleTemplateListPojo();
                p.setQuestionNum(t.getQuestionNum());
                list.add(p);
            }
            Lessons.open(host, new Intent(host.app, SparkPraticeActivity.class).putExtra("moduleCode", "PM1-U1-CC1")
                    .putExtra("bookId", 1001L).putExtra("TemplateOutData", list));
            until("tvSparkPraNumber", "1/4");
            Lessons.assertTop(host, SparkPraticeActivity.class);
            // QT2101: the options are rows; B is right
            ((ViewGroup) onPage("nsvpSparkPraContain", "llSparkPraCContain", 0)).getChildAt(right ? 1 : 0).performClick();
            host.tap("ivSparkPraNext", 0);
            // QT2102: two lines of options; A is right in the first, B in the second
            for (int line = 0; line < 2; line++) {
                View options = onPage("nsvpSparkPraContain", "rvSparkPraMoreItem", line);
                row(((ViewGroup) options).getChildAt(right == (line == 0) ? 0 : 1)).performClick();
            }
            host.tap("ivSparkPraNext", 0);
            // QT2201: the blank opens an input line
            TextView sentence = (TextView) onPage("nsvpSparkPraContain", "tv_content", 0);
            Spanned spans = (Spanned) sentence.getText();
            spans.getSpans(0, spans.length(), ClickableSpan.class)[0].onClick(sentence);
            host.settle();
            host.type("et_answer", right ? "dog" : "cat");
            host.tap("btn_fill_blank", 0);
            host.tap("ivSparkPraNext", 0);
            host.waitMs(300); // the pager slides to the next question before a finger picks
            // QT2202: "cat" across, its first letter given; the other two cells are filled from the letter keys
            String[] letters = right ? new String[]{"a", "t"} : new String[]{"j", "k"};
            for (int cell = 1; cell <= 2; cell++) {
                finger(onPage("nsvpSparkPraContain", "v_qt", cell));
                host.settle();
                finger(pick("nsvpSparkPraContain", "rv_letter", "v_letter", letters[cell - 1]).findViewById(host.idOf("v_letter")));
                host.settle();
            }
            host.shot("spark-crossword-" + pass);
            host.tap("ivSparkPraNext", 0);
            host.tap("tvYes", 0);
            assertEquals(shownResults().toString(), right ? "5" : "0", text("tvSparkPraResultTure"));
            assertEquals(right ? "0" : "5", text("tvSparkPraResultError"));
            assertEquals(Collections.nCopies(5, right ? 1 : 0), shownResults());
            host.shot("spark-result-" + pass);
            List<Map<String, Object>> studied = com.cyvalia.server.SparkHandler.schedules(Lessons.PHONE);
            for (int i = 0; i < 100 && studied.size() < pass + 1; i++) host.waitMs(50);
            assertEquals("PM1-U1-CC1", studied.get(pass).get("moduleCode"));
            host.close();
        }
    }

    /** The picture-book practice (T006 from the book's module list): choice and fill-in marked, the study reported on leaving. */
    @Test
    public void bookPracticeChoiceAndFillInAreMarkedRightAndWrong() throws Exception {
        for (int pass = 0; pass < 2; pass++) {
            boolean right = pass == 0;
            Lessons.login(host);
            Intent route = Lessons.route(host, PracticeActivity.class, Lessons.templateOut(host, "PM1-U1-CC2"));
            Lessons.open(host, route.putExtra("title", "Practice"));
            until("tvSparkPraNumber", "1/2");
            finger(pick("nsvpSparkPraContain", "recyclerView", "tv_text", right ? "dog" : "cat").findViewById(host.idOf("v_parent")));
            host.tap("ivSparkPraNext", 0);
            host.type("etFillBlankContent", right ? "meow" : "woof");
            host.tap("ivSparkPraNext", 0);
            host.tap("tvYes", 0);
            assertEquals(right ? "2" : "0", text("tvSparkPraResultTure"));
            assertEquals(Collections.nCopies(2, right ? 1 : 0), shownResults());
            assertEquals(right ? 0 : 2, ((ViewGroup) host.view("llPraResultErrorList", 0)).getChildCount());
            host.shot("practice-result-" + pass);
            host.tap("tvPraResultClose", 0);
            for (int i = 0; i < 100 && !learnt("PM1-U1-CC2"); i++) host.waitMs(50);
            assertTrue(learnt("PM1-U1-CC2"));
            host.close();
        }
    }

    /** The microphone hears a clear 1.6 s word or a 0.1 s mumble, then silence. */
    private static void microphone(final boolean clear) {
        Host.hears(clear ? 25600 : 1600);
    }

    /** Says the word into the page's record button (recordId) and stops; waits for the try's report at the server. */
    private void say(String recordId, String word, boolean clear) throws Exception {
        microphone(clear);
        int before = reportsOf(word);
        finger(onPage("nvpContraLesContain", recordId, 0));
        host.waitMs(2000);
        // the recording ends by itself after the word and its silence; where it still runs, a finger stops it
        if (!host.find("ivProgress").isEmpty()) finger(onPage("nvpContraLesContain", "ivProgress", 0));
        for (int i = 0; i < 100 && reportsOf(word) == before; i++) host.waitMs(100);
        assertEquals("the try reached the server", before + 1, reportsOf(word));
    }

    /** A finger drawn from a card of the upper row down into the gap, along it, and down into a card of the lower row. */
    private void link(View from, View to) {
        View root = from.getRootView();
        root.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(root.getWidth(), root.getHeight(), android.graphics.Bitmap.Config.ARGB_8888)));
        int[] a = new int[2], b = new int[2];
        from.getLocationInWindow(a);
        to.getLocationInWindow(b);
        float x0 = a[0] + from.getWidth() / 2f, y0 = a[1] + from.getHeight() / 2f;
        float x1 = b[0] + to.getWidth() / 2f, y1 = b[1] + to.getHeight() / 2f, gap = (a[1] + from.getHeight() + b[1]) / 2f;
        float[][] path = {{x0, y0}, {x0, gap}, {x1, gap}, {x1, y1}};
        long t = android.os.SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int s = 1; s < path.length; s++) {
            for (int i = 1; i <= 5; i++) {
                root.dispatchTouchEvent(MotionEvent.obtain(t, t + s * 100 + i * 16, MotionEvent.ACTION_MOVE,
                        path[s - 1][0] + (path[s][0] - path[s - 1][0]) * i / 5, path[s - 1][1] + (path[s][1] - path[s - 1][1]) * i / 5, 0));
            }
        }
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, x1, y1, 0));
        host.settle();
    }

    private static int reportsOf(String word) {
        int n = 0;
        for (Map<String, Object> r : LessonHandler.record(Lessons.PHONE).reports) if (word.equals(r.get("word"))) n++;
        return n;
    }

    /**
     * The control types QT3302 (words dragged into order), QT3402 (lines), QT2300 and QT2301 (speaking; the
     * recogniser hears no words, so the child types the word in) are marked and the set's report reaches the server.
     */
    @Test
    public void controlDragLineAndSpeakingTypesAreMarkedRightAndWrong() throws Exception {
        Shadows.shadowOf(host.app).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        for (int pass = 0; pass < 2; pass++) {
            boolean right = pass == 0;
            for (String[] f : new String[][]{{"com.cyvalia.common.tool.oral.OralUtil", "oralUtil"}, {"com.stkouyu.SkEgnManager", "instance"}}) {
                Field field = Class.forName(f[0]).getDeclaredField(f[1]);
                field.setAccessible(true);
                field.set(null, null);
            }
            Lessons.login(host);
            Lessons.open(host, new Intent(host.app, ContrallLessonActivity.class).putExtra("parttest_type", 5)
                    .putExtra("LESSONCONTROLLERDATA", LessonsITest.practice(Lessons.templateOut(host, "PM1-U1-CC3"))));
            until("tvContraLesNumber", "1 / 4");
            // QT3302: the words below go into the slots above, cat then dog
            for (int slot = 0; slot < 2; slot++) {
                String word = (slot == 0) == right ? "cat" : "dog";
                View bottom = onPage("nvpContraLesContain", "bottomRecyclerView", 0), from = null;
                for (View v : host.find("tvQt3302ItemText")) {
                    if (row(v).getParent() == bottom && word.contentEquals(((TextView) v).getText())) from = v;
                }
                View top = onPage("nvpContraLesContain", "topRecyclerView", 0);
                LessonsITest.line(host, from, ((ViewGroup) top).getChildAt(slot).findViewById(host.idOf("tvQt3302ItemText")));
            }
            host.shot("drag-" + pass);
            host.tap("ivContraLesNext", 0);
            host.waitMs(300);
            // QT3402: cat and dog above, 狗 and 猫 below
            ViewGroup words = (ViewGroup) onPage("nvpContraLesContain", "llMatchLeft", 0);
            ViewGroup meanings = (ViewGroup) onPage("nvpContraLesContain", "llMatchRight", 0);
            for (int i = 0; i < 2; i++) link(words.getChildAt(i), meanings.getChildAt(right ? 1 - i : i));
            host.shot("control-lines-" + pass);
            host.tap("ivContraLesNext", 0);
            host.waitMs(300);
            // QT2300, QT2301: said, then (as the recogniser heard nothing) the right word typed in
            String[][] speak = {{"iv_record", "cat"}, {"ivRecordBtn", "dog"}};
            for (int i = 0; i < 2; i++) {
                say(speak[i][0], speak[i][1], right);
                if (right) {
                    finger(onPage("nvpContraLesContain", "iv_change_word", 0));
                    ((EditText) onPage("nvpContraLesContain", "et_recognition", 0)).setText(speak[i][1]);
                    host.settle();
                }
                host.tap(i == 0 ? "ivContraLesNext" : "tvContraLesSubmit", 0);
                host.waitMs(300);
            }
            List<Map<String, Object>> reports = LessonHandler.record(Lessons.PHONE).reports;
            int before = reports.size();
            host.tap("tvYes", 0);
            for (int i = 0; i < 100 && reports.size() == before; i++) host.waitMs(50);
            Map<String, Object> sent = reports.get(reports.size() - 1);
            assertEquals("PM1-U1-CC3", sent.get("moduleCode"));
            List<?> results = (List<?>) sent.get("questionList");
            assertEquals(4, results.size());
            for (int i = 0; i < 4; i++) {
                assertEquals("question " + (i + 1) + " pass " + pass, right ? "1" : "0", String.valueOf(((Map<?, ?>) results.get(i)).get("questionResult")));
            }
            host.close();
        }
    }
}
