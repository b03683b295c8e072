package com.cyvalia.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.cyvalia.api.entity.book.MyBook;
import com.cyvalia.api.entity.online.QueryTemplateOut;
import com.cyvalia.host.DeviceRunner;
import com.cyvalia.host.Host;
import com.cyvalia.lesson.activity.game.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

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

    private void waitText(String id, String text, long ms) {
        for (long t = 0; t < ms && !text.equals(text(id)); t += 100) host.waitMs(100);
        assertEquals(text, text(id));
    }

    /** J42: a miss keeps the word, each hit moves on; the hit on the last word ends the round with the result. */
    @Test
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
        host.shot("J42-archery-end");
        assertEquals("2/2", text("tvArcheryNumber"));
    }

    /** J53: the offered piece dropped on a wrong cell stays offered, on its own cell it is placed; all nine end the round. */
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
        host.shot("J53-jigsaw-end");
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

    /** J44: a word dropped on the wrong car goes back to the middle, on its own car it is loaded, till all are loaded. */
    @Test
    public void expressCarsSortTheWords() throws Exception {
        play(ExpressGameActivity.class, "M9-T032");
        dragWord("dog", "rvRightContent");
        assertEquals("", words("rvRightContent"));
        assertTrue(words("rvMidContent"), words("rvMidContent").contains("dog"));
        dragWord("dog", "rvLeftContent");
        assertEquals("dog", words("rvLeftContent"));
        assertFalse(words("rvMidContent").contains("dog"));
        host.shot("J44-express-sorted");
    }

    /** The middle's word, the list scrolled to it as a child would. */
    private View content(String word) {
        androidx.recyclerview.widget.RecyclerView mid = (androidx.recyclerview.widget.RecyclerView) host.view("rvMidContent", 0);
        for (int k = 0; k <= mid.getAdapter().getItemCount(); k++) {
            for (View v : host.find("tvContent")) if (word.contentEquals(((TextView) v).getText())) return v;
            if (k < mid.getAdapter().getItemCount()) mid.scrollToPosition(k);
            host.settle();
        }
        throw new AssertionError("no word " + word + " shown");
    }

    /** Drags the middle word onto a car (a touch on the word starts the drag). */
    private void dragWord(String word, String car) {
        View v = content(word);
        float[] from = centre(v), to = centre(host.view(car, 0));
        host.drag("tvContent", host.find("tvContent").indexOf(v), to[0] - from[0], to[1] - from[1]);
    }

    /** J58: the wrong picture dragged into the middle keeps the word; the right one moves on; the last ends the round. */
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
        host.shot("J58-roller-end");
    }

    /** J47: a card dropped on the wrong cleaner comes back; each on its own cleaner is taken; all taken end the round. */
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
        host.shot("J47-cleaner-end");
    }
}
