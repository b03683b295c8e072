package com.cyvalia.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvalia.api.entity.book.MyBook;
import com.cyvalia.api.entity.online.QueryTemplateOut;
import com.cyvalia.api.entity.game.GameFlip;
import com.cyvalia.common.view.chimney.FallCubeManager;
import com.cyvalia.host.DeviceRunner;
import com.cyvalia.host.Host;
import com.cyvalia.lesson.activity.game.*;
import com.cyvalia.lesson.activity.picfragment.ChimneyActivity;
import com.cyvalia.lesson.activity.picfragment.GameSubmarineActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowView;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

/**
 * Games: a logged-in child opens a game module of a book; the game gets the module's template data as
 * BookFunOnLineAdapter fetches and fills it and starts with the extras OnLineIntoActivity's route carries. Here the
 * tap games (flip with picture cards, war, monkey, run car, submarine, chimney) get a wrong and a right answer and reach their result;
 * GamesDragTest and GamesSpeakTest play the others. Module data: stubs/server/data/lessons_games.json.
 */
@RunWith(DeviceRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GamesTest {
    private Host host;

    @Before
    public void start() throws Exception {
        host = new Host();
        Lessons.login(host);
    }

    @After
    public void close() {
        realAnimations(false);
        host.close();
    }

    /**
     * View animations as a device runs them: moved on by each frame drawn (see frames), their ends told through the
     * window's handler. (Robolectric's own runner drops an animation whose start time the app sets after setAnimation.)
     */
    static void realAnimations(boolean on) {
        ShadowView.setUseRealViewAnimations(on);
    }

    private static Bitmap screen;

    /** Lets ms pass as a device does, drawing each window every 50 ms: a view animation moves as it is drawn. */
    static void frames(Host host, long ms) {
        for (long t = 0; t < ms; t += 50) {
            host.waitMs(50);
            for (View root : Host.windows()) {
                if (root.getWidth() == 0 || root.getHeight() == 0) continue;
                Object window = ReflectionHelpers.getField(root, "mAttachInfo");
                if (window != null) ReflectionHelpers.setField(window, "mDrawingTime", SystemClock.uptimeMillis());
                if (screen == null || screen.getWidth() != root.getWidth() || screen.getHeight() != root.getHeight()) {
                    screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
                }
                root.draw(new Canvas(screen));
            }
            host.settle();
        }
    }

    /** A game module of book 1002 as the book's module list hands it to OnLineIntoActivity's route. */
    static QueryTemplateOut gameModule(Host host, String code) throws Exception {
        QueryTemplateOut t = Lessons.templateOut(host, code);
        MyBook book = new MyBook();
        book.setBookId(1002);
        book.setBookName("Phonics Monster 2");
        t.setKeyPath(book.getBookName() + "_" + code);
        t.setModuleCode(code);
        t.setStaus(-1);
        t.setBook(book);
        t.setModuleId(code);
        t.setQueryTempTitle(t.getEnName());
        return t;
    }

    private QueryTemplateOut module(String code) throws Exception {
        return GamesTest.gameModule(host, code);
    }

    /** Opens the game and lets its intro animation run out. */
    private Activity play(String shot, Class<? extends Activity> screen, QueryTemplateOut t) throws Exception {
        Activity a = Lessons.open(host, Lessons.route(host, screen, t));
        host.waitMs(3000);
        System.out.println(host.dump());
        host.shot(shot);
        Lessons.assertTop(host, screen);
        return a;
    }

    private Activity play(String shot, Class<? extends Activity> screen, String code) throws Exception {
        return play(shot, screen, module(code));
    }

    private String text(String id) {
        return String.valueOf(((TextView) host.view(id, 0)).getText());
    }

    private boolean shown(String id) {
        return !host.find(id).isEmpty();
    }

    /** The texts of the TextViews under the view with that id. */
    private String texts(String id) {
        StringBuilder sb = new StringBuilder();
        collect(host.view(id, 0), sb);
        return sb.toString().trim();
    }

    private static void collect(View v, StringBuilder sb) {
        if (!v.isShown()) return;
        if (v instanceof TextView) sb.append(((TextView) v).getText()).append(' ');
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), sb);
    }

    private void after(long ms) {
        host.waitMs(ms);
        System.out.println(host.dump());
    }

    /** Each side shows its three pictures; a right pick scores for the side that picked, a wrong one for the other side. */
    @Test
    public void pictureWar() throws Exception {
        play("war", GameWarActivity.class, "M9-T031");
        for (String side : new String[]{"rvGameWarLeft", "rvGameWarRight"}) {
            ViewGroup list = (ViewGroup) host.view(side, 0);
            assertEquals(side + ": its three pictures side by side", 3, list.getChildCount());
            assertTrue(side + ": the third within the list", list.getChildAt(2).getRight() <= list.getWidth());
        }
        assertEquals("cat", text("tvGameWarWord"));
        assertFalse(shown("llGameWarResultBg"));
        pick("rvGameWarRight", 2); // the pig: wrong, the left scores
        assertEquals("1", text("tvGameWarLeftScore"));
        after(1500);
        assertEquals("dog", text("tvGameWarWord"));
        pick("rvGameWarLeft", 1); // the dog: right
        assertEquals("2", text("tvGameWarLeftScore"));
        assertEquals("0", text("tvGameWarRightScore"));
        after(1500);
        assertTrue("the result shows", shown("llGameWarResultBg"));
    }

    /** Taps the n-th picture of a picture list. */
    private void pick(String list, int n) {
        ((ViewGroup) host.view(list, 0)).getChildAt(n).performClick();
        host.settle();
    }

    @Test
    public void runCar() throws Exception {
        Activity game = play("run-car", RunCarActivity.class, "M9-T033");
        assertEquals("cat", text("tvRunCarLeftWord"));
        assertFalse(shown("llRunCarResultBg"));
        host.tap("ivRunCarLeftTrue", 0);
        host.tap("ivRunCarRightTrue", 0);
        after(6000);
        assertTrue("the result shows", shown("llRunCarResultBg"));
        host.tap("ivRunCarBack", 0);
        assertTrue("the back arrow leaves the game", game.isFinishing());
    }

    /** With a module that has no questions yet: the screen opens without a crash and its back arrow leaves it. */
    @Test
    public void runCarWithoutQuestions() throws Exception {
        QueryTemplateOut t = module("M9-T033");
        t.setList(new java.util.ArrayList<>());
        Activity game = play("run-car-empty", RunCarActivity.class, t);
        host.tap("ivRunCarBack", 0);
        assertTrue("the back arrow leaves the game", game.isFinishing());
    }

    @Test
    public void submarine() throws Exception {
        play("submarine", GameSubmarineActivity.class, "M9-T048");
        assertEquals("1/1", text("tv_game_number"));
        assertEquals("cat apple dog", texts("rl_submarine1") + " " + texts("rl_submarine2") + " " + texts("rl_submarine3"));
        host.tap("rl_submarine2", 0);
        after(1500);
        assertFalse("a wrong pick doesn't end the round", shown("ll_game_result"));
        host.tap("rl_submarine1", 0);
        after(3000);
        assertTrue("the result shows", shown("ll_game_result"));
    }

    /** A wrong word keeps the picture, the right one moves on; after the last the result shows; quitting offers the next module. */
    @Test
    public void monkeyTree() throws Exception {
        QueryTemplateOut t = module("M9-T024");
        t.setBookType(1); // a Phonics Monster book: quitting offers the next module
        play("monkey", MonkeyTreeActivity.class, t);
        assertEquals("1/2", text("tvMonKeyTreeNumber"));
        assertEquals("cat dog pig", text("stvFirstWord") + " " + text("stvTwoWord") + " " + text("stvThreeWord"));
        host.tap("stvTwoWord", 0);
        after(2000);
        assertEquals("1/2", text("tvMonKeyTreeNumber"));
        host.tap("stvFirstWord", 0);
        after(2000);
        assertEquals("2/2", text("tvMonKeyTreeNumber"));
        assertFalse(shown("llGameOnLResult"));
        host.tap("stvThreeWord", 0);
        assertTrue("the result shows", waitFor("llGameOnLResult", 10000));
        host.shot("monkey-end");
        host.tap("tvGameOnLResultQuit", 0);
        host.waitMs(500);
        assertNotEquals("the next-module dialog's cancel and next tell apart", text("tv_left"), text("tv_right"));
    }

    private boolean waitFor(String id, long ms) {
        for (long t = 0; t < ms && !shown(id); t += 100) host.waitMs(100);
        return shown(id);
    }

    /** Taps a card and lets it turn. */
    private void turn(View card) {
        card.performClick();
        host.waitMs(1000);
    }

    /**
     * Picture cards: each word is a picture card and a word card; a picture and another word's card turn back,
     * a picture and its word are cleared (the pair's check runs on a timer: ~1.3 s); the last pair shows the result.
     */
    @Test
    public void flipPictureCards() throws Exception {
        Activity game = play("flip", GameFlipActivity.class, "M9-T019");
        assertEquals("1/1", text("tvGameFlipNumb"));
        ViewGroup board = (ViewGroup) host.view("rlALLGameFlipItem", 0);
        // the cards as dealt (the board's order), as the child learns them by turning them
        List<GameFlip> dealt = ReflectionHelpers.getField(game, "flipItemRedomList");
        assertEquals("three words: two rows of three cards", 6, board.getChildCount());
        String word = dealt.get(0).getWordId();
        int other = word.equals(dealt.get(1).getWordId()) ? 2 : 1, same = -1;
        for (int i = 1; i < 6; i++) if (word.equals(dealt.get(i).getWordId())) same = i;
        int wordCard = dealt.get(0).getWordTyple() == 2 ? 0 : same;
        turn(board.getChildAt(0));
        turn(board.getChildAt(other));
        for (int i : new int[]{0, other}) {
            if (dealt.get(i).getWordTyple() == 2) assertEquals("a word card shows its word", dealt.get(i).getWordEngName(), cardText(board, i));
        }
        host.waitMs(5000);
        assertFalse("a wrong pair turns back", dealt.get(0).isClear() || dealt.get(other).isClear());
        turn(board.getChildAt(0));
        turn(board.getChildAt(same));
        for (int i = 0; i < 60 && !dealt.get(same).isClear(); i++) host.waitMs(100);
        assertTrue("a right pair is cleared", dealt.get(0).isClear() && dealt.get(same).isClear());
        assertEquals("", cardText(board, wordCard));
        assertFalse(shown("llGameOnLResult"));
        for (int i = 1; i < 6; i++) {
            for (int j = i + 1; j < 6; j++) {
                if (dealt.get(i).isClear() || !dealt.get(i).getWordId().equals(dealt.get(j).getWordId())) continue;
                turn(board.getChildAt(i));
                turn(board.getChildAt(j));
                host.waitMs(3000); // the pair's check (1.3 s) and the cards' turn: the board takes no tap till then
            }
        }
        assertTrue("the result shows", waitFor("llGameOnLResult", 8000));
        host.shot("flip-end");
    }

    private static String cardText(ViewGroup board, int i) {
        return String.valueOf(((TextView) ((ViewGroup) board.getChildAt(i)).getChildAt(0)).getText());
    }

    /** The falling box's picture goes into the chimney of its word: a wrong chimney leaves it falling, the right one takes it; the last box ends the game. */
    @Test
    public void chimneyTakesEachBox() throws Exception {
        realAnimations(true);
        Activity game = play("chimney", ChimneyActivity.class, "M9-T049");
        assertEquals("1/1", text("tvGameChimneyNumber"));
        frames(host, 1000);
        assertEquals("cat dog pig", text("tvChimneyLeft") + " " + text("tvChimneyMid") + " " + text("tvChimneyRight"));
        // chimney k takes the box of relation id k+1 (its word's picture)
        String[] chimney = {"left", "mid", "right"}, label = {"tvChimneyLeft", "tvChimneyMid", "tvChimneyRight"};
        FallCubeManager boxes = ReflectionHelpers.getField(game, "fallCubeManager");
        for (int n = 0; n < 3; n++) {
            String box = boxes.getCurrentCurbData().getId();
            int k = Integer.parseInt(box) - 1;
            if (n == 0) {
                host.tap(label[(k + 1) % 3], 0);
                frames(host, 300);
                assertEquals("a wrong chimney leaves the box falling", box, boxes.getCurrentCurbData().getId());
                assertFalse(shown("rl_" + chimney[(k + 1) % 3] + "_item1"));
            }
            assertFalse(shown("llGameParentWarResult"));
            host.tap(label[k], 0);
            assertTrue("the box goes in its chimney", shown("rl_" + chimney[k] + "_item1"));
            frames(host, 300);
        }
        assertTrue("the result shows", shown("llGameParentWarResult"));
        host.shot("chimney-end");
        host.tap("ivBack", 0);
        assertTrue("the back arrow leaves the game", game.isFinishing());
    }
}
