package com.cyvalia.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.media.AudioRecord;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvalia.api.entity.book.MyBook;
import com.cyvalia.api.entity.online.QueryTemplateOut;
import com.cyvalia.host.DeviceRunner;
import com.cyvalia.host.Host;
import com.cyvalia.common.lepRequest.common.lelConsts;
import com.cyvalia.common.util.downutil.DownloadCommon;
import com.cyvalia.lesson.activity.game.*;
import com.cyvalia.server.LessonHandler;
import com.cyvalia.api.entity.game.NewFlipCardItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Games II: the speaking games score what the microphone hears through OralUtil and the speech
 * stand-in (a clear word passes, a short mumble fails) and reach their end; the tap games' right and wrong
 * answers and ends that GamesTest doesn't take. Module data: stubs/server/data/lessons_games.json (the units' sets:
 * lessons_books.json).
 */
@RunWith(DeviceRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GamesSpeakTest {
    private final Host host = new Host();

    @Before
    public void start() throws Exception {
        Lessons.login(host);
        Shadows.shadowOf(host.app).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        speechHere();
    }

    @After
    public void close() {
        ShadowAudioRecord.clearSource();
        host.close();
    }

    /** The module as the book's module list hands it to OnLineIntoActivity's route. */
    private QueryTemplateOut module(String code) throws Exception {
        return GamesTest.gameModule(host, code);
    }

    private Activity play(Class<? extends Activity> screen, String code) throws Exception {
        return open(screen, module(code));
    }

    /** Opens the game with the route's extras and lets its intro animation run out. */
    private Activity open(Class<? extends Activity> screen, QueryTemplateOut t) throws Exception {
        Activity a = Lessons.open(host, Lessons.route(host, screen, t));
        host.waitMs(3000);
        Lessons.assertTop(host, screen);
        return a;
    }

    /** The microphone hears the child: a clear 1.6 s word (clear) or a 0.1 s mumble, then silence (each recording anew). */
    private static void microphone(final boolean clear) {
        Host.hears(clear ? 25600 : 1600);
    }

    /** The speech engine and OralUtil keep the context of their first use in statics; each test has its own app. */
    private static void speechHere() throws Exception {
        for (String[] f : new String[][]{{"com.cyvalia.common.tool.oral.OralUtil", "oralUtil"}, {"com.stkouyu.SkEgnManager", "instance"}}) {
            Field field = Class.forName(f[0]).getDeclaredField(f[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    private String text(String id) {
        return String.valueOf(((TextView) host.view(id, 0)).getText());
    }

    private boolean shown(String id) {
        return !host.find(id).isEmpty();
    }

    /** Waits (bounded) until the view with that id shows. */
    private void until(String id) {
        for (int i = 0; i < 100 && !shown(id); i++) host.waitMs(100);
        assertTrue(id + " shows", shown(id));
    }

    /** The audio scores of the study records of that module that reached the server. */
    private static List<Double> scores(String code) {
        List<Double> out = new ArrayList<>();
        for (Map<String, Object> l : LessonHandler.record(Lessons.PHONE).learns) {
            if (code.equals(l.get("moduleCode"))) out.add(((Number) l.get("audioScore")).doubleValue());
        }
        return out;
    }

    /** Says the word into the record button; the score that reached the server (the screen shows it for a moment). */
    private double catchSay(boolean clear) {
        if (clear) host.say("word"); else microphone(false);
        int before = scores("M9-T017").size();
        host.tap("ivCatchButterflyRecord", 0);
        for (int i = 0; i < 100 && scores("M9-T017").size() == before; i++) host.waitMs(100);
        assertEquals("the try's score reached the server", before + 1, scores("M9-T017").size());
        host.waitMs(3500);
        // the 10 s recording limit counts each recording anew: its count stops with the result
        assertEquals("the recording count after the result", 0, ((com.cyvalia.common.view.mprogress.XCRoundProgressBar) host.top().findViewById(host.idOf("xcpCatchBfRecordingPro"))).getProgress());
        return scores("M9-T017").get(before);
    }

    /** A mumble misses the butterfly and keeps the word; a clear word catches it; the last one ends the game. */
    @Test
    public void catchButterflyScoresTheSpokenWord() throws Exception {
        play(CatchButterflyActivity.class, "M9-T017");
        int start = scores("M9-T017").size(); // the stand-in keeps the records of earlier runs in this JVM
        assertEquals("cat", text("stvCatchBfWord"));
        assertEquals("1/2", text("tvCatchButterflyNumber"));
        double miss = catchSay(false);
        assertTrue("mumble " + miss, miss < 60);
        assertEquals("a miss keeps the word", "1/2", text("tvCatchButterflyNumber"));
        double hit = catchSay(true);
        assertTrue("clear " + hit, hit >= 60);
        assertEquals("dog", text("stvCatchBfWord"));
        assertEquals("2/2", text("tvCatchButterflyNumber"));
        assertFalse(shown("llGameOnLResult"));
        catchSay(true);
        until("llGameOnLResult");
        host.shot("catch-butterfly-end");
        assertEquals("one study record a try", 3, scores("M9-T017").size() - start);
    }

    /** Records one side's turn; the score panel's verdict. */
    private String warSay(String side, boolean clear) {
        if (clear) host.say("word"); else microphone(false);
        host.tap(side, 0);
        until("rlParentWarResult");
        String verdict = text("ivParentWarExtOrTry") + " " + text("tvParentWarScore");
        host.waitMs(2500);
        // the 10 s recording limit counts each recording anew: between turns nothing is stopped or loading
        assertFalse("no recording loads between turns", shown("llRecordingLoading"));
        return verdict;
    }

    /** Parent (left) and child (right) say each word in turn; the clear side outscores the mumbling one and wins. */
    @Test
    public void parentWarScoresBothSides() throws Exception {
        play(ParentWarActivity.class, "M9-T034");
        assertEquals("cat", text("tvParentWarWord"));
        String left = warSay("rlParentWarLeftRec", true);
        assertTrue(left, left.startsWith("Great") || left.startsWith("Good job"));
        String right = warSay("rlParentWarRightRec", false);
        assertTrue(right, right.startsWith("Nice Try"));
        assertEquals("both said it: the next word", "dog", text("tvParentWarWord"));
        assertFalse(shown("llGameParentWarResult"));
        int first = Integer.parseInt(left.replaceAll("\\D", ""));
        int second = Integer.parseInt(warSay("rlParentWarLeftRec", true).replaceAll("\\D", ""));
        warSay("rlParentWarRightRec", false);
        until("llGameParentWarResult");
        assertEquals("the left side wins with its total", String.valueOf(first + second), text("tvGameParentWarAnser"));
        host.shot("parent-war-end");
    }

    /** Gets the module's zip where OnLineIntoActivity.downLoadInfo puts it (LELstudentUnit/game/), then opens the game. */
    private Activity playZip(Class<? extends Activity> screen, String code) throws Exception {
        QueryTemplateOut t = module(code);
        String zipUrl = t.getList().get(0).getZipUrl();
        String path = lelConsts.BOOKDOWNLOAD_PATH + "LELstudentUnit/game/" + t.getKeyPath()
                + zipUrl.substring(zipUrl.lastIndexOf("/"), zipUrl.lastIndexOf(".")) + "&" + t.getList().get(0).getVersion();
        final boolean[] done = new boolean[1];
        new DownloadCommon().DownLoadAndDecZip(path, zipUrl, new DownloadCommon.downloadCallback() {
            @Override public void onErrorMsg(String msg) { }
            @Override public void onProgressUpdate(int current) { }
            @Override public void onPostExecute() { done[0] = true; }
            @Override public void onPrepPreExecute() { }
            @Override public void onProgressUpdateError() { }
        });
        for (int i = 0; i < 100 && !done[0]; i++) host.waitMs(50);
        assertTrue("zip of " + code, done[0]);
        t.setDownLoadPtah(path);
        return open(screen, t);
    }

    /** The tap areas the game laid over its picture: the children of the last child of that view. */
    private ViewGroup areas(String id) {
        ViewGroup bg = (ViewGroup) host.view(id, 0);
        return (ViewGroup) bg.getChildAt(bg.getChildCount() - 1);
    }

    private void click(View v) {
        v.performClick();
        host.waitMs(300);
    }

    /** A finger's tap on the centre of a place laid over the picture with that id (the runner's touch step). */
    private void touch(String picture, View place) {
        int[] p = new int[2], a = new int[2];
        host.view(picture, 0).getLocationInWindow(p);
        place.getLocationInWindow(a);
        int x = a[0] - p[0] + place.getWidth() / 2, y = a[1] - p[1] + place.getHeight() / 2;
        System.out.println("[touch] " + picture + " " + x + " " + y);
        host.touch(picture, x, y);
        host.waitMs(300);
    }

    private void assertEnd() {
        until("llGameOnLResult");
        assertEquals("Good Job!", text("tvGameOnLResultScore"));
    }

    /** With a thing picked in the list, tapping another thing's place finds nothing; its own place finds it. */
    @Test
    public void findGameRightAndWrongPlaces() throws Exception {
        playZip(FindGameActivity.class, "M9-T036");
        ViewGroup list = (ViewGroup) host.view("rvFindGameList", 0);
        ViewGroup places = areas("rlFindGamePicBg");
        click(list.getChildAt(0));
        touch("rlFindGamePicBg", places.getChildAt(1));
        assertNull("the dog's place doesn't find the cat", places.getChildAt(1).getBackground());
        touch("rlFindGamePicBg", places.getChildAt(0));
        assertNotNull("the cat is found", places.getChildAt(0).getBackground());
        assertFalse(shown("llGameOnLResult"));
        click(list.getChildAt(1));
        touch("rlFindGamePicBg", places.getChildAt(1));
        assertEnd();
        host.shot("find-end");
    }

    /** Only the next part in order changes the picture; the last part ends the game. */
    @Test
    public void magicPartsInOrder() throws Exception {
        playZip(MagicDiscolorationActivity.class, "M9-T025");
        ImageView picture = (ImageView) host.view("ivMagicDiscImage", 0);
        ViewGroup parts = areas("rlMagicDiscImgBg");
        Drawable black = picture.getDrawable();
        touch("rlMagicDiscImgBg", parts.getChildAt(1));
        assertSame("the second part first: unchanged", black, picture.getDrawable());
        touch("rlMagicDiscImgBg", parts.getChildAt(0));
        assertNotSame("the first part colours the picture", black, picture.getDrawable());
        assertFalse(shown("llGameOnLResult"));
        touch("rlMagicDiscImgBg", parts.getChildAt(1));
        assertEnd();
        host.shot("magic-end");
    }

    /** A tap beside the differences counts nothing; each difference (either side) counts once; the last ends. */
    @Test
    public void pickDifferencesCount() throws Exception {
        playZip(PickDifferentActivity.class, "M9-T026");
        touchPicture("ivPickDifferLeft", 240, 20, 40, 40); // beside both differences
        assertEquals("2", text("tvPickDifferRemain"));
        touch("rlPickDifferLeft", areas("rlPickDifferLeft").getChildAt(0));
        assertEquals("1", text("tvPickDifferRemain"));
        touch("rlPickDifferRight", areas("rlPickDifferRight").getChildAt(0));
        assertEquals("a found one counts once", "1", text("tvPickDifferRemain"));
        touch("rlPickDifferRight", areas("rlPickDifferRight").getChildAt(1));
        assertEquals("0", text("tvPickDifferRemain"));
        assertEnd();
        host.shot("pick-end");
    }

    /**
     * A finger's tap on the picture (its ImageView, as the child sees it) at the middle of a place that the set gives
     * in the picture's own pixels (x, y, w, h): the tap area laid over the picture there takes it.
     */
    private void touchPicture(String picture, int x, int y, int w, int h) {
        ImageView v = (ImageView) host.view(picture, 0);
        Drawable d = v.getDrawable();
        android.graphics.Bitmap b = ((android.graphics.drawable.BitmapDrawable) d).getBitmap();
        float[] at = {(x + w / 2f) * d.getIntrinsicWidth() / b.getWidth(), (y + h / 2f) * d.getIntrinsicHeight() / b.getHeight()};
        v.getImageMatrix().mapPoints(at);
        at[0] += v.getPaddingLeft();
        at[1] += v.getPaddingTop();
        System.out.println("[touch] " + picture + " " + Math.round(at[0]) + " " + Math.round(at[1]));
        host.touch(picture, at[0], at[1]);
        host.waitMs(300);
    }

    /** Unit 2 (食物)'s 寻宝 Find It: each thing picked in the list and touched on the picture is found; the third ends the game. */
    @Test
    public void findItUnitSetOnThePicture() throws Exception {
        playZip(FindGameActivity.class, "PM1-U2-FIND");
        ViewGroup list = (ViewGroup) host.view("rvFindGameList", 0);
        int[][] things = {{20, 20}, {200, 30}, {110, 200}}; // apple, banana, egg: the set's places, 80 x 80 each
        for (int i = 0; i < things.length; i++) {
            assertFalse(shown("llGameOnLResult"));
            click(list.getChildAt(i));
            touchPicture("ivFindGamePicImg", things[i][0], things[i][1], 80, 80);
            assertNotNull("thing " + i + " found", areas("rlFindGamePicBg").getChildAt(i).getBackground());
        }
        assertEnd();
        host.shot("find-unit2-end");
    }

    /** Unit 1 (动物)'s magic colours: each part touched on the picture, in order, colours it; the fourth ends the game. */
    @Test
    public void magicUnitSetOnThePicture() throws Exception {
        playZip(MagicDiscolorationActivity.class, "PM1-U1-MAGIC");
        ImageView picture = (ImageView) host.view("ivMagicDiscImage", 0);
        int[][] parts = {{20, 20}, {170, 20}, {20, 170}, {170, 170}}; // the set's places, 110 x 110 each
        for (int[] part : parts) {
            assertFalse(shown("llGameOnLResult"));
            Drawable before = picture.getDrawable();
            touchPicture("ivMagicDiscImage", part[0], part[1], 110, 110);
            assertNotSame("the part colours the picture", before, picture.getDrawable());
        }
        assertEnd();
        host.shot("magic-unit1-end");
    }

    /** Unit 1 (动物)'s spot the difference: one difference touched on the left picture, the other on the right; the last ends. */
    @Test
    public void spotDifferenceUnitSetOnThePictures() throws Exception {
        playZip(PickDifferentActivity.class, "PM1-U1-DIFF");
        assertEquals("2", text("tvPickDifferRemain"));
        touchPicture("ivPickDifferLeft", 30, 30, 80, 80);
        assertEquals("1", text("tvPickDifferRemain"));
        touchPicture("ivPickDifferRight", 190, 190, 80, 80);
        assertEquals("0", text("tvPickDifferRemain"));
        assertEnd();
        host.shot("pick-unit1-end");
    }

    /** Taps a card and lets it turn (the pair's check runs on a timer: up to ~4 s more). */
    private void turn(View card) {
        card.performClick();
        host.waitMs(1000);
    }

    /** Sound cards: a sound and a card of another word turn back; a sound and its picture go; the last pair ends. */
    @Test
    public void flipAudioCardsPairSoundAndPicture() throws Exception {
        Activity game = play(GameFlipAudioActivity.class, "M9-T046");
        ViewGroup board = (ViewGroup) host.view("rlALLGameFlipItem", 0);
        // where each card lies, as the child learns by turning them
        Field dealt = GameFlipAudioActivity.class.getDeclaredField("flipItemRedomList");
        dealt.setAccessible(true);
        List<String> word = new ArrayList<>();
        for (Object card : (List<?>) dealt.get(game)) word.add(((NewFlipCardItem) card).getOptionId());
        assertEquals(6, board.getChildCount());
        int other = word.get(1).equals(word.get(0)) ? 2 : 1;
        int same = word.lastIndexOf(word.get(0));
        turn(board.getChildAt(0));
        turn(board.getChildAt(other));
        host.waitMs(5000);
        assertTrue("a wrong pair turns back", board.getChildAt(0).isShown() && board.getChildAt(other).isShown());
        turn(board.getChildAt(0));
        turn(board.getChildAt(same));
        for (int i = 0; i < 60 && board.getChildAt(same).isShown(); i++) host.waitMs(100);
        assertFalse("a right pair goes", board.getChildAt(0).isShown() || board.getChildAt(same).isShown());
        assertFalse(shown("llGameParentWarResult"));
        for (int i = 1; i < word.size(); i++) {
            int pair = word.lastIndexOf(word.get(i));
            if (i == same || pair <= i) continue;
            turn(board.getChildAt(i));
            turn(board.getChildAt(pair));
            for (int k = 0; k < 60 && board.getChildAt(pair).isShown() && !shown("llGameParentWarResult"); k++) host.waitMs(100);
        }
        until("llGameParentWarResult");
        host.shot("flip-audio-end");
    }
}
