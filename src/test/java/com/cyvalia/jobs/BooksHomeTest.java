package com.cyvalia.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.res.Configuration;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvalia.common.kt.ExtKt;
import com.cyvalia.host.DeviceRunner;
import com.cyvalia.host.Host;
import com.cyvalia.lesson.activity.spark.SparkVideoActivity;
import com.cyvalia.xiaofan.activity.photo.PhotoAutoActivity;
import com.cyvalia.xiaofan.activity.photo.PhotoLandActivity;
import com.cyvalia.xiaofan.activity.vip.VIPProgramActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Books and home entries not covered by BooksMoreTest/MediaVipTest: the micro-theater's video screen
 * and the landscape and follow-the-device photo screens.
 */
@RunWith(DeviceRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BooksHomeTest {
    private final Host host = new Host();

    @After
    public void close() {
        host.close();
    }

    private String text(String id, int n) {
        return String.valueOf(((TextView) host.view(id, n)).getText());
    }

    /** A free micro-theater video opens the video screen on the server's file, with its name as the title. */
    @Test
    public void microTheaterVideoOpensTheVideoScreen() throws Exception {
        Books.arouterHere(host);
        Lessons.login(host);
        Lessons.open(host, new Intent(host.app, VIPProgramActivity.class).putExtra("position", 3)); // the home's 1186 tile
        for (int i = 0; i < 100 && !Books.texts(host, "tvBookName").contains("Peppa at the Park"); i++) host.waitMs(100);
        Books.tapRow(host, "tvBookName", Books.texts(host, "tvBookName").indexOf("Peppa at the Park"));
        host.waitMs(500);
        Lessons.assertTop(host, SparkVideoActivity.class);
        Intent in = host.top().getIntent();
        assertTrue(in.getStringExtra("videoUrl"), in.getStringExtra("videoUrl").endsWith("/files/theater/7101.mp4"));
        assertEquals("Peppa at the Park", in.getStringExtra("title"));
    }

    /** Each book of the VIP learn-with-me (Phonics Monster 1 and 2), textbooks' and picture books' tabs (and the picture books' Phonics Monster series) opens its book (the server has its units). */
    @Test
    public void vipProgramBooksOpenTheirBooks() throws Exception {
        Books.arouterHere(host);
        Lessons.login(host);
        for (int[] at : new int[][]{{0, 101}, {1, -1}, {2, -1}, {2, 101}}) { // the home's first series row (Phonics Monster), 1667 and 1669 tiles; series 101 as its series dialog picks it
            int tab = at[0];
            Lessons.open(host, new Intent(host.app, VIPProgramActivity.class).putExtra("position", tab).putExtra("seriesId", at[1]));
            for (int i = 0; i < 100 && ((RecyclerView) host.view("recyclerView", tab)).getChildCount() < 2; i++) host.waitMs(100);
            int rows = ((RecyclerView) host.view("recyclerView", tab)).getChildCount();
            for (int row = 1; row < rows; row++) { // after the series card
                ShadowToast.reset();
                ((RecyclerView) host.view("recyclerView", tab)).getChildAt(row).performClick();
                host.settle();
                host.waitMs(1500);
                String toast = String.valueOf(ShadowToast.getTextOfLatestToast());
                assertFalse("tab " + tab + " row " + row + ": " + toast, host.top() instanceof VIPProgramActivity || toast.contains("暂无内容"));
                host.back();
                host.waitMs(500);
            }
            host.top().finish();
            host.waitMs(300);
        }
    }

    /** Each dictionary the VIP textbooks' dictionary dialog offers lists a series of its own. */
    @Test
    public void vipTextbookDictionariesListTheirSeries() throws Exception {
        Books.arouterHere(host);
        Lessons.login(host);
        Lessons.open(host, new Intent(host.app, VIPProgramActivity.class).putExtra("position", 1)); // the home's 1667 tile
        for (int i = 0; i < 100 && ((RecyclerView) host.view("recyclerView", 1)).getChildCount() < 2; i++) host.waitMs(100);
        host.tap("llDictionary", 1);
        int offered = host.find("tv_dictionary").size(); // the dialog's: 跳过, then the dictionaries
        for (int d = 1; d < offered; d++) {
            if (d > 1) host.tap("llDictionary", 1);
            String name = Books.text(host, "tv_dictionary", d);
            host.tap("tv_dictionary", d);
            host.tap("tvConfirm", 0);
            host.waitMs(1500);
            assertEquals(name, Books.text(host, "tv_dictionary", 1));
            assertFalse(name, Books.text(host, "tv_book", 1).isEmpty()); // its series, named
            assertTrue(name, ((RecyclerView) host.view("recyclerView", 1)).getChildCount() > 1); // the series card and its books
        }
    }

    /** The photo screen follows the orientation the caller passes: landscape, and the device's own when undefined. */
    @Test
    public void photoScreensFollowTheOrientation() throws Exception {
        Books.arouterHere(host);
        String base = "http://127.0.0.1:" + com.cyvalia.host.Server.port() + "/files/homework/";
        ArrayList<String> urls = new ArrayList<>(Arrays.asList(base + "wp2_sample.png", base + "wp1_star.png"));
        ExtKt.startPhotoActivity(host.app, urls, 1, Configuration.ORIENTATION_LANDSCAPE);
        host.waitMs(500);
        Lessons.assertTop(host, PhotoLandActivity.class);
        assertEquals("2/2", text("tvNum", 0));
        host.top().finish();
        host.waitMs(300);
        ExtKt.startPhotoActivity(host.app, urls, 0, Configuration.ORIENTATION_UNDEFINED);
        host.waitMs(500);
        Lessons.assertTop(host, PhotoAutoActivity.class);
        assertEquals("1/2", text("tvNum", 0));
    }
}
