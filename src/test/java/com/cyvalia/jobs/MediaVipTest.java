package com.cyvalia.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.cyvalia.api.entity.lep.LepMainLearnClubPlusPojo;
import com.cyvalia.api.entity.share.ShareBean;
import com.cyvalia.common.activity.OnLineIntoActivity;
import com.cyvalia.common.activity.ShareActivity;
import com.cyvalia.common.lepRequest.common.lelConsts;
import com.cyvalia.common.web.WebActivity;
import com.cyvalia.host.DeviceRunner;
import com.cyvalia.host.Host;
import com.cyvalia.lesson.activity.picfragment.LepMainListeningActivity;
import com.cyvalia.lesson.activity.picfragment.LepMainVocabActivity;
import com.cyvalia.server.LessonHandler;
import com.cyvalia.user.activity.pdf.PdfListActivity;
import com.cyvalia.xiaofan.activity.photo.PhotoPortActivity;
import com.cyvalia.xiaofan.activity.vip.VIPProgramActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Media and VIP screens (J65-J69, J79-J81): each opened the way its caller opens it, after a login, on
 * content from the server stand-in.
 */
@RunWith(DeviceRunner.class)
public class MediaVipTest {
    private final Host host = new Host();

    @After
    public void close() {
        host.close();
    }

    private String text(String id, int n) {
        return String.valueOf(((TextView) host.view(id, n)).getText());
    }

    /** A home tile of the learning clubs, as HomeFragment passes it ("pojo"). */
    private Activity club(Class<? extends Activity> screen, int tagId, String name) throws Exception {
        Lessons.login(host);
        shadowOf(host.app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO,
                Manifest.permission.READ_MEDIA_AUDIO);
        LepMainLearnClubPlusPojo pojo = new LepMainLearnClubPlusPojo();
        pojo.setTagId(tagId);
        pojo.setName(name);
        Activity a = Lessons.open(host, new Intent(host.app, screen).putExtra("pojo", pojo));
        host.waitMs(1000);
        System.out.println(host.dump());
        return a;
    }

    /** J68: listening by topic lists the server's tracks of the last level. */
    @Test
    public void listeningByTopic() throws Exception {
        LessonsITest.mediaService(host);
        club(LepMainListeningActivity.class, 1187, "磨耳朵");
        Lessons.assertTop(host, LepMainListeningActivity.class);
        assertEquals("Twinkle Twinkle Little Star", text("tv_resourceName", 0));
        host.shot("J68-listening");
    }

    /** J81: the photo viewer opens at the chosen picture and counts pages as the learner swipes. */
    @Test
    public void photoViewerSwipes() throws Exception {
        String base = "http://127.0.0.1:" + com.cyvalia.host.Server.port() + "/files/homework/";
        ArrayList<String> urls = new ArrayList<>(Arrays.asList(base + "wp2_sample.png", base + "wp1_star.png"));
        Lessons.open(host, new Intent(host.app, PhotoPortActivity.class).putStringArrayListExtra("url", urls).putExtra("position", 1));
        System.out.println(host.dump());
        assertEquals("2/2", text("tvNum", 0));
        ((androidx.viewpager.widget.ViewPager) host.view("viewPager", 0)).setCurrentItem(0, false);
        host.settle();
        assertEquals("1/2", text("tvNum", 0));
        host.shot("J81-photo");
    }
}
