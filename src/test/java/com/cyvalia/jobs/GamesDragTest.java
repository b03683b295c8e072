package com.cyvalia.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvalia.api.entity.book.MyBook;
import com.cyvalia.api.entity.online.QueryTemplateOut;
import com.cyvalia.common.tool.audio.AudioPlayCommon;
import com.cyvalia.host.Device;
import com.cyvalia.host.DeviceRunner;
import com.cyvalia.host.Host;
import com.cyvalia.lesson.activity.game.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/**
 * The drag games and archery played to their end: a logged-in child opens the game module (template data from
 * the stand-in, extras as OnLineIntoActivity's route gives), drops a piece in a wrong and in the right place
 * (host.drag: a finger's move, or the system's drag and drop when the touch starts one), and reaches the result.
 */
@RunWith(DeviceRunner.class)
public class GamesDragTest {
    private Host host;

    @Before
    public void start() throws Exception {
        host = new Host();
        Lessons.login(host);
    }

    @After
    public void close() {
        GamesTest.realAnimations(false);
        host.close();
    }

    private Activity play(Class<? extends Activity> screen, String code) throws Exception {
        QueryTemplateOut t = GamesTest.gameModule(host, code);
        Activity a = Lessons.open(host, Lessons.route(host, screen, t));
        host.waitMs(3000);
        Lessons.assertTop(host, screen);
        return a;
    }

    private String text(String id) {
        return String.valueOf(((TextView) host.view(id, 0)).getText());
    }

    private boolean shown(String id) {
        return !host.find(id).isEmpty();
    }

    /** Window centre of a view. */
    private static float[] centre(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        return new float[]{at[0] + v.getWidth() / 2f, at[1] + v.getHeight() / 2f};
    }

    /** Drags the view with that id onto the centre of the target view. */
    private void dragOnto(String id, View target) {
        float[] from = centre(host.view(id, 0)), to = centre(target);
        host.drag(id, to[0] - from[0], to[1] - from[1]);
    }

    /** Lets time pass (at most ms) until the view with that id shows. */
    private boolean waitFor(String id, long ms) {
        for (long t = 0; t < ms && !shown(id); t += 100) host.waitMs(100);
        return shown(id);
    }

    /**
     * Lets time pass until the state holds, for at most 20 s of the wall clock: the game's own threads (an animation
     * file read on first use, slow on a loaded machine) get real time however fast the looper's clock runs.
     */
    private boolean until(java.util.function.BooleanSupplier state) {
        for (long end = System.currentTimeMillis() + 20000; !state.getAsBoolean() && System.currentTimeMillis() < end; ) host.waitMs(100);
        return state.getAsBoolean();
    }

    private void waitText(String id, String text, long ms) {
        for (long t = 0; t < ms && !text.equals(text(id)); t += 100) host.waitMs(100);
        assertEquals(text, text(id));
    }

    /** A miss keeps the word, each hit moves on; the hit on the last word ends the round with the result. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void archeryRoundEnds() throws Exception {
        play(ArcheryActivity.class, "M9-T023");
        host.tap("ivArcheryImgSecond", 0);
        host.waitMs(1500);
        assertEquals("a miss keeps the word", "1/2", text("tvArcheryNumber"));
        host.tap("ivArcheryImgFirst", 0);
        waitText("tvArcheryNumber", "2/2", 4000);
        assertFalse(shown("llGameParentWarResult"));
        host.tap("ivArcheryImgSecond", 0);
        assertTrue("the result shows", waitFor("llGameParentWarResult", 4000));
        host.shot("archery-end");
        assertEquals("2/2", text("tvArcheryNumber"));
    }

    /** The offered piece dropped on a wrong cell stays offered, on its own cell it is placed; all nine end the round. */
    @Test
    public void jigsawPiecesToTheirPlaces() throws Exception {
        play(JigsawPuzzleActivity.class, "M9-T028");
        assertEquals(9, host.find("ivJigsawPuzzleItemImg").size());
        for (int n = 0; n < 9; n++) {
            android.graphics.Bitmap offered = bitmap(host.view("ivPuzzleChoiceImg", 0));
            int right = -1;
            for (int i = 0; i < 9; i++) if (bitmap(host.find("ivJigsawPuzzleItemImg").get(i)) == offered) right = i;
            if (n == 0) {
                dragOnto("ivPuzzleChoiceImg", host.find("ivJigsawPuzzleItemImg").get((right + 1) % 9));
                assertTrue("a wrong cell keeps the piece offered", bitmap(host.view("ivPuzzleChoiceImg", 0)) == offered);
            }
            assertFalse(shown("llGameOnLResult"));
            dragOnto("ivPuzzleChoiceImg", host.find("ivJigsawPuzzleItemImg").get(right));
            if (n < 8) assertTrue("the next piece is offered", bitmap(host.view("ivPuzzleChoiceImg", 0)) != offered);
        }
        assertTrue("the picture's word plays, then the result shows", waitFor("llGameOnLResult", 3000));
        host.shot("jigsaw-end");
    }

    private static android.graphics.Bitmap bitmap(View v) {
        android.graphics.drawable.Drawable d = ((android.widget.ImageView) v).getDrawable();
        return d instanceof android.graphics.drawable.BitmapDrawable ? ((android.graphics.drawable.BitmapDrawable) d).getBitmap() : null;
    }

    /** The texts of the words in a car's or the middle's list. */
    private String words(String list) {
        StringBuilder sb = new StringBuilder();
        android.view.ViewGroup g = (android.view.ViewGroup) host.view(list, 0);
        for (View v : host.find("tvContent")) {
            for (View p = v; p != null && p.getParent() instanceof View; p = (View) p.getParent()) {
                if (p.getParent() == g) { sb.append(((TextView) v).getText()).append(' '); break; }
            }
        }
        return sb.toString().trim();
    }

    /** A word dropped on the wrong car goes back to the middle, on its own car it is loaded; loaded, the cars drive off and the result shows. */
    @Test
    public void expressCarsSortTheWords() throws Exception {
        GamesTest.realAnimations(true);
        play(ExpressGameActivity.class, "M9-T032");
        assertTrue("the intro ends", until(() -> !shown("llGameStarCommon")));
        assertEquals("Animals Fruits", text("tvLeftTitle") + " " + text("tvRightTitle"));
        dragWord("dog", "rvRightContent");
        assertEquals("", words("rvRightContent"));
        assertTrue(words("rvMidContent"), words("rvMidContent").contains("dog"));
        dragWord("dog", "rvLeftContent");
        assertEquals("dog", words("rvLeftContent"));
        assertFalse(words("rvMidContent").contains("dog"));
        dragWord("apple", "rvRightContent");
        dragWord("cat", "rvLeftContent");
        host.shot("express-sorted");
        dragWord("pear", "rvRightContent");
        assertEquals("", words("rvMidContent"));
        assertTrue(words("rvLeftContent"), words("rvLeftContent").matches("cat dog|dog cat"));
        assertFalse(shown("llGameOnLResult"));
        // the cars drive off (a 1.5 s view animation, moved on as frames are drawn); its end shows the result
        for (long end = System.currentTimeMillis() + 20000; !shown("llGameOnLResult") && System.currentTimeMillis() < end; ) GamesTest.frames(host, 100);
        assertTrue("the cars drive off, the result shows", shown("llGameOnLResult"));
        assertFalse(shown("rlRightContent"));
        host.shot("express-end");
    }

    /**
     * The middle's word (the words are shuffled), the list scrolled to it as a child would, so that all of it shows:
     * a word half out of the list would take the finger's touch outside it.
     */
    private View content(String word) {
        androidx.recyclerview.widget.RecyclerView mid = (androidx.recyclerview.widget.RecyclerView) host.view("rvMidContent", 0);
        int at = ((com.chad.library.adapter.base.BaseQuickAdapter<?, ?>) mid.getAdapter()).getData().indexOf(word);
        assertTrue("no word " + word + " in the middle", at >= 0);
        mid.scrollToPosition(at);
        host.waitMs(100); // frames: the list is laid out where it was scrolled to
        View item = mid.getLayoutManager().findViewByPosition(at);
        assertTrue("word " + word + " shown", item != null && item.isShown());
        return item.findViewById(host.idOf("tvContent"));
    }

    /** Drags the middle word onto a car (a touch on the word starts the drag). */
    private void dragWord(String word, String car) {
        View v = content(word);
        float[] from = centre(v), to = centre(host.view(car, 0));
        host.drag("tvContent", host.find("tvContent").indexOf(v), to[0] - from[0], to[1] - from[1]);
    }

    /** The wrong picture dragged into the middle keeps the word; the right one moves on; the last ends the round. */
    @Test
    public void rollerCoastersMatchByDragging() throws Exception {
        play(RollerCoastersActivity.class, "M9-T027");
        assertEquals("1/2", text("tvRollerCoastNumber"));
        dragOnto("rlRollerCoastRight", host.view("rlRollerCoastMiddle", 0));
        host.waitMs(2000);
        assertEquals("a wrong picture keeps the word", "1/2", text("tvRollerCoastNumber"));
        dragOnto("rlRollerCoastLeft", host.view("rlRollerCoastMiddle", 0));
        waitText("tvRollerCoastNumber", "2/2", 3000);
        dragOnto("rlRollerCoastRight", host.view("rlRollerCoastMiddle", 0));
        assertTrue("the result shows", waitFor("llGameOnLResult", 3000));
        host.shot("roller-end");
    }

    /** A card dropped on the wrong cleaner comes back; each on its own cleaner is taken; all taken end the round. */
    @Test
    public void cleanerTakesEachCard() throws Exception {
        play(GameCleanerActivity.class, "M9-T047");
        for (int t = 0; t < 3000 && host.find("iv_cleaner_img").size() < 3; t += 100) host.waitMs(100);
        assertEquals(3, host.find("iv_cleaner_img").size());
        dragOnto("iv_cleaner_img", host.view("rl_cleaner2", 0));
        host.waitMs(3000);
        assertEquals("a wrong cleaner gives the card back", 3, host.find("iv_cleaner_img").size());
        for (int k = 1; k <= 3; k++) {
            assertFalse(shown("ll_game_result"));
            dragOnto("iv_cleaner_img", host.view("rl_cleaner" + k, 0));
            host.waitMs(2500);
            assertEquals(3 - k, host.find("iv_cleaner_img").size());
        }
        assertTrue("the result shows", waitFor("ll_game_result", 3000));
        host.shot("cleaner-end");
    }

    /** Window point of the centre of a view placed by its parent (moved by setX/setY, maybe turned). */
    private static float[] middle(View v) {
        int[] at = new int[2];
        ((View) v.getParent()).getLocationInWindow(at);
        return new float[]{at[0] + v.getX() + v.getWidth() / 2f, at[1] + v.getY() + v.getHeight() / 2f};
    }

    /** A finger put on the view's centre, moved in steps onto the window point (x, y), and lifted. */
    private void slide(View v, float x, float y, int steps) {
        slide(v, x, y, steps, 0);
    }

    /** The same, taking at least realMs of the wall clock (a game that tells a tap from a drag by it). */
    private void slide(View v, float x, float y, int steps, long realMs) {
        float[] from = middle(v);
        View root = v.getRootView();
        long down = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, from[0], from[1], 0));
        for (int i = 1; i <= steps; i++) {
            Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(40));
            if (realMs > 0) sleep(realMs / steps);
            float xi = from[0] + (x - from[0]) * i / steps, yi = from[1] + (y - from[1]) * i / steps;
            root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, xi, yi, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        host.settle();
    }

    /** Lets ms of the wall clock pass (measured: an interrupt left on this thread would cut a plain sleep short). */
    private static void sleep(long ms) {
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; ) {
            try { Thread.sleep(Math.max(1, end - System.currentTimeMillis())); } catch (InterruptedException e) { /* the time still has to pass */ }
        }
    }

    /** The child of the group showing that text. */
    private static TextView child(ViewGroup g, String text) {
        for (int i = 0; i < g.getChildCount(); i++) {
            View v = g.getChildAt(i);
            if (v instanceof TextView && v.getVisibility() == View.VISIBLE && text.contentEquals(((TextView) v).getText())) return (TextView) v;
        }
        throw new AssertionError("no " + text + " shown");
    }

    /** Opens frogger (landscape) and waits until its intro has ended and the words and pads are laid out. */
    private ViewGroup[] frogger() throws Exception {
        play(GameFroggerActivity.class, "M9-T020");
        ViewGroup words = (ViewGroup) host.view("llGameFroggerBottom", 0), pads = (ViewGroup) host.view("rlGameFroggerContent", 0);
        assertTrue("after the intro the words are laid out", until(() -> words.getChildCount() == 4 && !shown("llGameStarCommon")));
        host.waitMs(500); // the pads' places are read at the next frame
        assertEquals("Frogger", text("tvGameFroggerTitle"));
        assertEquals("1/1", text("tvGameFroggerNumber"));
        return new ViewGroup[]{words, pads};
    }

    /**
     * A landscape game, the phone held sideways: the words dropped on the lily pads out of the sentence's order
     * come back. (The game takes a drag under 0.5 s for a tap. Its intro and the miss are Lottie animations, whose
     * files are read on a thread of their own the first time: real time to wait, however fast the looper's clock runs.)
     */
    @Test
    @Config(qualifiers = "+land")
    public void froggerWordsInOrder() throws Exception {
        ViewGroup[] game = frogger();
        ViewGroup words = game[0];
        View first = words.getChildAt(0);
        lay(words, game[1], "see", "I", "a", "cat");
        assertTrue("out of order: the words come back", until(() -> words.getChildAt(0) != first));
        host.waitMs(500);
        for (int i = 0; i < words.getChildCount(); i++) assertEquals(0f, words.getChildAt(i).getTranslationY(), 0);
        assertFalse(shown("llGameOnLResult"));
        host.shot("frogger");
    }

    /** The words dropped on the pads in the sentence's order: the frog crosses the river over them, the result shows. */
    @Test
    @Config(qualifiers = "+land")
    public void froggerCrossesTheRiver() throws Exception {
        ViewGroup[] game = frogger();
        lay(game[0], game[1], "I", "see", "a", "cat");
        assertTrue("in order: the frog crosses, the result shows", until(() -> shown("llGameOnLResult")));
        host.shot("frogger-end");
    }

    /** Drags the words one by one onto the pads, the first word onto the first pad; each but the last stays there. */
    private void lay(ViewGroup words, ViewGroup pads, String... order) {
        for (int k = 0; k < order.length; k++) {
            View word = child(words, order[k]);
            float[] pad = centre(pads.getChildAt(k));
            slide(word, pad[0], pad[1], 8, 600);
            if (k < order.length - 1) assertEquals("the word sits on its pad", pad[0], middle(word)[0], 2);
        }
    }

    /** Drives the car onto the window point in one move (a quick finger: no letter passed on the way), then lifts. */
    private void drive(float x, float y) {
        slide(host.view("ivGameRacinCar", 0), x, y, 1);
    }

    /** Drives the car onto the centre of the word field's letter. */
    private void driveOnto(String letter) {
        ViewGroup field = (ViewGroup) host.view("rlGameRacinWord", 0);
        float[] at = middle(child(field, letter));
        drive(at[0], at[1]);
    }

    /** The alpha of each letter of the word line: 1 where it is spelled, 0.2 where not yet. */
    private String spelled() {
        ViewGroup line = (ViewGroup) host.view("llGameRacinWordQureShow", 0);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < line.getChildCount(); i++) sb.append(line.getChildAt(i).getAlpha() == 1f ? ((TextView) line.getChildAt(i)).getText() : "_");
        return sb.toString();
    }

    /** A small move of the car: the spelled word is taken. */
    private void nudge() {
        float[] car = middle(host.view("ivGameRacinCar", 0));
        drive(car[0] + 10, car[1]);
    }

    private static boolean inside(float[] p, View v) {
        return p[0] >= v.getX() && p[0] <= v.getX() + v.getWidth() && p[1] >= v.getY() && p[1] <= v.getY() + v.getHeight();
    }

    /** Landscape: the car driven over a letter out of turn leaves it; over the word's letters in order it spells the word; the last word ends the race. */
    @Test
    @Config(qualifiers = "+land")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void racingSpellsByDriving() throws Exception {
        play(GameRacingActivity.class, "M9-T021");
        assertEquals("1/2", text("tvGameRacingNumber"));
        host.tap("ivGameRacinCar", 0);
        ViewGroup field = (ViewGroup) host.view("rlGameRacinWord", 0);
        // a letter out of turn whose middle lies off the first letter
        String wrong = inside(middle(child(field, "t")), child(field, "c")) ? "a" : "t";
        driveOnto(wrong);
        assertEquals("out of turn: nothing spelled", "___", spelled());
        assertTrue(child(field, wrong).isShown());
        for (String c : new String[]{"c", "a", "t"}) driveOnto(c);
        assertEquals("cat", spelled());
        nudge();
        host.waitMs(500);
        assertEquals("2/2", text("tvGameRacingNumber"));
        for (String c : new String[]{"d", "o", "g"}) driveOnto(c);
        assertEquals("dog", spelled());
        assertFalse(shown("llGameOnLResult"));
        nudge();
        assertTrue("the result shows", waitFor("llGameOnLResult", 3000));
        host.shot("racing-end");
    }

    /** Landscape: a drive of the car once the race has ended leaves its result as it was. */
    @Test
    @Config(qualifiers = "+land")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void racingEndsOnce() throws Exception {
        play(GameRacingActivity.class, "M9-T021");
        host.tap("ivGameRacinCar", 0);
        for (String c : new String[]{"c", "a", "t"}) driveOnto(c);
        nudge();
        host.waitMs(500);
        for (String c : new String[]{"d", "o", "g"}) driveOnto(c);
        nudge();
        assertTrue("the result shows", waitFor("llGameOnLResult", 3000));
        String score = text("tvGameOnLResultScore");
        host.waitMs(2000);
        nudge();
        assertEquals(score, text("tvGameOnLResultScore"));
    }

    /** Landscape: Back pressed while the word is heard stops it with the screen. */
    @Test
    @Config(qualifiers = "+land")
    public void racingBackStopsTheWord() throws Exception {
        Activity a = play(GameRacingActivity.class, "M9-T021");
        AudioPlayCommon word = ReflectionHelpers.getField(a, "playCommon");
        host.tap("rlGameRacingLisenter", 0);
        assertTrue(word.isMediaPlaying());
        host.back();
        assertFalse("the word stops with the screen", word.isMediaPlaying());
    }

    /** Each hidden word dragged onto the sentence in order fills its blank; the last sentence ends the game. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void hideAndSeekToTheEnd() throws Exception {
        play(HideAndSeekActivity.class, "M3-T022");
        TextView sentence = (TextView) host.view("tvHideAndSeeText", 0);
        hide("have", sentence);
        hide("ball", sentence);
        String filled = sentence.getText().toString();
        assertTrue(filled, filled.contains("have") && filled.contains("ball") && !filled.contains("_"));
        assertTrue("the next sentence is offered", waitFor("ivNext", 2000));
        host.tap("ivNext", 0);
        host.waitMs(2000);
        assertFalse(shown("llGameOnLResult"));
        hide("bear", sentence);
        assertTrue("the result shows", waitFor("llGameOnLResult", 3000));
        host.shot("hide-and-seek-end");
        host.tap("tvGameOnLResultPlayAgain", 0);
        host.waitMs(1000);
        assertEquals("再来一次 measures each blank once", 7, ((List<?>) org.robolectric.util.ReflectionHelpers.getField(host.top(), "localTextList")).size());
    }

    /** Drags the tile hiding that word onto the sentence (the tile's touch starts a system drag). */
    private void hide(String word, TextView sentence) {
        sleep(250); // the tiles ignore a touch within 200 ms of the last one
        for (int i = 1; i <= 7; i++) {
            List<View> tile = host.find("tvHideAndSeeLottie" + i);
            if (tile.isEmpty() || !word.contentEquals(((TextView) tile.get(0)).getText())) continue;
            float[] from = centre(host.view("rlHideAndSeeBg" + i, 0)), to = centre(sentence);
            Device.drag(host, "rlHideAndSeeBg" + i, 0, to[0] - from[0], to[1] - from[1]);
            return;
        }
        throw new AssertionError("no tile hides " + word);
    }
}
