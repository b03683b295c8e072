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
 * J28 question types II: the line type QT1042 of the T006 question set (set PM1-U1-QE1), answered as the learner
 * does (a finger draws each line), all right in one pass and wrong in the other, marked at the server and on the
 * grade panel. The drag types (QT1037, QT1041, QT1043, set PM1-U1-QE2) are shown on the device but not driven here:
 * the test window's drag surface is invalid once the window has been laid out again, so View.startDrag starts no drag.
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
            if (right) host.shot("J28-lines-1042");
            next();
            assertMarked("PM1-U1-QE1", new String[]{"QT1042"}, right);
            host.close();
        }
    }

    /** The set reached the server with every question right (or wrong), and the grade panel shows each so. */
    private void assertMarked(String module, String[] cells, boolean right) {
        for (int i = 0; i < 100 && host.find("tvGradeNum").isEmpty(); i++) host.waitMs(100);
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
