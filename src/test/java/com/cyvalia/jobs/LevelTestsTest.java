package com.cyvalia.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cyvalia.host.DeviceRunner;
import com.cyvalia.host.Host;
import com.cyvalia.lesson.activity.opw.GuideLessonActivity;
import com.cyvalia.lesson.activity.opw.OpwRecordActivity;
import com.cyvalia.lesson.activity.opw.PartPageActivity;
import com.cyvalia.lesson.activity.opw.WarmupOverActivity;
import com.cyvalia.lesson.activity.pt.PtStartActivity;
import com.cyvalia.lesson.activity.wtopic.WrongListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;

/**
 * Level tests (J62-J64) for a logged-in learner who has allowed the microphone and storage (MainTestDialog asks
 * before the banner opens the test): the OPW test from /lesson/OpwRecordActivity (extra parttest_type as the
 * banner gives it), the PT placement test from /lesson/PtStartActivity, the wrong-answer book from
 * /lesson/WrongListActivity. Content: stubs/server/data/lessons_tests.json.
 */
@RunWith(DeviceRunner.class)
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

    private void after(long ms) {
        host.waitMs(ms);
        System.out.println(host.dump());
    }

    /** J62: the OPW test page; starting fetches the parts and shows the reading tip, which leads into the guide. */
    @Test
    public void opwLevelTest() throws Exception {
        Lessons.open(host, new Intent(host.app, OpwRecordActivity.class).putExtra("parttest_type", 1));
        after(500);
        host.shot("J62-opw-record");
        assertEquals(host.app.getString(com.cyvalia.lesson.R.string.opwtestpage), text("tvOpwRecName"));
        assertFalse(shown("rlopwrecreabg"));
        host.tap("tvOpwrecordBtn", 0);
        after(1000);
        assertTrue("the reading tip", shown("rlopwrecreabg"));
        host.tap("tvOpwrecReaBtn", 0);
        after(1000);
        host.shot("J62-guide");
        Lessons.assertTop(host, GuideLessonActivity.class);
        assertEquals("1/3", text("tvGuidContraLesNumber"));
        // the guide's time runs out: the warm-up count-down, then the first part of the test (the part page
        // opened with the extras of WarmupOverActivity's route) from the parts fetched at the start
        Lessons.open(host, new Intent(host.app, WarmupOverActivity.class).putExtra("parttest_type", 1));
        host.tap("tvWarmOverBtn", 0);
        after(300);
        assertTrue("the count-down", text("tvWarmOverOrder").matches("[123]"));
        after(3500);
        Lessons.open(host, new Intent(host.app, PartPageActivity.class).putExtra("parttest_type", 1));
        host.shot("J62-part-page");
        Lessons.assertTop(host, PartPageActivity.class);
        assertEquals("Part 1 字母发音", text("tvPartPageTitle"));
        assertEquals("1 / 2", text("tvPartPageOder"));
    }

    /** J63: the PT start page: start, the grade grid, the tips, the count-down into the questions. */
    @Test
    public void ptPlacementTest() throws Exception {
        Lessons.open(host, new Intent(host.app, PtStartActivity.class));
        after(1000);
        host.shot("J63-pt-start");
        host.tap("tv_start_mission", 0);
        after(500);
        assertEquals("启蒙", text("tvTimes"));
        host.tap("tv_select", 0);
        after(500);
        host.tap("tv_start_mission_tips", 0);
        after(300);
        assertTrue("the count-down", text("tvWarmOverOrder").matches("[123]"));
        after(4000);
        assertFalse("the start page hands over to the questions", host.top() instanceof PtStartActivity);
    }

    /** J64: the wrong-answer book lists the account's wrong questions; one is deleted at the server. */
    @Test
    public void wrongAnswerBook() throws Exception {
        Lessons.open(host, new Intent(host.app, WrongListActivity.class));
        after(1500);
        host.shot("J64-wrong-list");
        assertEquals(3, rows());
        assertTrue(text("tvTopicNum"), text("tvTopicNum").matches(".*(OPW-2-2|PET-R-1|PT-10a-2)"));
        host.tap("rlDelete", 0);
        after(300);
        host.tap("tvYes", 0);
        after(1000);
        assertEquals(2, rows());
        host.back();
        Lessons.open(host, new Intent(host.app, WrongListActivity.class));
        after(1500);
        assertEquals("the server no longer holds it", 2, rows());
    }
}
