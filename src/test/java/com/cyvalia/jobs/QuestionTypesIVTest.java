package com.cyvalia.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.cyvalia.host.DeviceRunner;
import com.cyvalia.host.Host;
import com.cyvalia.server.LessonHandler;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/**
 * Question types IV: the template names served by a fragment class that another name's test already answers.
 * T006: QT1021 (QTTwentyFragment's own branch: sounds above, words below; QT1020 puts pictures below, set
 * PM1-U1-QG1), the plain aliases (PM1-U1-QG2) and the speaking ones (PM1-U1-QG4); T056: the older names
 * getControlFragment serves (PM1-U1-QG3). Each answered as the learner does, right in one pass and wrong in the
 * other, marked at the server and on the grade panel.
 */
@RunWith(DeviceRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QuestionTypesIVTest {
    private final Host host = new Host();

    @After
    public void close() {
        org.robolectric.shadows.ShadowAudioRecord.clearSource();
        host.close();
    }

    /** The view with that id on the question page shown now (the pager keeps its neighbours laid out). */
    @SuppressWarnings("unchecked")
    private <T extends View> T on(String id) {
        if (host.find("fragment_container").isEmpty()) return null;
        ViewPager pager = (ViewPager) host.find("fragment_container").get(0);
        for (View v : host.find(id)) {
            View page = v;
            while (page.getParent() != pager) page = (View) page.getParent();
            if (page.getLeft() / pager.getWidth() == pager.getCurrentItem()) return (T) v;
        }
        return null;
    }

    private ViewGroup here(String id) {
        return on(id);
    }

    /** Logged in, the microphone and storage allowed (the screen asks first), the set opened as OnLineIntoActivity does. */
    private void open(String code) throws Exception {
        Lessons.login(host);
        org.robolectric.Shadows.shadowOf(host.app).grantPermissions(android.Manifest.permission.RECORD_AUDIO,
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LessonsITest.openPractice(host, code);
        for (int i = 0; i < 100 && (host.find("tvPageShow").isEmpty()
                || !String.valueOf(((TextView) host.find("tvPageShow").get(0)).getText()).startsWith("1/")); i++) host.waitMs(100);
    }

    /** The set that reached the server and the grade panel: each question right, or each wrong. */
    private void assertMarked(String code, String[] types, boolean right) {
        Lessons.untilMarked(host, code, types.length, right);
        List<Map<String, Object>> all = LessonHandler.record(Lessons.PHONE).answers;
        Map<String, Object> sent = all.get(all.size() - 1);
        assertEquals(code, sent.get("moduleCode"));
        assertEquals(right ? 100 : 0, ((Number) sent.get("accuracy")).intValue());
        Object shown = host.app.getDrawable(right ? com.cyvalia.common.R.drawable.circle_hasread : com.cyvalia.common.R.drawable.circle_wrongread).getConstantState();
        for (int i = 0; i < types.length; i++) {
            Map<?, ?> a = (Map<?, ?>) ((List<?>) sent.get("answers")).get(i);
            assertEquals(types[i], right ? 1 : 0, ((Number) a.get("subResult")).intValue());
            assertSame(types[i], shown, host.view("tvGradeNum", i).getBackground().getConstantState());
        }
    }

    /** QT1021: the sounds of cat and dog above, the words dog and cat below; pass 0 crosses the lines, pass 1 draws them straight. */
    @Test
    public void soundWordLinesAreMarkedRightAndWrong() throws Exception {
        for (int pass = 0; pass < 2; pass++) {
            boolean right = pass == 0;
            open("PM1-U1-QG1");
            for (int i = 0; i < 100 && (here("llMatchRight") == null || here("llMatchRight").getChildCount() < 2); i++) host.waitMs(100);
            assertEquals("1/1", String.valueOf(((TextView) host.view("tvPageShow", 0)).getText()));
            ViewGroup sounds = here("llMatchLeft"), words = here("llMatchRight");
            assertEquals("dog", String.valueOf(((TextView) words.getChildAt(0).findViewById(host.idOf("ivContent"))).getText()));
            for (int k = 0; k < 2; k++) {
                LessonsITest.line(host, sounds.getChildAt(k).findViewById(host.idOf("ivContent")),
                        words.getChildAt(right ? 1 - k : k).findViewById(host.idOf("ivContent")));
            }
            host.shot("lines-1021-" + pass);
            host.tap("ivNext", 0);
            assertMarked("PM1-U1-QG1", new String[]{"QT1021"}, right);
            host.close();
        }
    }

    /**
     * The template names that share a fragment with another (set PM1-U1-QG2, one question each): choices QT1022
     * (as QT1001), QT1029 (QT1002), QT1007 (QT1005), QT1008 (QT1006), QT1047 (QT1033), QT1045 and QT1046 (QT1044);
     * picture-word lines QT1028 (QT1027); fill-ins QT1012 and QT1013 (QT1011). Pass 0 all right, pass 1 all wrong.
     */
    @Test
    public void sharedFragmentTypesAreMarkedRightAndWrong() throws Exception {
        String[] types = {"QT1022", "QT1029", "QT1007", "QT1008", "QT1047", "QT1045", "QT1046", "QT1028", "QT1012", "QT1013"};
        String[] options = {"ivQtImage", "tvQtText", "ivQtRightImg", "tvQtRightText", "tvQTBottomImgText", "tvQtRightTextBg", "tvQtRightTextBg"};
        String rights = "AABAABB";
        for (int pass = 0; pass < 2; pass++) {
            boolean right = pass == 0;
            open("PM1-U1-QG2");
            for (int q = 0; q < types.length; q++) {
                assertEquals((q + 1) + "/" + types.length, String.valueOf(((TextView) host.view("tvPageShow", 0)).getText()));
                if (q < options.length) {
                    char letter = rights.charAt(q);
                    LessonsITest.answer(host, "fragment_container", options[q] + (right ? letter : (char) ('A' + 'B' - letter)), 0);
                } else if (q == options.length) { // pictures cat, dog above the words dog, cat
                    ViewGroup upper = here("llMatchLeft"), lower = here("llMatchRight");
                    for (int i = 0; i < 2; i++) LessonsITest.line(host, QuestionTypesTest.card(upper.getChildAt(i)),
                            QuestionTypesTest.card(lower.getChildAt(right ? 1 - i : i)));
                } else { // the blank opens an input line; the word goes into the sentence
                    TextView sentence = on("tv_content");
                    android.text.Spanned spans = (android.text.Spanned) sentence.getText();
                    spans.getSpans(0, spans.length(), android.text.style.ClickableSpan.class)[0].onClick(sentence);
                    host.settle();
                    host.type("et_answer", right ? "cat" : "dog");
                    host.tap("btn_fill_blank", 0);
                    assertEquals(right ? "A  cat  says meow." : "A  dog  says meow.", String.valueOf(sentence.getText()));
                }
                if (q == 4) host.shot("shared-types-" + pass);
                host.tap("ivNext", 0);
                host.waitMs(300);
            }
            assertMarked("PM1-U1-QG2", types, right);
            host.close();
        }
    }

    /** On the tablet: the QT2206 page of QT1002 (set PM1-U1-QG3's fourth) shows its options A, B and C whole in its column; a finger chooses C. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = DeviceRunner.TABLET)
    public void choiceColumnShowsEveryOptionOnTheTablet() throws Exception {
        Lessons.login(host);
        org.robolectric.Shadows.shadowOf(host.app).grantPermissions(android.Manifest.permission.RECORD_AUDIO,
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Lessons.open(host, new android.content.Intent(host.app, com.cyvalia.lesson.activity.opw.ContrallLessonActivity.class)
                .putExtra("parttest_type", 5).putExtra("LESSONCONTROLLERDATA", LessonsITest.practice(Lessons.templateOut(host, "PM1-U1-QG3"))));
        Lessons.until(host, () -> !host.find("tvContraLesNumber").isEmpty()
                && String.valueOf(((TextView) host.find("tvContraLesNumber").get(0)).getText()).startsWith("1 /"));
        host.waitMs(500);
        for (int q = 0; q < 3; q++) {
            host.tap("ivContraLesNext", 0);
            host.waitMs(300);
        }
        assertEquals("4 / 10", String.valueOf(((TextView) host.view("tvContraLesNumber", 0)).getText()));
        host.shot("tablet-choice-column");
        for (int i = 0; i < 3; i++) {
            android.graphics.Rect seen = new android.graphics.Rect();
            View option = onControl("v_parent", i);
            boolean whole = option.getGlobalVisibleRect(seen) && seen.height() == option.getHeight();
            org.junit.Assert.assertTrue("option " + i + " is not whole on the screen: " + seen, whole);
        }
        LessonsITest.answer(host, "nvpContraLesContain", "v_parent", 2);
        assertEquals(2, ((com.cyvalia.common.adapter.base.SelectAdapter<?, ?>) ((androidx.recyclerview.widget.RecyclerView) onControl("recyclerView", 0)).getAdapter()).getSelectIndex());
    }

    /** The view with that id on the control pager's current page. */
    private View onControl(String id, int n) {
        ViewPager pager = (ViewPager) host.view("nvpContraLesContain", 0);
        for (View v : host.find(id)) {
            View page = v;
            while (page.getParent() != pager) page = (View) page.getParent();
            if (page.getLeft() / pager.getWidth() == pager.getCurrentItem() && n-- == 0) return v;
        }
        throw new AssertionError("no " + id + " on page " + pager.getCurrentItem() + "\n" + host.dump());
    }

    /**
     * The older template names getControlFragment gives a control fragment (set PM1-U1-QG3, T056): QT1004 and
     * QT1002 (as QT2206), QT1005, QT1007 and QT1022 (QT2211), QT1029 (QT2242) chosen; QT1018, QT1019, QT1027 (QT2215)
     * pictures matched to words; QT2210 (QT2204) written. Pass 0 all right, pass 1 all wrong.
     */
    @Test
    public void controlAliasTypesAreMarkedRightAndWrong() throws Exception {
        int[] rightRow = {0, 1, 1, 1, 1, 1};
        String[] types = {"QT1004", "QT1005", "QT1029", "QT1002", "QT1007", "QT1022", "QT1018", "QT1019", "QT1027", "QT2210"};
        for (int pass = 0; pass < 2; pass++) {
            boolean right = pass == 0;
            Lessons.login(host);
            org.robolectric.Shadows.shadowOf(host.app).grantPermissions(android.Manifest.permission.RECORD_AUDIO,
                    android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
            Lessons.open(host, new android.content.Intent(host.app, com.cyvalia.lesson.activity.opw.ContrallLessonActivity.class)
                    .putExtra("parttest_type", 5).putExtra("LESSONCONTROLLERDATA", LessonsITest.practice(Lessons.templateOut(host, "PM1-U1-QG3"))));
            for (int i = 0; i < 100 && (host.find("tvContraLesNumber").isEmpty()
                    || !String.valueOf(((TextView) host.find("tvContraLesNumber").get(0)).getText()).startsWith("1 /")); i++) host.waitMs(100);
            host.waitMs(500);
            for (int q = 0; q < types.length - 1; q++) {
                assertEquals((q + 1) + " / " + types.length, String.valueOf(((TextView) host.view("tvContraLesNumber", 0)).getText()));
                if (q < rightRow.length) {
                    LessonsITest.answer(host, "nvpContraLesContain", "v_parent", right ? rightRow[q] : 1 - rightRow[q]);
                } else { // pictures cat, dog above the words dog, cat
                    for (int i = 0; i < 2; i++) {
                        LessonsITest.line(host, ((ViewGroup) ((ViewGroup) onControl("ll2215MatchLeft", 0)).getChildAt(i)).getChildAt(0),
                                ((ViewGroup) ((ViewGroup) onControl("ll2215MatchRigh", 0)).getChildAt(right ? 1 - i : i)).getChildAt(1));
                    }
                }
                host.tap("ivContraLesNext", 0);
                host.waitMs(300);
            }
            ((TextView) onControl("et_answer", 0)).setText(right ? "cat" : "dog");
            host.shot("control-aliases-" + pass);
            host.tap("tvContraLesSubmit", 0);
            for (int i = 0; i < 30 && host.find("rvGrade").isEmpty(); i++) host.waitMs(100);
            assertEquals(types.length, host.find("tvGradeNum").size());
            List<Map<String, Object>> reports = LessonHandler.record(Lessons.PHONE).reports;
            int before = reports.size(); // the first pass's report has the same module
            host.tap("tvYes", 0);
            Lessons.until(host, () -> reports.size() > before);
            Map<String, Object> sent = reports.get(reports.size() - 1);
            assertEquals("PM1-U1-QG3", sent.get("moduleCode"));
            for (int i = 0; i < types.length; i++) {
                Map<?, ?> r = (Map<?, ?>) ((List<?>) sent.get("questionList")).get(i);
                assertEquals(types[i], right ? "1" : "0", String.valueOf(r.get("questionResult")));
            }
            host.close();
        }
    }

    /** Speaking under the other names of QT1030 (set PM1-U1-QG4): QT1031, QT1032; pass 0 says the word clearly, pass 1 nothing. */
    @Test
    public void speakingAliasTypesAreMarkedRightAndWrong() throws Exception {
        for (int pass = 0; pass < 2; pass++) {
            boolean right = pass == 0;
            for (String[] f : new String[][]{{"com.cyvalia.common.tool.oral.OralUtil", "oralUtil"}, {"com.stkouyu.SkEgnManager", "instance"}}) {
                java.lang.reflect.Field field = Class.forName(f[0]).getDeclaredField(f[1]);
                field.setAccessible(true);
                field.set(null, null); // the speech engine keeps the context of its first use; each pass has its own app
            }
            open("PM1-U1-QG4");
            for (int q = 0; q < 2; q++) {
                assertEquals((q + 1) + "/2", String.valueOf(((TextView) host.view("tvPageShow", 0)).getText()));
                Host.hears(right ? 25600 : 0);
                LessonsITest.answer(host, "fragment_container", "ivRecord", 0);
                TextView score = on("tvWordCardResultScore");
                for (int i = 0; i < 100 && score.getText().length() == 0; i++) host.waitMs(100);
                int said = Integer.parseInt(score.getText().toString());
                assertEquals("score " + said, right, said > 0);
                host.tap("ivNext", 0);
                host.waitMs(300);
            }
            assertMarked("PM1-U1-QG4", new String[]{"QT1031", "QT1032"}, right);
            host.close();
        }
    }
}
