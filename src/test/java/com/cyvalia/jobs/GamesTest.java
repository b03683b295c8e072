package com.cyvalia.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvalia.api.entity.book.MyBook;
import com.cyvalia.api.entity.online.QueryTemplateOut;
import com.cyvalia.common.lepRequest.common.lelConsts;
import com.cyvalia.common.util.downutil.DownloadCommon;
import com.cyvalia.host.DeviceRunner;
import com.cyvalia.host.Host;
import com.cyvalia.lesson.activity.game.*;
import com.cyvalia.lesson.activity.picfragment.ChimneyActivity;
import com.cyvalia.lesson.activity.picfragment.GameSubmarineActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Games (J42-J61 but J46, J52): a logged-in child opens a game module of a book; the game gets the module's
 * template data as BookFunOnLineAdapter fetches and fills it and starts with the extras OnLineIntoActivity's
 * route carries. Zip games (T025/T026/T036) first get their package as OnLineIntoActivity.downLoadInfo does.
 * Module data: stubs/server/data/lessons_games.json.
 */
@RunWith(DeviceRunner.class)
public class GamesTest {
    private Host host;

    @Before
    public void start() throws Exception {
        host = new Host();
        Lessons.login(host);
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

    /** Gets the module's zip into LELstudentUnit/game/<keyPath> as downLoadInfo does, then opens the game. */
    private Activity playZip(String shot, Class<? extends Activity> screen, String code) throws Exception {
        QueryTemplateOut t = module(code);
        String zipUrl = t.getList().get(0).getZipUrl();
        String filePath = lelConsts.BOOKDOWNLOAD_PATH + "LELstudentUnit/game/" + t.getKeyPath()
                + zipUrl.substring(zipUrl.lastIndexOf("/"), zipUrl.lastIndexOf(".")) + "&" + t.getList().get(0).getVersion();
        final boolean[] done = new boolean[1];
        new DownloadCommon().DownLoadAndDecZip(filePath, zipUrl, new DownloadCommon.downloadCallback() {
            @Override public void onErrorMsg(String msg) { }
            @Override public void onProgressUpdate(int current) { }
            @Override public void onPostExecute() { done[0] = true; }
            @Override public void onPrepPreExecute() { }
            @Override public void onProgressUpdateError() { }
        });
        for (int i = 0; i < 100 && !done[0]; i++) host.waitMs(50);
        assertTrue("zip of " + code, done[0]);
        t.setDownLoadPtah(filePath);
        return play(shot, screen, t);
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

    /** J42: the child hears a word and shoots one of three pictures; a miss keeps the word, a hit moves on. */
    @Test
    public void archery() throws Exception {
        play("J42-archery", ArcheryActivity.class, "M9-T023");
        assertEquals("Archery", text("tvArcheryTitle"));
        assertEquals("1/2", text("tvArcheryNumber"));
        assertFalse(shown("llGameParentWarResult"));
        host.tap("ivArcheryImgSecond", 0);
        after(2000);
        assertEquals("a miss keeps the word", "1/2", text("tvArcheryNumber"));
        host.tap("ivArcheryImgFirst", 0);
        after(5000);
        assertEquals("a hit moves on", "2/2", text("tvArcheryNumber"));
    }

    /** J43 */
    @Test
    public void catchButterfly() throws Exception {
        play("J43-catch-butterfly", CatchButterflyActivity.class, "M9-T017");
    }

    /** J44 */
    @Test
    public void expressCars() throws Exception {
        play("J44-express", ExpressGameActivity.class, "M9-T032");
        assertEquals("Animals", text("tvLeftTitle"));
        assertEquals("Fruits", text("tvRightTitle"));
    }

    /** J45 */
    @Test
    public void findGame() throws Exception {
        playZip("J45-find", FindGameActivity.class, "M9-T036");
        assertEquals("Find the Hidden Things", text("tvFindGameTitle"));
    }

    /** J47 */
    @Test
    public void cleaner() throws Exception {
        play("J47-cleaner", GameCleanerActivity.class, "M9-T047");
        assertEquals("1/1", text("tv_game_number"));
    }

    /** J48 */
    @Test
    public void flipCards() throws Exception {
        play("J48-flip", GameFlipActivity.class, "M9-T019");
        assertEquals("1/1", text("tvGameFlipNumb"));
        assertFalse("no ranking before the end", shown("rlCommonCompleteGameBg"));
        play("J48-flip-audio", GameFlipAudioActivity.class, "M9-T046");
        assertEquals("two pairs of cards", 4, host.find("tv").size());
    }

    /** J49 */
    @Test
    public void frogger() throws Exception {
        play("J49-frogger", GameFroggerActivity.class, "M9-T020");
        assertEquals("Frogger", text("tvGameFroggerTitle"));
        assertEquals("1/1", text("tvGameFroggerNumber"));
    }

    /** J50 */
    @Test
    public void racing() throws Exception {
        play("J50-racing", GameRacingActivity.class, "M9-T021");
        assertEquals("c a t", texts("llGameRacinWordQureShow"));
    }

    /** J51: a right pick scores for the side that picked, a wrong one for the other side. */
    @Test
    public void pictureWar() throws Exception {
        play("J51-war", GameWarActivity.class, "M9-T031");
        assertEquals("cat", text("tvGameWarWord"));
        assertFalse(shown("llGameWarResultBg"));
        pick("rvGameWarLeft", 0);
        assertEquals("1", text("tvGameWarLeftScore"));
        after(1500);
        assertEquals("dog", text("tvGameWarWord"));
        pick("rvGameWarLeft", 0);
        assertEquals("1", text("tvGameWarRightScore"));
        after(1500);
        assertTrue("the result shows", shown("llGameWarResultBg"));
    }

    /** Taps the n-th picture of a picture list. */
    private void pick(String list, int n) {
        ((ViewGroup) host.view(list, 0)).getChildAt(n).performClick();
        host.settle();
    }

    /** J53 */
    @Test
    public void jigsaw() throws Exception {
        play("J53-jigsaw", JigsawPuzzleActivity.class, "M9-T028");
        assertEquals("Jigsaw", text("tvJigsawPuzzleTitle"));
        assertEquals("1/1", text("tvJigsawPuzzleNumber"));
    }

    /** J54 */
    @Test
    public void magic() throws Exception {
        playZip("J54-magic", MagicDiscolorationActivity.class, "M9-T025");
    }

    /** J55: a wrong word keeps the picture, the right one moves on; after the last the result shows. */
    @Test
    public void monkeyTree() throws Exception {
        play("J55-monkey", MonkeyTreeActivity.class, "M9-T024");
        assertEquals("1/2", text("tvMonKeyTreeNumber"));
        assertFalse("no ranking before the end", shown("rlCommonCompleteGameBg"));
        assertEquals("cat dog pig", text("stvFirstWord") + " " + text("stvTwoWord") + " " + text("stvThreeWord"));
        host.tap("stvTwoWord", 0);
        after(2000);
        assertEquals("1/2", text("tvMonKeyTreeNumber"));
        host.tap("stvFirstWord", 0);
        after(2000);
        assertEquals("2/2", text("tvMonKeyTreeNumber"));
    }

    /** J56 */
    @Test
    public void parentWar() throws Exception {
        play("J56-parent-war", ParentWarActivity.class, "M9-T034");
        assertEquals("cat", text("tvParentWarWord"));
    }

    /** J57 */
    @Test
    public void pickDifferent() throws Exception {
        playZip("J57-pick", PickDifferentActivity.class, "M9-T026");
        assertEquals("2", text("tvPickDifferTotal"));
        assertEquals("2", text("tvPickDifferRemain"));
    }

    /** J58 */
    @Test
    public void rollerCoasters() throws Exception {
        play("J58-roller", RollerCoastersActivity.class, "M9-T027");
        assertEquals("1/2", text("tvRollerCoastNumber"));
    }

    /** J59 */
    @Test
    public void runCar() throws Exception {
        play("J59-run-car", RunCarActivity.class, "M9-T033");
        assertEquals("cat", text("tvRunCarLeftWord"));
        assertFalse(shown("llRunCarResultBg"));
        host.tap("ivRunCarLeftTrue", 0);
        host.tap("ivRunCarRightTrue", 0);
        after(6000);
        assertTrue("the result shows", shown("llRunCarResultBg"));
    }

    /** J60 */
    @Test
    public void submarine() throws Exception {
        play("J60-submarine", GameSubmarineActivity.class, "M9-T048");
        assertEquals("1/1", text("tv_game_number"));
        assertEquals("cat apple dog", texts("rl_submarine1") + " " + texts("rl_submarine2") + " " + texts("rl_submarine3"));
        host.tap("rl_submarine2", 0);
        after(1500);
        assertFalse("a wrong pick doesn't end the round", shown("ll_game_result"));
        host.tap("rl_submarine1", 0);
        after(3000);
        assertTrue("the result shows", shown("ll_game_result"));
    }

    /** J61 */
    @Test
    public void chimney() throws Exception {
        play("J61-chimney", ChimneyActivity.class, "M9-T049");
        assertEquals("cat dog pig", text("tvChimneyLeft") + " " + text("tvChimneyMid") + " " + text("tvChimneyRight"));
        assertEquals("1/1", text("tvGameChimneyNumber"));
    }
}
