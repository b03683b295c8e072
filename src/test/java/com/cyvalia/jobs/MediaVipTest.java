package com.cyvalia.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.content.ComponentName;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.media.MediaBrowserServiceCompat;

import com.cyvalia.api.entity.lep.LepMainLearnClubPlusPojo;
import com.cyvalia.api.entity.share.ShareBean;
import com.cyvalia.common.activity.OnLineIntoActivity;
import com.cyvalia.common.activity.ShareActivity;
import com.cyvalia.common.lepRequest.common.lelConsts;
import com.cyvalia.common.tool.audio.MediaPlaybackService;
import com.cyvalia.common.web.WebActivity;
import com.cyvalia.host.DeviceRunner;
import com.cyvalia.host.Host;
import com.cyvalia.lesson.activity.picfragment.LepMainListeningActivity;
import com.cyvalia.lesson.activity.picfragment.LepMainVocabActivity;
import com.cyvalia.lenapp.activity.LepMainVocabLenActivity;
import com.cyvalia.server.LessonHandler;
import com.cyvalia.user.activity.pdf.PdfListActivity;
import com.cyvalia.xiaofan.activity.photo.PhotoPortActivity;
import com.cyvalia.xiaofan.activity.vip.VIPProgramActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Media and VIP screens: each opened the way its caller opens it, after a login, on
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

    /** The index of the visible view with that id and text (the VIP tabs keep their neighbours' lists). */
    private int indexOf(String id, String text) {
        java.util.List<android.view.View> all = host.find(id);
        for (int i = 0; i < all.size(); i++) if (text.contentEquals(((TextView) all.get(i)).getText())) return i;
        throw new AssertionError("no " + id + " with \"" + text + "\" in\n" + host.dump());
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

    /** The VIP program's micro-theater tab lists the videos of the server's first level. */
    @Test
    public void vipProgramListsTheMicroTheater() throws Exception {
        Lessons.login(host);
        Lessons.open(host, new Intent(host.app, VIPProgramActivity.class).putExtra("position", 3));
        host.waitMs(1000);
        System.out.println(host.dump());
        Lessons.assertTop(host, VIPProgramActivity.class);
        indexOf("tvBookName", "Peppa at the Park");
        indexOf("tvBookName", "Hello, Mr. Sun");
        host.shot("vip-program");
    }

    /** A micro-theater level saved when the club had more levels than the server's two falls back to all levels. */
    @Test
    public void microTheaterSavedLevelPastTheListFallsBack() throws Exception {
        Lessons.login(host);
        com.cyvalia.common.util.sp.SharedPrefUtils.getInstance(host.app).putInt("VIP_select_level_microtheater_position", 3);
        Lessons.open(host, new Intent(host.app, VIPProgramActivity.class).putExtra("position", 3));
        host.waitMs(1000);
        indexOf("tvBookName", "Peppa at the Park");
    }

    /** Word cards by topic show the first word; the next word is recorded as studied at the server. */
    @Test
    public void wordCardsByTopic() throws Exception {
        club(LepMainVocabActivity.class, 1185, "单词卡");
        Lessons.assertTop(host, LepMainVocabActivity.class);
        assertTrue(host.find("word_card_eng").size() > 0);
        host.shot("word-cards");
        java.util.List<java.util.Map<String, Object>> learns = LessonHandler.record(Lessons.PHONE).learns;
        int before = learns.size();
        assertEquals("W1185", learns.get(before - 1).get("moduleCode"));
        androidx.viewpager.widget.ViewPager pager = (androidx.viewpager.widget.ViewPager) host.view("viewPager", 0);
        pager.setCurrentItem(pager.getCurrentItem() + 1); // the learner swipes to the next word
        Lessons.until(host, () -> learns.size() > before);
        assertEquals(before + 1, LessonHandler.record(Lessons.PHONE).learns.size());
    }

    /** Pad: a finger on the word card's red record button starts a take (the ring over it shows only while it records): the word said is scored. */
    @Test
    @Config(qualifiers = DeviceRunner.TABLET)
    public void padWordCardRecordButtonTakesTheWord() throws Exception {
        club(LepMainVocabLenActivity.class, 1185, "单词卡");
        host.say("cat");
        host.touch("ic_word_record", 50, 50);
        Lessons.until(host, () -> !host.find("tvScore").isEmpty() && !text("tvScore", 0).isEmpty());
        assertTrue(host.dump(), text("tvScore", 0).matches("[1-9][0-9]*"));
    }

    /**
     * Listening by topic lists the server's tracks of the last level; the playback service plays the first for
     * the length of the server's file (94 s), the server hears of it, and the learner's speed choice reaches the service.
     */
    @Test
    public void listeningByTopic() throws Exception {
        MediaPlaybackService service = Robolectric.buildService(MediaPlaybackService.class).create().get();
        shadowOf(host.app).setComponentNameAndServiceForBindService(new ComponentName(host.app, MediaPlaybackService.class),
                service.onBind(new Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE)));
        int before = LessonHandler.record(Lessons.PHONE).learns.size();
        club(LepMainListeningActivity.class, 1187, "磨耳朵");
        Lessons.assertTop(host, LepMainListeningActivity.class);
        assertEquals("Twinkle Twinkle Little Star", text("tv_resourceName", 0));
        SeekBar bar = (SeekBar) host.view("seekBar", 0);
        for (int i = 0; i < 200 && bar.getProgress() == 0; i++) host.waitMs(100);
        assertEquals(94000, bar.getMax());
        assertTrue("the track's progress moves", bar.getProgress() > 0);
        assertEquals(com.cyvalia.common.R.drawable.ic_playing_trans,
                shadowOf(((ImageView) host.view("iv_play", 0)).getDrawable()).getCreatedFromResId());
        java.util.List<java.util.Map<String, Object>> learns = LessonHandler.record(Lessons.PHONE).learns;
        Lessons.until(host, () -> learns.size() > before);
        assertTrue(learns.size() > before);
        assertEquals("L1187", learns.get(learns.size() - 1).get("moduleCode"));
        host.tap("tv_multiple", 0);
        host.tap("tvTimes", 4); // 1.5
        assertEquals("1.5", text("tv_multiple", 0));
        assertEquals(1.5f, (float) ReflectionHelpers.getField(service, "playSpeed"), 0f);
        host.shot("listening");
    }

    /** A word-card result is shared as an image card; without WeChat the learner is told so. */
    @Test
    public void shareCardShowsTheWord() throws Exception {
        Lessons.login(host);
        ShareBean bean = new ShareBean("Phonics Monster 1", "files/word/cat.png", null, "https://example.invalid/s/1", "92",
                0, 0, 0, "cat", null);
        Lessons.open(host, new Intent(host.app, ShareActivity.class).putExtra("type", 5).putExtra("bean", bean));
        host.waitMs(800);
        System.out.println(host.dump());
        assertEquals("小凡", text("tvName", 0));
        assertEquals("cat", text("tvWord", 0));
        assertEquals("92", text("tvScore", 0));
        host.shot("word-card-share");
        assertEquals("您的设备未安装微信客户端", ShadowToast.getTextOfLatestToast());
    }

    /** WeChat's answer to a share that went through is no login answer: its entry screen just closes. */
    @Test
    public void wechatShareAnswerClosesItsEntryScreen() throws Exception {
        com.cyvalia.xiaofan.wxapi.WXEntryActivity entry =
                Robolectric.buildActivity(com.cyvalia.xiaofan.wxapi.WXEntryActivity.class).create().get();
        com.tencent.mm.opensdk.modelmsg.SendMessageToWX.Resp resp = new com.tencent.mm.opensdk.modelmsg.SendMessageToWX.Resp();
        resp.errCode = com.tencent.mm.opensdk.modelbase.BaseResp.ErrCode.ERR_OK;
        entry.onResp(resp);
        assertTrue(entry.isFinishing());
    }

    /** The photo viewer opens at the chosen picture and counts pages as the learner swipes. */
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
        host.shot("photo");
    }

    /** A teacher's picture on a homework page (Phonics Monster 1, unit 2) opens full-screen; a tap on it closes it. */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // the pictures drawn, as a finger sees them
    public void homeworkPictureOpensFullScreen() throws Exception {
        Books.open(host, 1001);
        ((androidx.recyclerview.widget.RecyclerView) host.view("rvPHMonsterList", 0)).scrollToPosition(1); // the learner swipes to unit 2
        host.waitMs(100);
        host.tap("rlPHMonsterItemImg", 1);
        host.waitMs(800);
        host.tap("rlPhmChildItemBg", 1);
        host.waitMs(1000);
        Lessons.assertTop(host, com.cyvalia.book.activity.od.WorkPunchActivity.class);
        host.drag("recyclerView", 0, -1400); // the learner swipes down to the teacher's pictures
        for (int i = 0; i < 50 && ((android.widget.ImageView) ((android.view.ViewGroup) host.view("view_reply", 1)).getChildAt(0)).getDrawable() == null; i++) host.waitMs(100);
        host.tap("view_reply", 1);
        Lessons.assertTop(host, PhotoPortActivity.class);
        String url = host.top().getIntent().getStringArrayListExtra("url").get(0);
        assertTrue(url, url.endsWith("/files/homework/wp3_cake.png"));
        for (int i = 0; i < 50 && ((android.widget.ImageView) host.view("photoview", 0)).getDrawable() == null; i++) host.waitMs(100); // the picture loaded
        host.shot("homework-picture");
        host.tap("photoview", 0);
        host.waitMs(500); // a single tap, not the first of a double tap
        Lessons.assertTop(host, com.cyvalia.book.activity.od.WorkPunchActivity.class);
    }

    /**
     * Picture-book audio: the club's first level and its first book load and the first track plays, the next button plays the next;
     * choosing another level loads that level's book (frames paused: the wave view redraws without end).
     */
    @Test
    public void pictureBookAudioByCategory() throws Exception {
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        club(com.cyvalia.lesson.activity.picfragment.LepMainListeningBookActivity.class, 1666, "听绘本");
        host.waitMs(1000);
        System.out.println(host.dump());
        assertEquals("一级", text("tv_text", 0));
        assertEquals("Story 1 My Family", text("tv_resourceName", 0));
        assertEquals("Story 2 At School", text("tv_resourceName", 1));
        for (int i = 0; i < 100 && text("tvEarTrain3Total", 0).isEmpty(); i++) host.waitMs(100); // the player's progress timer
        assertEquals("01:23", text("tvEarTrain3Total", 0)); // the track plays for the length of the server's file
        host.tap("word_next", 0);                     // the next story plays, for its own file's length
        for (int i = 0; i < 100 && !"01:42".equals(text("tvEarTrain3Total", 0)); i++) host.waitMs(100);
        assertEquals("01:42", text("tvEarTrain3Total", 0));
        host.tap("llLevel", 0);
        host.waitMs(100);
        host.tap("v_topic", indexOf("tv_name", "二级"));
        host.waitMs(100);
        host.tap("v_confirm", 0);
        host.waitMs(1000);
        System.out.println(host.dump());
        assertEquals("二级", text("tv_text", 0));
        assertEquals("Story 1 A Rainy Day", text("tv_resourceName", 0));
        host.shot("book-audio");
    }
}
