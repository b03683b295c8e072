package com.cyvalia.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.cyvalia.api.entity.online.QueryTemplateOut;
import com.cyvalia.host.DeviceRunner;
import com.cyvalia.host.Host;
import com.cyvalia.lesson.activity.picfragment.TeachPoint2Activity;
import com.cyvalia.server.LessonHandler;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/**
 * Lesson screens I (J24-J29): each job's first screen opened, once logged in, with the route and extras
 * OnLineIntoActivity builds for the module's template code, on content from the server stand-in.
 */
@RunWith(DeviceRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LessonsITest {
    private final Host host = new Host();

    @After
    public void close() {
        host.close();
    }

    /** J24: T001 teaching points show the module's nodes and are reported read. */
    @Test
    public void teachingPointsShowTheNodesAndReportTheModuleRead() throws Exception {
        Lessons.login(host);
        QueryTemplateOut out = Lessons.templateOut(host, "PM1-U1-TP");
        Lessons.open(host, Lessons.route(host, TeachPoint2Activity.class, out));
        Lessons.assertTop(host, TeachPoint2Activity.class);
        assertEquals("教学要点 Teaching Points", ((TextView) host.view("tvTeachPoint2Title", 0)).getText().toString());
        assertEquals(2, host.find("tvTitle").size());
        assertEquals("核心词汇 Key Words", ((TextView) host.view("tvTitle", 0)).getText().toString());
        host.shot("J24-teach-point");
        assertTrue(LessonHandler.record(Lessons.PHONE).reads.contains("PM1-U1-TP"));
    }
}
