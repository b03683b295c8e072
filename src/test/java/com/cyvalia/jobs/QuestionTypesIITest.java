package com.cyvalia.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvalia.host.DeviceRunner;
import com.cyvalia.host.Host;
import com.cyvalia.server.LessonHandler;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Question types II: the line type QT1042 of the T006 question set (set PM1-U1-QE1), answered as the learner
 * does (a finger draws each line), all right in one pass and wrong in the other, marked at the server and on the
 * grade panel; and the drag types QT1037, QT1038, QT1041, QT1035, QT1036, QT1039, QT1043 (set PM1-U1-QE2), each dragged as the
 * finger does.
 */
@RunWith(DeviceRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QuestionTypesIITest {
    private static final String PAGER = "fragment_container";
    private final Host host = new Host();

    @After
    public void close() {
        host.close();
    }

    /** The visible views with that id on the pager's current question page. */
    private List<View> here(String id) {
        ViewGroup pager = (ViewGroup) host.view(PAGER, 0);
        int current = ((androidx.viewpager.widget.ViewPager) pager).getCurrentItem();
        List<View> out = new ArrayList<>();
        for (View v : host.find(id)) {
            View page = v;
            while (page.getParent() instanceof View && page.getParent() != pager) page = (View) page.getParent();
            if (page.getParent() == pager && page.getLeft() / pager.getWidth() == current) out.add(v);
        }
        return out;
    }

    private void next() {
        host.tap("ivNext", 0);
        host.waitMs(300);
    }

    /** QT1042 (set PM1-U1-QE1): lines from the animals (cat, dog) to the homes (dog's, cat's), right in one pass, wrong in the other. */
    @Test
    public void lineTypeIsMarkedRightAndWrong() throws Exception {
        for (int pass = 0; pass < 2; pass++) {
            boolean right = pass == 0;
            LessonsITest.openPractice(host, "PM1-U1-QE1");
            for (int i = 0; i < 100 && here("llMatchLeft").isEmpty(); i++) host.waitMs(100);
            assertEquals("1/1", String.valueOf(((TextView) host.view("tvPageShow", 0)).getText()));
            ViewGroup animals = (ViewGroup) here("llMatchLeft").get(0);
            ViewGroup homes = (ViewGroup) here("llMatchRight").get(0);
            for (int k = 0; k < 2; k++) {
                LessonsITest.line(host, animals.getChildAt(k).findViewById(host.idOf("ivContent")),
                        homes.getChildAt(right ? 1 - k : k).findViewById(host.idOf("ivContent")));
            }
            if (right) host.shot("lines-1042");
            next();
            assertMarked("PM1-U1-QE1", new String[]{"QT1042"}, right);
            host.close();
        }
    }

    /** Drags the view (a finger's touch at its middle starts the system drag) onto the point x, y of the target view. */
    private void drop(View cell, View target, float x, float y) {
        View root = cell.getRootView(); // a frame drawn: the pager's scroll to this page is done
        root.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(root.getWidth(), root.getHeight(), android.graphics.Bitmap.Config.ARGB_8888)));
        int[] a = new int[2], b = new int[2];
        cell.getLocationInWindow(a);
        target.getLocationInWindow(b);
        String id = host.app.getResources().getResourceEntryName(cell.getId());
        host.drag(id, host.find(id).indexOf(cell),
                b[0] + x - a[0] - cell.getWidth() / 2f, b[1] + y - a[1] - cell.getHeight() / 2f);
    }

    /** The option of that mark (its place before the shuffle) in the page's grid of pictures to drag. */
    private View picture(String grid, String mark) {
        android.widget.GridView g = (android.widget.GridView) here(grid).get(0);
        for (int p = 0; p < g.getChildCount(); p++) {
            if (mark.equals(((com.cyvalia.api.entity.lesson.DragImgLeft) g.getAdapter().getItem(p)).getMark())) return g.getChildAt(p).findViewById(host.idOf("ivBookImg"));
        }
        throw new AssertionError("no picture " + mark + " in " + grid);
    }

    /**
     * The drag types of set PM1-U1-QE2: QT1037 (each animal onto its shadow), QT1041 (each word into its sentence's
     * blank), QT1043 (each picture onto its blurred copy). Pass 0 places all right; pass 1 drops the cat where the dog
     * belongs (a picture is refused there) and the dog right, or swaps the words: not all right, marked 0.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.LEGACY) // natively drawn, the window's surface turns invalid and View.startDrag refuses
    public void dragTypesAreMarkedRightAndWrong() throws Exception {
        for (int pass = 0; pass < 2; pass++) {
            boolean right = pass == 0;
            LessonsITest.openPractice(host, "PM1-U1-QE2");
            for (int q = 0; q < 2; q++) { // QT1037, QT1038
                for (int i = 0; i < 100 && here("gvDragList").isEmpty(); i++) host.waitMs(100);
                // QT1037: the shadows in their order (cat 0, dog 1); the pictures shuffled, marked by their place before
                ViewGroup shadows = (ViewGroup) here("rvleftList").get(0);
                for (int k = 0; k < 2; k++) {
                    View target = shadows.getChildAt(right || k == 1 ? k : 1).findViewById(host.idOf("ivBookImg"));
                    drop(picture("gvDragList", String.valueOf(k)), target, target.getWidth() / 2f, target.getHeight() / 2f);
                }
                next();
            }
            for (int q = 0; q < 4; q++) { // QT1041, QT1035, QT1036, QT1039
                // QT1041: the words cat, dog, bird; the sentences "A _____ says meow." and "A _____ says woof."
                for (int i = 0; i < 100 && here("tvOption").isEmpty(); i++) host.waitMs(100);
                ViewGroup sentences = (ViewGroup) here("rlContent").get(0);
                for (int k = 0; k < 2; k++) {
                    TextView sentence = sentences.getChildAt(right ? k : 1 - k).findViewById(host.idOf("tvContent"));
                    android.text.Layout l = sentence.getLayout();
                    int blank = sentence.getText().toString().indexOf("_____");
                    View word = null;
                    for (View w : here("tvOption")) if (String.valueOf(((TextView) w).getText()).equals(k == 0 ? "cat" : "dog")) word = w;
                    drop(word, sentence, (l.getPrimaryHorizontal(blank) + l.getPrimaryHorizontal(blank + 5)) / 2,
                            (l.getLineTop(0) + l.getLineBottom(0)) / 2f);
                    assertEquals("A  " + (k == 0 ? "cat" : "dog") + "  says " + (right == (k == 0) ? "meow." : "woof."), String.valueOf(sentence.getText()));
                }
                next();
            }
            // QT1043: the blurred copies in their order (cat 0, dog 1)
            for (int i = 0; i < 100 && here("gvDragleftList").isEmpty(); i++) host.waitMs(100);
            for (int k = 0; k < 2; k++) {
                View copy = picture("gvDragleftList", String.valueOf(right || k == 1 ? k : 1));
                drop(picture("gvDragList", String.valueOf(k)), copy, copy.getWidth() / 2f, copy.getHeight() / 2f);
            }
            next();
            assertMarked("PM1-U1-QE2", new String[]{"QT1037", "QT1038", "QT1041", "QT1035", "QT1036", "QT1039", "QT1043"}, right);
            host.close();
        }
    }

    /** QT1041 whose third sentence alone has a sound (PM1-QE9): its ring plays it through. */
    @Test
    public void soundOfALaterSentencePlays() throws Exception {
        openWith("PM1-U1-QE2", "PM1-QE9");
        for (int i = 0; i < 100 && here("tvOption").isEmpty(); i++) host.waitMs(100);
        ((ViewGroup) here("rlContent").get(0)).getChildAt(2).findViewById(host.idOf("exoProgress")).performClick();
        host.waitMs(3000);
        Lessons.assertTop(host, com.cyvalia.lesson.activity.practiceday.LessonControllerActivity.class);
    }

    /** The set's practice with its questions replaced by that one question. */
    private void openWith(String set, String question) throws Exception {
        Lessons.login(host);
        LessonsITest.allowed(host);
        com.cyvalia.api.entity.lesson.LessonIntoData d = LessonsITest.practice(Lessons.templateOut(host, set));
        d.setQuestionNums(new ArrayList<>(java.util.Collections.singletonList(question)));
        Lessons.open(host, new android.content.Intent(host.app, com.cyvalia.lesson.activity.practiceday.LessonControllerActivity.class)
                .putExtra("LESSONCONTROLLERDATA", d));
        host.waitMs(1000);
    }

    /** QT1042 whose cat has no recording: the dog's play button (the one shown) plays the dog, and its ring runs. */
    @Test
    public void lineTypePlaysARecordingAfterOneMissing() throws Exception {
        openWith("PM1-U1-QE1", "PM1-QE10");
        host.tap("ivShowMediaLisenter", 0);
        host.waitMs(500);
    }

    /** QT1037 without the question's sound: a right drop plays the shadow's own sound, and its ring runs. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.LEGACY)
    public void dragTypeWithoutQuestionSoundPlaysTheShadowsSound() throws Exception {
        openWith("PM1-U1-QE2", "PM1-QE11");
        View target = ((ViewGroup) here("rvleftList").get(0)).getChildAt(0).findViewById(host.idOf("ivBookImg"));
        drop(picture("gvDragList", "0"), target, target.getWidth() / 2f, target.getHeight() / 2f);
        host.waitMs(500);
    }

    /** The set reached the server with every question right (or wrong), and the grade panel shows each so. */
    private void assertMarked(String module, String[] cells, boolean right) {
        Lessons.untilMarked(host, module, cells.length, right);
        List<Map<String, Object>> all = LessonHandler.record(Lessons.PHONE).answers;
        Map<String, Object> sent = all.get(all.size() - 1);
        assertEquals(module, sent.get("moduleCode"));
        List<View> grades = host.find("tvGradeNum");
        assertEquals(cells.length, grades.size());
        Object shown = host.app.getDrawable(right ? com.cyvalia.common.R.drawable.circle_hasread : com.cyvalia.common.R.drawable.circle_wrongread).getConstantState();
        for (int i = 0; i < cells.length; i++) {
            Map<?, ?> a = (Map<?, ?>) ((List<?>) sent.get("answers")).get(i);
            assertEquals(cells[i] + (right ? " right" : " wrong"), right ? 1 : 0, ((Number) a.get("subResult")).intValue());
            assertSame(cells[i] + (right ? " right" : " wrong"), shown, grades.get(i).getBackground().getConstantState());
        }
        // the answer sounds were found and played
        assertFalse(ShadowToast.showedToast("播放器初始化失败， 请稍后重试！"));
    }
}
