package com.cyvalia.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.cyvalia.api.entity.lesson.DragImgLeft;
import com.cyvalia.api.entity.lesson.LessonIntoData;
import com.cyvalia.api.entity.lesson.Question;
import com.cyvalia.common.lepRequest.common.lelConsts;
import com.cyvalia.common.lepRequest.request.lelCommonRequest;
import com.cyvalia.common.lepRequest.request.lelCommonRequestCallback;
import com.cyvalia.common.util.StringTUtils;
import com.cyvalia.host.DeviceRunner;
import com.cyvalia.host.Host;
import com.cyvalia.lesson.activity.practiceday.LessonControllerActivity;
import com.cyvalia.lesson.fragment.qt.QTTwentyfourFragment;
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
 * The T006 question types drawn, spoken and dragged (QT1019-QT1034, one question each), each answered once
 * right and once wrong the way the learner does it, marked at the server and graded.
 */
@RunWith(DeviceRunner.class)
public class QuestionTypesTest {
    private final Host host = new Host();

    @After
    public void close() {
        ShadowAudioRecord.clearSource();
        host.close();
    }

    /** The view with that id on the question page shown now (the pager keeps its neighbours laid out). */
    private View here(String id) {
        ViewPager pager = (ViewPager) host.view("fragment_container", 0);
        for (View v : host.find(id)) {
            View page = v;
            while (page.getParent() != pager) page = (View) page.getParent();
            if (page.getLeft() / pager.getWidth() == pager.getCurrentItem()) return v;
        }
        throw new AssertionError("no " + id + " on page " + pager.getCurrentItem() + "\n" + host.dump());
    }

    /** A row item's card: its largest view (the dot beside it is small). */
    static View card(View item) {
        while (item instanceof ViewGroup && ((ViewGroup) item).getChildCount() > 0) {
            ViewGroup g = (ViewGroup) item;
            View big = g.getChildAt(0);
            for (int i = 1; i < g.getChildCount(); i++) {
                View c = g.getChildAt(i);
                if (c.getWidth() * c.getHeight() > big.getWidth() * big.getHeight()) big = c;
            }
            item = big;
        }
        return item;
    }

    /** The graded set that reached the server: each question's result, then the grade shown. */
    private void assertMarked(String code, int[] results, int accuracy) {
        Lessons.untilMarked(host, code, results.length, accuracy == 100);
        List<Map<String, Object>> all = LessonHandler.record(Lessons.PHONE).answers;
        Map<String, Object> sent = all.get(all.size() - 1);
        assertEquals(code, sent.get("moduleCode"));
        for (int i = 0; i < results.length; i++) {
            Map<?, ?> a = (Map<?, ?>) ((List<?>) sent.get("answers")).get(i);
            assertEquals(code + " question " + (i + 1), results[i], ((Number) a.get("subResult")).intValue());
        }
        assertEquals(accuracy, ((Number) sent.get("accuracy")).intValue());
        assertEquals(1, host.find("rvGrade").size());
    }

    private void next() {
        host.tap("ivNext", 0);
        host.waitMs(300);
    }

    /**
     * Lines between pictures, sounds and words (QT1019, QT1020, QT1024, QT1026, QT1027): each question's right
     * card for the first upper card is the second lower one; pass 0 draws those lines, pass 1 the straight ones.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void everyLineTypeIsMarkedRightAndWrong() throws Exception {
        int n = 5;
        for (int pass = 0; pass < 2; pass++) {
            boolean right = pass == 0;
            LessonsITest.openPractice(host, "PM1-U1-QD1");
            Lessons.assertTop(host, LessonControllerActivity.class);
            for (int q = 0; q < n; q++) {
                assertEquals((q + 1) + "/" + n, String.valueOf(((TextView) host.view("tvPageShow", 0)).getText()));
                ViewGroup upper = (ViewGroup) here("llMatchLeft"), lower = (ViewGroup) here("llMatchRight");
                assertEquals(2, upper.getChildCount());
                for (int i = 0; i < 2; i++) {
                    LessonsITest.line(host, card(upper.getChildAt(i)), card(lower.getChildAt(right ? 1 - i : i)));
                }
                if (q == 3) host.shot("line-types-" + pass);
                next();
            }
            host.waitMs(700);
            int[] results = new int[n];
            java.util.Arrays.fill(results, right ? 1 : 0);
            assertMarked("PM1-U1-QD1", results, right ? 100 : 0);
            host.close();
        }
    }

    /**
     * PM1-QD3 (QT1024) opened from the wrong book with the child's saved lines (cat to 狗, dog to 猫): the cat's
     * line drawn again, both lines count and the answer is marked wrong, not unfinished.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void reopenedLinesCountWhenOneIsDrawnAgain() throws Exception {
        Lessons.login(host);
        LessonsITest.allowed(host);
        com.alibaba.fastjson.JSONObject param = StringTUtils.OuterParametersToken(host.app);
        com.alibaba.fastjson.JSONObject data = new com.alibaba.fastjson.JSONObject();
        data.put("questionNumbers", java.util.Arrays.asList("PM1-QD3"));
        param.put("data", data);
        final String[] got = new String[1];
        lelCommonRequest.getInstance().upLoadData(param.toString(), lelConsts.GETALLBOOKWORKINFOS, "",
                new lelCommonRequestCallback<String>() {
                    @Override public void onSuccess(String s) { got[0] = s; }
                    @Override public void onError(String msg) { got[0] = msg; }
                    @Override public void onFailures(Exception e) { got[0] = e.toString(); }
                    @Override public void onRequsetResultUI() { }
                });
        Lessons.until(host, () -> got[0] != null);
        Question q = new com.google.gson.Gson().fromJson(new org.json.JSONObject(got[0])
                .getJSONArray("QuestionOutList").getJSONObject(0).toString(), Question.class);
        q.setWrongAnswer("cat,dog,狗,猫");
        LessonIntoData d = new LessonIntoData();
        d.setIntoTyple(1);
        d.setQuestion(q);
        d.setError(true);
        Lessons.open(host, new android.content.Intent(host.app, LessonControllerActivity.class).putExtra("LESSONCONTROLLERDATA", d));
        host.waitMs(1000);
        ViewGroup upper = (ViewGroup) host.view("llMatchLeft", 0), lower = (ViewGroup) host.view("llMatchRight", 0);
        LessonsITest.line(host, card(upper.getChildAt(0)), card(lower.getChildAt(0)));
        for (androidx.fragment.app.Fragment f : ((androidx.fragment.app.FragmentActivity) host.top()).getSupportFragmentManager().getFragments()) {
            if (f instanceof QTTwentyfourFragment) {
                assertEquals("marked", 0, (int) ((QTTwentyfourFragment) f).detail.getSubResult());
                return;
            }
        }
        throw new AssertionError("no QT1024 page");
    }

    /** PM1-QG9824: QT1026 with two upper cards and three lower (lines to the first and last), then PM1-QG9825: QT1027 with no upper row. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void unequalLineRowsAndMissingRowOpenAndDraw() throws Exception {
        Lessons.login(host);
        LessonsITest.allowed(host);
        com.cyvalia.api.entity.lesson.LessonIntoData d = LessonsITest.practice(Lessons.templateOut(host, "PM1-U1-QG4"));
        d.setQuestionNums(new java.util.ArrayList<>(java.util.Arrays.asList("PM1-QG9824", "PM1-QG9825")));
        Lessons.open(host, new android.content.Intent(host.app, LessonControllerActivity.class).putExtra("LESSONCONTROLLERDATA", d));
        host.waitMs(1000);
        Lessons.assertTop(host, LessonControllerActivity.class);
        ViewGroup upper = (ViewGroup) here("llMatchLeft"), lower = (ViewGroup) here("llMatchRight");
        assertEquals(3, lower.getChildCount());
        LessonsITest.line(host, card(upper.getChildAt(0)), card(lower.getChildAt(0)));
        LessonsITest.line(host, card(upper.getChildAt(1)), card(lower.getChildAt(2)));
        next();
        assertEquals("2/2", String.valueOf(((TextView) host.view("tvPageShow", 0)).getText()));
    }

    /** The microphone hears a clear 1.6 s word, or nothing (each recording anew). */
    private static void microphone(final boolean clear) {
        Host.hears(clear ? 25600 : 0);
    }

    /** Drags the grid's picture of that word onto the n-th slot of the columns, as the finger does. */
    private void drop(String word, int slot) {
        View root = host.view("fragment_container", 0).getRootView();
        root.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(root.getWidth(), root.getHeight(),
                android.graphics.Bitmap.Config.ARGB_8888)));
        GridView grid = (GridView) here("gvDragList");
        View cell = null;
        for (int p = 0; p < grid.getChildCount(); p++) {
            if (word.equals(((DragImgLeft) grid.getAdapter().getItem(p)).getMark())) cell = grid.getChildAt(p).findViewById(host.idOf("ivBookImg"));
        }
        View target = ((ViewGroup) here("rlFirstLeval")).getChildAt(slot).findViewById(host.idOf("ivCorrectImg"));
        int[] a = new int[2], b = new int[2];
        cell.getLocationInWindow(a);
        target.getLocationInWindow(b);
        host.drag("ivBookImg", host.find("ivBookImg").indexOf(cell), b[0] + target.getWidth() / 2f - a[0] - cell.getWidth() / 2f,
                b[1] + target.getHeight() / 2f - a[1] - cell.getHeight() / 2f);
    }

    /**
     * Speaking (QT1030) and dragging (QT1034): pass 0 says the word clearly and drags both pictures under their
     * words; pass 1 says nothing and puts the cat under "dog" (refused) and the dog under "dog": not all placed.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.LEGACY) // as GamesDragTest: natively drawn, the window has no valid surface and View.startDrag refuses
    public void speakAndDragTypesAreMarkedRightAndWrong() throws Exception {
        for (int pass = 0; pass < 2; pass++) {
            boolean right = pass == 0;
            Lessons.login(host);
            Shadows.shadowOf(host.app).grantPermissions(Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            for (String[] f : new String[][]{{"com.cyvalia.common.tool.oral.OralUtil", "oralUtil"}, {"com.stkouyu.SkEgnManager", "instance"}}) {
                java.lang.reflect.Field field = Class.forName(f[0]).getDeclaredField(f[1]);
                field.setAccessible(true);
                field.set(null, null); // each test has its own app
            }
            LessonsITest.openPractice(host, "PM1-U1-QD2");
            assertEquals("cat", String.valueOf(((TextView) here("tvContent")).getText()));
            microphone(right);
            LessonsITest.answer(host, "fragment_container", "ivRecord", 0);
            TextView score = (TextView) here("tvWordCardResultScore");
            for (int i = 0; i < 100 && score.getText().length() == 0; i++) host.waitMs(100);
            int said = Integer.parseInt(score.getText().toString());
            assertTrue("score " + said, right ? said > 0 : said == 0);
            next();
            assertEquals("2/2", String.valueOf(((TextView) host.view("tvPageShow", 0)).getText()));
            drop("cat", right ? 0 : 1);
            drop("dog", 1);
            host.shot("drag-type-" + pass);
            assertEquals(right ? 0 : 1, host.find("ivBookImg").size());
            next();
            host.waitMs(700);
            assertMarked("PM1-U1-QD2", new int[]{right ? 1 : 0, right ? 1 : 0}, right ? 100 : 0);
            host.close();
        }
    }
}
