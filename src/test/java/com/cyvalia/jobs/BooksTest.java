package com.cyvalia.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.cyvalia.book.activity.*;
import com.cyvalia.host.DeviceRunner;
import com.cyvalia.host.Host;
import com.cyvalia.lesson.activity.opw.Opw2Activity;
import com.cyvalia.lesson.activity.picfragment.TeachPoint2Activity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/**
 * Book jobs: each book opened as the book rack opens it (GetBookCommon by the book's apiUrl), once
 * logged in, on the stand-in's books; the units, lessons and modules it shows, and a module opened.
 */
@RunWith(DeviceRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BooksTest {
    private final Host host = new Host();

    @After
    public void close() {
        host.close();
    }

    /** A textbook with units (apiUrl 0) shows its units and modules; a word-card module opens its lesson. */
    @Test
    public void textbookShowsUnitsAndOpensAModule() throws Exception {
        Books.open(host, 1005);
        Lessons.assertTop(host, BookFunNewActivity.class);
        assertEquals("英语 一年级上册", Books.text(host, "tvNewBookFunName", 0));
        assertEquals("Unit 1", Books.text(host, "tvNewBookFunItemUnit", 0));
        assertEquals("Word Cards", Books.text(host, "tvNewBFChildItemTips", 0));
        host.shot("textbook");
        Books.tapRow(host, "tvNewBFChildItemTips", 0);
        Books.assertAsked(host, "/lesson/TeacherWord3Activity", com.cyvalia.lesson.activity.picfragment.TeacherWord3Activity.class);
    }

    /**
     * A book without units (haveUnit -1) shows its modules; its click-read module's package is downloaded once the
     * user agrees, then the module opens its point-reading; a graded book (apiUrl 9) shows its unit types.
     */
    @Test
    public void moduleAndLevelBooksShowTheirModules() throws Exception {
        Books.open(host, 1101);
        Lessons.assertTop(host, BookFunModuleActivity.class);
        assertEquals("英语口语启蒙", Books.text(host, "tvBookName", 0));
        assertTrue(Books.text(host, "tvDate", 0), Books.text(host, "tvDate", 0).contains("2099-12-31"));
        Books.tapRow(host, "ivClickRead", 0);
        assertEquals(host.app.getString(com.cyvalia.common.R.string.msg_confirm_to_download), Books.text(host, "tvSubmitResultDalog", 0));
        host.tap("tvYes", 0);
        for (int i = 0; i < 100 && !host.find("download_arrow").isEmpty(); i++) host.waitMs(100);
        assertTrue("downloaded: the item's download arrow is gone", host.find("download_arrow").isEmpty());
        host.shot("module-book");
        Books.tapRow(host, "ivClickRead", 0);
        Lessons.assertTop(host, com.cyvalia.lesson.activity.picfragment.ReadDeilFunActivity.class);
        assertEquals("T013", ((com.cyvalia.api.entity.book.ReadDetailData) host.top().getIntent().getSerializableExtra("ReadDetailData")).getTemplateCode());
        assertEquals(1, host.find("ivImageRead").size());
        host.close();
        Books.open(host, 1107);
        Lessons.assertTop(host, BookFunLevelActivity.class);
        assertEquals("基础", Books.text(host, "tvBookFunLevType", 0));
        assertEquals("My Family", Books.text(host, "tvBFLevItemTitle", 0));
        assertEquals("Family Song", Books.text(host, "tvBFLevChildItemTips", 0));
        host.shot("level-book");
        // the 基础/拓展 picker, as the child taps it: the other type's modules
        assertTrue("the picker is shut", host.find("tvBFLevChoiceName").isEmpty());
        Books.touchSeen(host, "tvBookFunLevType", 0);
        assertEquals(java.util.Arrays.asList("基础", "拓展"), Books.texts(host, "tvBFLevChoiceName"));
        Books.touchSeen(host, "tvBFLevChoiceName", 1);
        assertEquals("拓展", Books.text(host, "tvBookFunLevType", 0));
        assertEquals("More Stories", Books.text(host, "tvBFLevItemTitle", 0));
        assertEquals("绘本跟读", Books.text(host, "tvBFLevChildItemTips", 0)); // the extra type names its modules in Chinese
        assertTrue("the picker is shut", host.find("tvBFLevChoiceName").isEmpty());
    }

    /** The book without units' Story Time (T014), downloaded, opens from its row: each page shows (draws) its lyric as its voice plays, and the page turns when the voice ends. */
    @Test
    public void storyTimeTurnsItsPagesAsTheVoicesEnd() throws Exception {
        Books.open(host, 1101);
        host.scroll("moduleRecyclerview", 4);
        Books.tapRow(host, "ivPictureBook", 0);
        host.tap("tvYes", 0);
        for (int i = 0; i < 100 && !host.find("pic_download_arrow").isEmpty(); i++) host.waitMs(100);
        Books.tapRow(host, "ivPictureBook", 0);
        Lessons.assertTop(host, PicDetailActivity.class);
        com.cyvalia.common.view.lrc.LrcView lyric = (com.cyvalia.common.view.lrc.LrcView) host.view("lrcView", 0);
        assertEquals("It is a sunny day.", lyric.getText());
        host.waitMs(1200); // page 1's voice (1 s) ended, the page turned (0.6 s), page 2's voice playing
        java.util.List<String> played = com.cyvalia.host.ShadowIdleMediaPlayer.played;
        assertTrue(played.toString(), played.size() == 2 && played.get(0).endsWith("/pic1.mp3") && played.get(1).endsWith("/pic2.mp3"));
        assertEquals("Let's go to the park!", lyric.getText());
        android.graphics.Bitmap drawn = android.graphics.Bitmap.createBitmap(lyric.getWidth(), lyric.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        lyric.draw(new android.graphics.Canvas(drawn));
        int[] px = new int[drawn.getWidth() * drawn.getHeight()];
        drawn.getPixels(px, 0, drawn.getWidth(), 0, 0, drawn.getWidth(), drawn.getHeight());
        assertTrue("the lyric's words are drawn", java.util.Arrays.stream(px).anyMatch(p -> p >>> 24 != 0));
        host.shot("story-time");
    }

    /** An online textbook (apiUrl 1) lists its units; the server notes it as the book read last. */
    @Test
    public void onlineTextbookListsUnits() throws Exception {
        Books.open(host, 1102);
        Lessons.assertTop(host, BookFunOnLineActivity.class);
        assertEquals("英语 二年级上册", Books.text(host, "tvbFLName", 0));
        assertEquals("Unit 1 Animals", Books.text(host, "tvbfolitemUnit", 0));
        assertEquals("教学要点", Books.text(host, "tvBFOLChildItemName", 0));
        assertEquals(Long.valueOf(1102), com.cyvalia.server.StandInServer.latestRead(Lessons.PHONE));
    }

    /** On the tablet: the online textbook's, the graded book's, the v2 multi-cover book's and one story a day's rows (and today's cell of its calendar) are on the screen, a finger on one opens its lesson. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = DeviceRunner.TABLET)
    public void bookRowsShowOnTheTablet() throws Exception {
        Books.open(host, 1102);
        Books.touchSeen(host, "tvBFOLChildItemName", 0);
        Lessons.assertTop(host, TeachPoint2Activity.class);
        host.close();
        LessonsITest.mediaService(host);
        Books.open(host, 1107);
        host.shot("level-book-tablet");
        Books.touchSeen(host, "tvBFLevChildItemTips", 0);
        Books.assertAsked(host, "/lesson/EarTrain3Activity", com.cyvalia.lesson.activity.picfragment.EarTrain3Activity.class);
        host.close();
        Books.open(host, 1112);
        for (int i = 0; i < 100 && host.find("tvName").isEmpty(); i++) host.waitMs(100);
        host.shot("v2-modules-tablet");
        Books.touchSeen(host, "tvName", 0);
        Books.assertAsked(host, "/lesson/TeacherWord3Activity", com.cyvalia.lesson.activity.picfragment.TeacherWord3Activity.class);
        host.close();
        LessonsITest.mediaService(host);
        Books.open(host, 1007);                        // today's cell in the calendar, the day's items below it
        String today = String.valueOf(java.util.Calendar.getInstance().get(java.util.Calendar.DAY_OF_MONTH));
        int at = Books.texts(host, "tvDay").indexOf(today);
        assertTrue("today's cell (" + today + ") is not laid out", at >= 0);
        android.view.View cell = host.view("tvDay", at);
        android.graphics.Rect seen = new android.graphics.Rect();
        boolean whole = cell.getGlobalVisibleRect(seen) && seen.height() == cell.getHeight();
        assertTrue("today's cell is not whole on the screen: " + seen, whole);
        Books.touchSeen(host, "tvName", 0);
        Books.assertAsked(host, "/lesson/EarTrain3Activity", com.cyvalia.lesson.activity.picfragment.EarTrain3Activity.class);
    }

    /** Phonics Monster shows its level map; a level opens its modules; a swipe brings on the last level, which a finger opens. */
    @Test
    public void phonicsMonsterOpensALevel() throws Exception {
        Books.open(host, 1001);
        Lessons.assertTop(host, PhonicsMonsterActivity.class);
        assertEquals("动物", Books.text(host, "tvPHMonsterItemName", 0));
        host.tap("rlPHMonsterItemImg", 0);
        host.waitMs(800);
        // the level's seven modules reach its module list
        assertEquals(7, ((androidx.recyclerview.widget.RecyclerView) host.view("rvPhmChildList", 0)).getAdapter().getItemCount());
        host.shot("phonics-monster");
        host.touch("rlPhmChildBg", 10, 600); // beside the module list: the panel closes
        // the map (and its background, wider than the screen) moves under a finger's swipe: the last level shows and opens
        assertTrue(host.view("ivPHMonsterBg", 0).getWidth() > host.view("PHMonsterSvBg", 0).getWidth());
        host.drag("rvPHMonsterList", -600, 0);
        assertTrue(host.view("PHMonsterContent", 0).getScrollX() > 0);
        host.tap("rlPHMonsterItemImg", 6);
        host.waitMs(800);
        assertEquals("练习", Books.text(host, "tvPHMonsterItemName", 6));
        assertEquals(20, ((androidx.recyclerview.widget.RecyclerView) host.view("rvPhmChildList", 0)).getAdapter().getItemCount());
    }

    /** Disney English shows its units; a unit opens its modules. */
    @Test
    public void disneyOpensAUnit() throws Exception {
        Books.open(host, 1106);
        Lessons.assertTop(host, DisneyActivity.class);
        assertEquals("迪士尼英语 第一级", Books.text(host, "tvDisneyName", 0));
        host.tap("ivDisneyItemImg", 0);
        host.waitMs(800);
        // the unit's two modules reach its module list
        assertEquals(2, ((androidx.recyclerview.widget.RecyclerView) host.view("rvDisneyChildList", 0)).getAdapter().getItemCount());
    }

    /**
     * Greenman lists lessons and their parts; a lesson's resource base lists its modules, one opens its lesson.
     * New Thinking lists lessons and parts; a part's unit page downloads its click-read package and opens it.
     */
    @Test
    public void greenmanAndNewThinkingOpenTheirLessons() throws Exception {
        LessonsITest.mediaService(host);
        Books.open(host, 1103);
        Lessons.assertTop(host, GreenmanBookActivity.class);
        for (int i = 0; i < 100 && host.find("tvOLChildItemName").isEmpty(); i++) host.waitMs(100); // the lessons come from the server
        assertEquals("第一课 你好", Books.text(host, "tvOLItemLessonName", 0));
        assertEquals("听和说", Books.text(host, "tvOLChildItemName", 0));
        host.tap("rlOLItemWeekResourcr", 0);
        host.waitMs(800);
        Lessons.assertTop(host, ResourceBaseActivity.class);
        for (int i = 0; i < 100 && host.find("tvNewBFChildItemTips").isEmpty(); i++) host.waitMs(100);
        assertEquals("Hello Song", Books.text(host, "tvNewBFChildItemTips", 0)); // names in the device's language
        host.tap("ivNewBFChildItemReadCheck", 0);
        host.waitMs(800);
        Lessons.assertTop(host, com.cyvalia.lesson.activity.picfragment.EarTrain3Activity.class);
        host.close();
        Books.open(host, 1103);
        for (int i = 0; i < 100 && host.find("tvOLChildItemName").isEmpty(); i++) host.waitMs(100);
        Books.tapRow(host, "tvOLChildItemName", 0); // a lesson's part: its unit page
        Lessons.assertTop(host, QueryUnitDataActivity.class);
        for (int i = 0; i < 100 && host.find("tvQueryUnitDataItemName").isEmpty(); i++) host.waitMs(100);
        assertEquals("Word Cards", Books.text(host, "tvQueryUnitDataItemName", 0));
        host.close();
        Books.open(host, 1108);
        Lessons.assertTop(host, NewThinkingActivity.class);
        assertEquals("New Thinking 1A", Books.text(host, "tvNewThinkName", 0));
        assertEquals("Lesson 1 My Day", Books.text(host, "tvNewThinkItTitle", 0)); // names in the device's language
        assertEquals("Vocabulary", Books.text(host, "ivNewThinkItemCnName", 0));
        ((androidx.recyclerview.widget.RecyclerView) host.view("rvNewThinkItList", 0)).scrollToPosition(1); // the lesson's second part
        host.waitMs(300);
        assertEquals("Text", Books.text(host, "ivNewThinkItemCnName", 0));
        host.tap("llNewThinkItemBg", 0);
        host.waitMs(800);
        Lessons.assertTop(host, QueryUnitDataActivity.class);
        assertEquals("Read Along", Books.text(host, "tvQueryUnitDataItemName", 0));
        Books.tapRow(host, "tvQueryUnitDataItemName", 0);
        host.tap("tvYes", 0);
        for (int i = 0; i < 100 && !(host.top() instanceof com.cyvalia.lesson.activity.picfragment.ReadDeilFunActivity); i++) host.waitMs(100);
        Lessons.assertTop(host, com.cyvalia.lesson.activity.picfragment.ReadDeilFunActivity.class);
        assertEquals("NT1A-L1-B-READ", ((com.cyvalia.api.entity.online.QueryTemplateOut) host.top().getIntent().getSerializableExtra("moduleCode")).getModuleCode());
    }

    /** A picture-book course lists its books; a book shows its lessons' dialog, closed by its close mark; a lesson's package, downloaded once agreed, opens it. */
    @Test
    public void picBookListsBooks() throws Exception {
        Books.open(host, 1003);
        Lessons.assertTop(host, PicBookActivity.class);
        assertEquals("小凡绘本 第一级", Books.text(host, "tvPicBookName", 0));
        for (int i = 0; i < 50 && host.find("ivPicBookItem").size() < 2; i++) host.waitMs(100);
        assertTrue(host.find("ivPicBookDlogClose").isEmpty()); // no lessons' dialog before a book is tapped
        Books.touchSeen(host, "ivPicBookItem", 1); // the second book beside the first, where the child sees it: locked, refused
        assertEquals(host.app.getString(com.cyvalia.common.R.string.book_none_lock), Books.text(host, "tvSubmitResultDalog", 0));
        host.tap("tvCancle", 0);
        Books.tapRow(host, "ivPicBookItem", 0);
        assertEquals("Read the Book", Books.text(host, "stvPicBookChildName", 0));
        host.tap("ivPicBookDlogClose", 0); // the dialog closes with its lessons
        assertTrue(host.find("stvPicBookChildName").isEmpty());
        Books.tapRow(host, "ivPicBookItem", 0);
        Books.tapRow(host, "stvPicBookChildName", 1);
        // its lesson comes as a package: the user is asked before it is downloaded
        assertEquals(host.app.getString(com.cyvalia.common.R.string.msg_confirm_to_download), Books.text(host, "tvSubmitResultDalog", 0));
        host.tap("tvYes", 0);
        for (int i = 0; i < 100 && !(host.top() instanceof com.cyvalia.lesson.activity.picfragment.ChosePicActivity); i++) host.waitMs(100);
        Lessons.assertTop(host, com.cyvalia.lesson.activity.picfragment.ChosePicActivity.class);
        assertEquals("RD1-L1-PIC", ((com.cyvalia.api.entity.online.QueryTemplateOut) host.top().getIntent().getSerializableExtra("moduleCode")).getModuleCode());
    }

    /** A multi-cover book shows its covers; a locked cover is refused, an open one opens its ear training; v2 lists a cover's modules. */
    @Test
    public void multiCoverBookOpensACover() throws Exception {
        Books.open(host, 1109);
        Lessons.assertTop(host, MultiCoverBookActivity.class);
        assertEquals("小凡多封面绘本", Books.text(host, "tvTitle", 0));
        androidx.recyclerview.widget.RecyclerView covers = (androidx.recyclerview.widget.RecyclerView) host.view("rvBook", 0);
        com.chad.library.adapter.base.BaseQuickAdapter<?, ?> coverList = (com.chad.library.adapter.base.BaseQuickAdapter<?, ?>) covers.getAdapter();
        for (int i = 0; i < 200 && coverList.getData().size() < 2; i++) host.waitMs(100); // the covers come from the server
        assertEquals(2, coverList.getData().size());
        host.waitMs(300);
        assertTrue("the covers side by side, each as wide as its picture", covers.getChildCount() >= 2);
        host.scroll("rvBook", 1);
        host.tap("ivLock", 0); // the locked cover's lock mark
        assertEquals(host.app.getString(com.cyvalia.common.R.string.book_none_lock), Books.text(host, "tvSubmitResultDalog", 0));
        host.tap("tvCancle", 0);
        LessonsITest.mediaService(host);
        host.scroll("rvBook", 0);
        host.tap("ivBookItem", 0);
        host.waitMs(800);
        Books.assertAsked(host, "/lesson/EarTrain4Activity", com.cyvalia.lesson.activity.picfragment.EarTrain4Activity.class);
        host.close();
        // a unit chosen when the book had more rows: the stored place falls back to the first unit
        com.cyvalia.common.util.sp.SharedPrefUtils.getInstance(host.app).putString("23_1112", "3_2");
        Books.open(host, 1112);
        Lessons.assertTop(host, MultiCoverBook2Activity.class);
        for (int i = 0; i < 100 && host.find("tvName").isEmpty(); i++) host.waitMs(100);
        assertEquals("认单词", Books.text(host, "tvName", 0));
        host.shot("v2-modules");
        Books.touchSeen(host, "tvName", 0);
        Books.assertAsked(host, "/lesson/TeacherWord3Activity", com.cyvalia.lesson.activity.picfragment.TeacherWord3Activity.class);
    }

    /** 1000 words lists its lessons and their parts; a part opens its unit page, whose song opens its lesson. */
    @Test
    public void thousandWordsListsLessons() throws Exception {
        LessonsITest.mediaService(host);
        Books.open(host, 1110);
        Lessons.assertTop(host, OneThousandWordsActivity.class);
        assertEquals("家庭", Books.text(host, "tvUnit", 0));
        assertEquals("家人", Books.text(host, "tvName", 0));
        Books.tapRow(host, "tvName", 0);
        Lessons.assertTop(host, QueryUnitDataActivity.class);
        // the unit's second module, one screen to the right
        ((androidx.recyclerview.widget.RecyclerView) host.view("rvWordfun", 0)).scrollToPosition(1);
        host.waitMs(300);
        assertEquals("Family Song", Books.text(host, "tvQueryUnitDataItemName", 0));
        Books.tapRow(host, "tvQueryUnitDataItemName", 0);
        Lessons.assertTop(host, com.cyvalia.lesson.activity.picfragment.EarTrain3Activity.class);
        assertEquals("TW1-L1-A-SONG", ((com.cyvalia.api.entity.online.QueryTemplateOut) host.top().getIntent().getSerializableExtra("moduleCode")).getModuleCode());
    }

    /** OPW v2 (apiUrl 19) lists its lessons; OPW (apiUrl 5) shows its book home. */
    @Test
    public void opwBooksOpen() throws Exception {
        Books.open(host, 1111);
        Lessons.assertTop(host, Opw2Activity.class);
        assertEquals("短元音 a", Books.text(host, "tvUnit", 0));
        assertEquals("学单词", Books.text(host, "tvName", 0));
        host.close();
        Books.open(host, 1105);
        Lessons.assertTop(host, com.cyvalia.lesson.activity.opw.OpwActivity.class);
        assertEquals("Oxford Phonics World 1", Books.text(host, "tvOpwBookName", 0));
        Books.tapRow(host, "ivOpwItemUnit", 0);
        Books.assertAsked(host, "/lesson/OpwChildActivity", com.cyvalia.lesson.activity.opw.OpwChildActivity.class);
    }

    /** The Spark course lists its units; a unit opens its detail panel. */
    @Test
    public void sparkListsItsParts() throws Exception {
        org.robolectric.Shadows.shadowOf(host.app).grantPermissions(android.Manifest.permission.RECORD_AUDIO,
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Books.open(host, 1104);
        Lessons.assertTop(host, com.cyvalia.lesson.activity.spark.SparkEnterActivity.class);
        assertEquals("Spark 1", Books.text(host, "tv_title", 0));
        assertTrue(Books.texts(host, "tv_cnName").contains("第一单元 学校"));
        host.tap("v_parent", 0);
        host.waitMs(800);
        // the unit's card moves to the detail panel, and its parts are asked for
        assertEquals("第一单元 学校", Books.text(host, "tv_cnName", 0));
        assertEquals(host.app.getString(com.cyvalia.common.R.string.spark_enter_text3), Books.text(host, "tv_detail_hint", 0));
    }

    /** One story a day shows the month's calendar and the day's items; an item opens its lesson. */
    @Test
    public void oneStoryADayOpensTodaysItems() throws Exception {
        Books.open(host, 1007);
        Lessons.assertTop(host, OneStoryADayActivity.class);
        assertEquals("每日一读", Books.text(host, "tvTitle", 0));
        assertEquals("故事导读", Books.text(host, "tvName", 0));
        // the calendar's month label: this month's number
        int month = java.util.Calendar.getInstance().get(java.util.Calendar.MONTH) + 1;
        assertEquals(month + "月", Books.text(host, "tvCalendar", 0));
        String story = Books.text(host, "tvName", 1);
        // the icons: last month, next month, the experience day (January 1st, its story among the items), back to today
        host.tap("icLastMonth", 0);
        assertEquals((month == 1 ? 12 : month - 1) + "月", Books.text(host, "tvCalendar", 0));
        host.tap("ivNextMonth", 0);
        assertEquals(month + "月", Books.text(host, "tvCalendar", 0));
        host.tap("ivExperience", 0);
        assertEquals("1月", Books.text(host, "tvCalendar", 0));
        Lessons.until(host, () -> host.find("tvName").size() > 1 && "小兔子找萝卜".equals(Books.text(host, "tvName", 1))); // January's items, from the server
        assertEquals("小兔子找萝卜", Books.text(host, "tvName", 1));
        host.tap("ivBreakToday", 0);
        for (int i = 0; i < 50 && host.find("tvName").size() < 2; i++) host.waitMs(100); // today's items again, from the server
        assertEquals(month + "月", Books.text(host, "tvCalendar", 0));
        assertEquals(story, Books.text(host, "tvName", 1));
        // help: through the parent gate to customer service (no WeChat on this device: its notice)
        host.tap("ivHelp", 0);
        Books.passGate(host);
        assertTrue(host.dump(), host.dump().contains(host.app.getString(com.cyvalia.common.R.string.msg_uninstall_wechat)));
        host.tap("tvYes", 0);
        // another day's cell, where the child sees it: that day's story takes the story's place
        int today = java.util.Calendar.getInstance().get(java.util.Calendar.DAY_OF_MONTH), other = today == 1 ? 3 : 1;
        java.util.List<android.view.View> cells = host.find("tvStory");
        int at = 0;
        while (!("Story " + other).equals(((android.widget.TextView) cells.get(at)).getText().toString())) at++;
        Books.touchSeen(host, "tvStory", at);
        assertEquals(other == 1 ? "小兔子找萝卜" : "月亮船", Books.text(host, "tvName", 1));
        host.shot("one-story-a-day");
        LessonsITest.mediaService(host);
        Books.touchSeen(host, "tvName", 0);
        Books.assertAsked(host, "/lesson/EarTrain3Activity", com.cyvalia.lesson.activity.picfragment.EarTrain3Activity.class);
        // the item opens with the tapped day's date
        assertEquals(String.valueOf(other), ((com.cyvalia.api.entity.online.QueryTemplateOut) host.top().getIntent().getSerializableExtra("moduleCode")).getNewDay());
        host.back();
        host.waitMs(500);
        android.app.Activity calendar = host.top();
        host.tap("ivBack", 0);
        assertTrue("the back icon closes the calendar", calendar.isFinishing() || calendar.isDestroyed());
    }

    /** A day's story read is noted with its day; the calendar opened again, its last-read button goes back to that day (its story among the items). */
    @Test
    public void oneStoryADayGoesBackToTheDayReadLast() throws Exception {
        Books.open(host, 1007);
        Lessons.assertTop(host, OneStoryADayActivity.class);
        // a day whose story (the book's three stories in turn) is not today's
        int today = java.util.Calendar.getInstance().get(java.util.Calendar.DAY_OF_MONTH), other = (today - 1) % 3 == 0 ? 2 : 1;
        java.util.List<android.view.View> cells = host.find("tvStory");
        int at = 0;
        while (!("Story " + other).equals(((android.widget.TextView) cells.get(at)).getText().toString())) at++;
        Books.touchSeen(host, "tvStory", at);
        String story = Books.text(host, "tvName", 1);
        LessonsITest.mediaService(host);
        Books.touchSeen(host, "tvName", 1); // read
        host.back();
        host.back();
        Books.open(host, 1007);
        Lessons.assertTop(host, OneStoryADayActivity.class);
        assertNotEquals(story, Books.text(host, "tvName", 1)); // today's
        host.tap("ivLastDay", 0);
        for (int i = 0; i < 30 && !story.equals(Books.text(host, "tvName", 1)); i++) host.waitMs(100);
        assertEquals(story, Books.text(host, "tvName", 1));
        host.shot("last-read");
    }

    /** Oxford Discover and Reading Future show their units and days; a day opens its day page (its items side by side: the extra practice, the check-in open), a locked one is refused. */
    @Test
    public void oxfordDiscoverAndReadingFutureShowTheirDays() throws Exception {
        Books.open(host, 1113);
        Lessons.assertTop(host, com.cyvalia.book.activity.od.OxfordDiscoverBookActivity.class);
        assertEquals("Unit 1 Family", Books.text(host, "tv_units", 0));
        assertEquals("Day 1", Books.text(host, "tv_title", 1));
        Books.tapRow(host, "tv_subtitle", 2);
        assertEquals(host.app.getString(com.cyvalia.common.R.string.book_none_lock), Books.text(host, "tvSubmitResultDalog", 0));
        host.tap("tvCancle", 0);
        host.tap("ll_introduction", 0); // the book's introduction (its resourceModuleCode): the video
        for (int i = 0; i < 100 && !(host.top() instanceof com.cyvalia.lesson.activity.picfragment.TeacherVideo3Activity); i++) host.waitMs(100);
        Lessons.assertTop(host, com.cyvalia.lesson.activity.picfragment.TeacherVideo3Activity.class);
        host.back();
        host.waitMs(800);
        Books.tapRow(host, "tv_subtitle", 0);
        Books.assertAsked(host, "/book/od/OxfordDiscoverDayActivity", com.cyvalia.book.activity.od.OxfordDiscoverDayActivity.class);
        host.waitMs(1000);
        Books.touchSeen(host, "ivImg", 1); // the day's second item beside the first: its extra practice
        Books.assertAsked(host, "/book/od/ExtraPracticeActivity", com.cyvalia.book.activity.od.ExtraPracticeActivity.class);
        host.back();
        host.scroll("recyclerView", 2);
        Books.touchSeen(host, "ivImg", host.find("ivImg").size() - 1); // the third, its check-in, where the child sees it
        Books.assertAsked(host, "/book/od/WorkPunchActivity", com.cyvalia.book.activity.od.WorkPunchActivity.class);
        host.close();
        Books.open(host, 1114);
        Lessons.assertTop(host, com.cyvalia.book.activity.rf.ReadingFutureBookActivity.class);
        assertEquals("Unit 1 Seasons", Books.text(host, "tv_units3", 0));
        host.tap("ll_introduction3", 0); // its introduction (the book's resourceModuleCode) in its control row (apiUrl 35): the video
        for (int i = 0; i < 100 && !(host.top() instanceof com.cyvalia.lesson.activity.picfragment.TeacherVideo3Activity); i++) host.waitMs(100);
        Lessons.assertTop(host, com.cyvalia.lesson.activity.picfragment.TeacherVideo3Activity.class);
    }
}
