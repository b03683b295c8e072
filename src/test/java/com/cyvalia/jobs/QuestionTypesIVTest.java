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
 * J28 question types IV: the T006 type whose fragment shares its class with another but draws its own cards,
 * QT1021 (QTTwentyFragment: sounds above, words below; QT1020 puts pictures below), set PM1-U1-QG1, answered as
 * the learner does, right in one pass and wrong in the other, marked at the server and on the grade panel.
 */
@RunWith(DeviceRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QuestionTypesIVTest {
    private final Host host = new Host();

    @After
    public void close() {
        host.close();
    }

    /** The view with that id on the question page shown now (the pager keeps its neighbours laid out). */
    private ViewGroup here(String id) {
        if (host.find("fragment_container").isEmpty()) return null;
        ViewPager pager = (ViewPager) host.find("fragment_container").get(0);
        for (View v : host.find(id)) {
            View page = v;
            while (page.getParent() != pager) page = (View) page.getParent();
            if (page.getLeft() / pager.getWidth() == pager.getCurrentItem()) return (ViewGroup) v;
        }
        return null;
    }

    /** QT1021: the sounds of cat and dog above, the words dog and cat below; pass 0 crosses the lines, pass 1 draws them straight. */
    @Test
    public void soundWordLinesAreMarkedRightAndWrong() throws Exception {
        for (int pass = 0; pass < 2; pass++) {
            boolean right = pass == 0;
            Lessons.login(host);
            org.robolectric.Shadows.shadowOf(host.app).grantPermissions(android.Manifest.permission.RECORD_AUDIO,
                    android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
            LessonsITest.openPractice(host, "PM1-U1-QG1");
            for (int i = 0; i < 100 && (here("llMatchRight") == null || here("llMatchRight").getChildCount() < 2); i++) host.waitMs(100);
            assertEquals("1/1", String.valueOf(((TextView) host.view("tvPageShow", 0)).getText()));
            ViewGroup sounds = here("llMatchLeft"), words = here("llMatchRight");
            assertEquals("dog", String.valueOf(((TextView) words.getChildAt(0).findViewById(host.idOf("ivContent"))).getText()));
            for (int k = 0; k < 2; k++) {
                LessonsITest.line(host, sounds.getChildAt(k).findViewById(host.idOf("ivContent")),
                        words.getChildAt(right ? 1 - k : k).findViewById(host.idOf("ivContent")));
            }
            host.shot("J28-lines-1021-" + pass);
            host.tap("ivNext", 0);
            for (int i = 0; i < 100 && host.find("tvGradeNum").isEmpty(); i++) host.waitMs(100);
            List<Map<String, Object>> all = LessonHandler.record(Lessons.PHONE).answers;
            Map<String, Object> sent = all.get(all.size() - 1);
            assertEquals("PM1-U1-QG1", sent.get("moduleCode"));
            Map<?, ?> a = (Map<?, ?>) ((List<?>) sent.get("answers")).get(0);
            assertEquals("PM1-QG9801", a.get("questionNum"));
            assertEquals(right ? 1 : 0, ((Number) a.get("subResult")).intValue());
            assertEquals(right ? 100 : 0, ((Number) sent.get("accuracy")).intValue());
            Object shown = host.app.getDrawable(right ? com.cyvalia.common.R.drawable.circle_hasread : com.cyvalia.common.R.drawable.circle_wrongread).getConstantState();
            assertSame(shown, host.view("tvGradeNum", 0).getBackground().getConstantState());
            host.close();
        }
    }
}
