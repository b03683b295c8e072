package com.cyvalia.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvalia.api.entity.book.MyBook;
import com.cyvalia.book.activity.*;
import com.cyvalia.common.lepRequest.common.lelConsts;
import com.cyvalia.common.util.book.GetBookCommon;
import com.cyvalia.common.web.WebActivity;
import com.cyvalia.host.DeviceRunner;
import com.cyvalia.host.Host;
import com.cyvalia.xiaofan.activity.MainActivity;
import com.cyvalia.xiaofan.activity.SweepAddActivity;
import com.cyvalia.xiaofan.activity.search.SearchLibraryActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Library jobs, once logged in, on the stand-in's library: the book rack, search, a book's H5 page
 * and the page bridge, a two-for-one bundle, adding a book by its SN code or a coupon by its code, moving an
 * unlock; then the rules they rest on.
 */
@RunWith(DeviceRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BooksMoreTest {
    private final Host host = new Host();

    @Before
    public void login() throws Exception {
        Books.arouterHere(host);
        Lessons.login(host);
    }

    @After
    public void close() {
        host.close();
    }

    /** Main as startMainActivity() opens it, the advert closed, the book rack tab chosen. */
    private void rack() {
        org.robolectric.Shadows.shadowOf(host.app).grantPermissions(android.Manifest.permission.CAMERA,
                android.Manifest.permission.READ_EXTERNAL_STORAGE);
        Lessons.open(host, new Intent(host.app, MainActivity.class));
        host.waitMs(1500);
        if (!host.find("ivAdvertisementClose").isEmpty()) host.tap("ivAdvertisementClose", 0);
        host.tap("tab_book_rack", 0);
        host.waitMs(1000);
    }

    /** The book names shown on the rack's page (tab) n. */
    private List<String> names(int page) {
        RecyclerView rows = (RecyclerView) host.view("rvFinLibChildBookList", page);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            out.add(((TextView) rows.getChildAt(i).findViewById(host.idOf("tvFinLibItemName"))).getText().toString());
        }
        return out;
    }

    /** Opens a filter's panel, picks its nth entry and confirms. */
    private void choose(String filter, int n) {
        host.tap(filter, 0);
        Books.tapRow(host, "tvChoiceText", n);
        host.tap("tvLepLibChoiceBtn", 0);
        host.waitMs(1000);
    }

    /** The rack lists my books; a level, a dictionary, a series narrow them at the server; a book opens as its book. */
    @Test
    public void rackFiltersMyBooksAndOpensOne() throws Exception {
        rack();
        assertEquals(Books.rack(host).size(), ((RecyclerView) host.view("rvFinLibChildBookList", 0)).getAdapter().getItemCount());
        choose("tv_level", 1);
        assertEquals("学前", Books.text(host, "tv_level", 0));
        assertEquals(Books.shelf(host, "level", 11), names(0));
        assertTrue(names(0).toString(), names(0).contains("英语口语启蒙") && !names(0).contains("英语 一年级上册"));
        choose("tv_dictionary", 1); // its series only, and the level back to all
        assertEquals("自然拼读", Books.text(host, "tv_dictionary", 0));
        assertEquals("全部级别", Books.text(host, "tv_level", 0));
        assertEquals(Books.shelf(host, "dictionaryId", 1), names(0));
        assertTrue(names(0).toString(), names(0).contains("Oxford Discover 1") && !names(0).contains("英语口语启蒙"));
        choose("tv_series", 2);
        assertEquals("牛津英语", Books.text(host, "tv_series", 0));
        assertEquals(Books.shelf(host, "seriesId", 202), names(0));
        host.shot("rack");
        Books.tapRow(host, "tvFinLibItemName", names(0).indexOf("Oxford Phonics World 1"));
        Lessons.assertTop(host, com.cyvalia.lesson.activity.opw.OpwActivity.class);
        assertEquals("Oxford Phonics World 1", Books.text(host, "tvOpwBookName", 0));
    }

    /** A book of the rack's "all" tab opens its H5 page; the page's addBook passes the parent gate to the scanner. */
    @Test
    public void allTabOpensTheDetailPageWhoseAddBookOpensTheScanner() throws Exception {
        rack();
        ((com.google.android.material.tabs.TabLayout) host.view("tabLayout", 0)).getTabAt(1).select();
        host.waitMs(1000);
        RecyclerView all = (RecyclerView) host.view("rvFinLibChildBookList", 1);
        all.getChildAt(names(1).indexOf("英语 三年级上册")).performClick(); // a book nobody has
        host.settle();
        Lessons.assertTop(host, BookDetailActivity.class);
        assertTrue(((android.webkit.WebView) host.view("webViewLibrary", 0)).getUrl().contains("bookId=1006"));
        host.js("JsCallAndroid", "addBook");
        Books.passGate(host);
        Lessons.assertTop(host, SweepAddActivity.class);
    }

    /** The rack's scanner reads a coupon code; the exchange the user agrees to reaches the account. */
    @Test
    public void scannedCouponCodeIsExchanged() throws Exception {
        rack();
        tapScan();
        Books.passGate(host);
        Lessons.assertTop(host, SweepAddActivity.class);
        scan("CP50QUAN66");
        assertTrue(Books.text(host, "tvSubmitResultDalog", 0), Books.text(host, "tvSubmitResultDalog", 0).startsWith("可兑换「"));
        host.tap("tvYes", 0);
        host.waitMs(1000);
        assertTrue(Books.text(host, "tvSubmitResultDalog", 0), Books.text(host, "tvSubmitResultDalog", 0).startsWith("兑换成功"));
        host.tap("tvYes", 0); // back to the rack
        tapScan();
        Books.passGate(host);
        scan("CP50QUAN66"); // the server now knows it is the user's
        assertTrue(Books.text(host, "tvSubmitResultDalog", 0), Books.text(host, "tvSubmitResultDalog", 0).endsWith("已在您的账户中，马上去使用吧"));
    }

    /** The rack's scan icon: of the pages' icons (the home's lies on the page beside it), the one on the screen. */
    private void tapScan() {
        List<android.view.View> icons = host.find("iv_scan");
        android.view.View root = icons.get(0).getRootView(); // drawn: the pager has moved to its page
        root.draw(new android.graphics.Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        int n = 0;
        while (n < icons.size() - 1 && !icons.get(n).getGlobalVisibleRect(new android.graphics.Rect())) n++;
        host.tap("iv_scan", n);
    }

    /** The camera catches a QR code holding text: the scan view decodes its picture. */
    private void scan(String text) throws Exception {
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        Bitmap bmp = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 300; x++) for (int y = 0; y < 300; y++) bmp.setPixel(x, y, m.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
        File png = File.createTempFile("qrcode", ".png");
        try (FileOutputStream os = new FileOutputStream(png)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        ((cn.bingoogolapple.qrcode.zxing.ZXingView) host.view("zvScanView", 0)).decodeQRCode(png.getPath());
        host.waitMs(1500);
    }

    /** A page's script opens another page, a book's page and a book through the bridge, and closes its page; its buy call passes the parent gate to the book's new unpaid order's pay page. */
    @Test
    public void webPageBridgeOpensPagesAndBooks() throws Exception {
        Lessons.open(host, new Intent(host.app, WebActivity.class).putExtra("url", lelConsts.HTMLWEB_HELP));
        host.js("JsCallAndroid", "targetPage", lelConsts.AUTHENTICATION);
        Lessons.assertTop(host, WebActivity.class);
        assertEquals(lelConsts.AUTHENTICATION, ((android.webkit.WebView) host.view("webView", 0)).getUrl());
        host.js("JsCallAndroid", "jsToOcWitGoBack"); // no history: the page closes
        assertEquals(lelConsts.HTMLWEB_HELP, ((android.webkit.WebView) host.view("webView", 0)).getUrl());
        host.js("JsCallAndroid", "enterBookDetail", "{\"bookId\":1001,\"apiUrl\":2}");
        host.waitMs(1000);
        Lessons.assertTop(host, PhonicsMonsterActivity.class); // the book's levels came from the server
        assertEquals("动物", Books.text(host, "tvPHMonsterItemName", 0));
        host.back();
        host.js("JsCallAndroid", "openBookDetails", "1004");
        Lessons.assertTop(host, BookDetailActivity.class);
        host.js("JsCallAndroid", "openBookPop", "去书架看看吧");
        host.tap("tvYes", 0);
        Lessons.assertTop(host, MainActivity.class); // the phone's main screen, not the pad's
        Lessons.open(host, new Intent(host.app, WebActivity.class).putExtra("url", lelConsts.HTMLWEB_HELP));
        host.js("JsCallAndroid", "ShowVipFunction", "{\"consumerType\":1,\"productId\":\"5003\",\"book_type\":2}");
        assertTrue(host.dump(), Books.text(host, "tv_left", 0).matches("\\d+ x \\d+ = ")); // the buy JSON read: the parent gate
        Books.passGate(host);
        host.waitMs(1000);
        Lessons.assertTop(host, com.cyvalia.user.activity.pay.PayDetailActivity.class); // past the gate: the book's new order, on its pay page
        java.util.Map<String, Object> made = com.cyvalia.server.UserAreaHandler.of(Lessons.PHONE).orders.get(0);
        assertEquals(List.of("小凡绘本 第一级", 1), List.of(made.get("productName"), made.get("orderStatus"))); // unpaid, first in my orders
        assertTrue(org.robolectric.Shadows.shadowOf((android.webkit.WebView) host.view("webViewLibrary", 0)).getLastLoadedUrl().endsWith("orderId=" + made.get("orderId")));
    }

    /** A page's script opens a dubbing show that has no book: the story dubbing screen, under the show's no-book key. */
    @Test
    public void webPageBridgeOpensADubbingShowWithoutABook() throws Exception {
        Lessons.open(host, new Intent(host.app, WebActivity.class).putExtra("url", lelConsts.HTMLWEB_HELP));
        host.js("JsCallAndroid", "dubbingShow", "{\"id\":7,\"moduleCode\":\"M2-T007\",\"resourceEnName\":\"Dubbing\"}");
        host.waitMs(1000);
        Lessons.assertTop(host, com.cyvalia.lesson.activity.picfragment.StoryDubbingActivity.class);
        com.cyvalia.api.entity.online.QueryTemplateOut out = (com.cyvalia.api.entity.online.QueryTemplateOut)
                host.top().getIntent().getSerializableExtra("moduleCode");
        assertEquals("DubbingShowM2-T007", out.getKeyPath());
    }

    /** The web page's back arrow (phone and pad page) shows, and a finger on it closes the page. */
    @Test
    public void webPageBackArrowClosesThePage() throws Exception {
        for (Class<? extends android.app.Activity> screen : List.of(WebActivity.class, com.cyvalia.common.web.WebLenActivity.class)) {
            android.app.Activity page = Lessons.open(host, new Intent(host.app, screen).putExtra("url", lelConsts.HTMLWEB_HELP));
            host.tap("v_finish", 0);
            assertTrue(screen.getSimpleName(), page.isFinishing());
        }
    }

    /** Types a name in the search box and presses the keyboard's search key. */
    private void search(String text) {
        EditText name = (EditText) host.view("etSearchLibName", 0);
        name.setText(text);
        name.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        host.waitMs(1000);
    }

    /** Searching the library lists the matching books (a book without a price says so, no other row's price); a book not on the rack opens its detail page. */
    @Test
    public void searchListsMatchingBooks() throws Exception {
        Lessons.open(host, new Intent(host.app, SearchLibraryActivity.class));
        search("phonics"); // its second row, Phonics Monster 2, shows a price range
        search("英语");
        android.view.View free = (android.view.View) host.find("tvFinLibItemName").get(Books.texts(host, "tvFinLibItemName").indexOf("英语 三年级上册")).getParent();
        assertFalse(free.findViewById(com.cyvalia.xiaofan.R.id.tvFinLibItemNumber).isShown()); // the row's own: none
        assertEquals("暂无价格", ((TextView) free.findViewById(com.cyvalia.xiaofan.R.id.tvFinLibItemNoPrice)).getText().toString());
        search("reader");
        assertEquals(3, host.find("tvFinLibItemName").size());
        assertEquals("小凡绘本 第一级", Books.text(host, "tvFinLibItemName", 0));
        host.shot("search");
        Books.tapRow(host, "tvFinLibItemName", 2); // the bundle, never on the rack
        Books.assertAsked(host, "/book/BookDetailActivity", BookDetailActivity.class);
    }

    /** A name no book has shows the empty notice and no book; an empty box lists the whole library; no match clears it. */
    @Test
    public void emptySearchShowsTheNoticeAndAnEmptyBoxListsAll() throws Exception {
        Lessons.open(host, new Intent(host.app, SearchLibraryActivity.class));
        search("zzz");
        assertTrue(host.find("tvFinLibItemName").isEmpty());
        assertEquals(host.app.getString(com.cyvalia.xiaofan.R.string.layout_no_data), Books.text(host, "tvSearchLibBookListNoData", 0));
        host.shot("search-empty");
        search(" ");
        assertTrue(host.find("tvSearchLibBookListNoData").isEmpty());
        io.reactivex.rxjava3.observers.TestObserver<List<MyBook>> all = com.cyvalia.api.RetrofitManager.getInstance().getCommonService()
                .postGetBookInfo(com.cyvalia.common.kt.APIktKt.GetRequestBody(host.app, new org.json.JSONObject().put("type", 1)))
                .compose(com.cyvalia.api.http.RxAdapter.exceptionTransformer()).test(); // the library's hot list: every book
        all.await(10, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(all.values().get(0).size(), ((RecyclerView) host.view("rvSearchLibBookList", 0)).getAdapter().getItemCount());
        search("zzz"); // nothing again, after rows: the notice, and the rows gone
        assertEquals(0, ((RecyclerView) host.view("rvSearchLibBookList", 0)).getAdapter().getItemCount());
        assertTrue(host.find("tvFinLibItemName").isEmpty());
    }

    /** A book's H5 detail page is the server's page for that book and product, with the user's token; its share. */
    @Test
    public void bookDetailShowsTheBooksPage() throws Exception {
        Lessons.open(host, new Intent(host.app, BookDetailActivity.class).putExtra("bookId", "1004").putExtra("productId", "5004"));
        Lessons.assertTop(host, BookDetailActivity.class);
        android.webkit.WebView web = (android.webkit.WebView) host.find("webViewLibrary").get(0);
        String url = web.getUrl();
        assertTrue(url, url.contains("bookInfo") && url.contains("bookId=1004") && url.contains("productId=5004") && url.contains("token="));
        // the page fills the screen under its header (the page, not half of it);
        // measured, as the test device's WebView takes no frame
        assertTrue(web.getMeasuredHeight() + " of " + web.getRootView().getHeight(), web.getMeasuredHeight() > web.getRootView().getHeight() * 3 / 4);
        host.js("JsCallAndroid", "share", "{\"url\":\"" + url + "\",\"title\":\"English\",\"description\":\"read\"}");
        assertTrue(host.dump(), host.view("share_wx", 0).isShown()); // the page's share JSON read: the share dialog
    }

    /** A two-for-one bundle shows both books; the one on the rack opens as its book. */
    @Test
    public void twoForOneShowsBothBooks() throws Exception {
        MyBook bundle = Books.book(host, 1008);
        Lessons.open(host, new Intent(host.app, TwoForOneActivity.class).putExtra("bookData", (java.io.Serializable) bundle));
        Lessons.assertTop(host, TwoForOneActivity.class);
        assertEquals("小凡绘本 二合一", Books.text(host, "tvTitle", 0));
        host.tap("tvLeftBtn", 0);
        host.waitMs(800);
        Books.assertAsked(host, "/book/PicBookActivity", PicBookActivity.class);
    }

    /** A typed SN code lists its books; the one picked is added to the rack. */
    @Test
    public void snCodeAddsTheChosenBook() throws Exception {
        assertFalse(Books.rack(host).contains(1004L));
        Lessons.open(host, new Intent(host.app, LelAddBookActivity.class));
        host.js("jsCallAndroid", "jsCallAndroidImmediately", "XF1003A7Q2");
        host.waitMs(1000);
        host.tap("v_parent", 1);
        host.tap("tvYes", 0);
        host.waitMs(500);
        host.tap("tvYes", 0);
        host.waitMs(1000);
        assertTrue(Books.rack(host).contains(1004L));
    }

    /** My unlocks list the unlocked book (the move tip hidden until a row's button); its unlock moves to another book of the same code. */
    @Test
    public void unlockMovesToAnotherBook() throws Exception {
        Lessons.open(host, new Intent(host.app, MyUnlockedActivity.class));
        host.waitMs(800);
        assertEquals("Phonics Monster 1", Books.text(host, "ivMyUnLockedItemBookName", 0));
        assertTrue(host.find("tvunlockbooktipTrueBtn").isEmpty()); // the move tip shows only for a row's button
        host.tap("tvMyUnLockedItemBtn", 0);
        host.tap("tvunlockbooktipTrueBtn", 0);
        host.waitMs(800);
        host.tap("v_parent", 0);
        host.tap("tvYes", 0);
        host.waitMs(500);
        host.tap("tvYes", 0);
        host.waitMs(1000);
        assertTrue(Books.text(host, "ivMyUnLockedItemBookName", 0).startsWith("Phonics Monster 2"));
        assertTrue(Books.rack(host).contains(1002L));
    }

    /** Rules: a wrong SN code is refused with the server's message; a book type GetBookCommon has no case for opens nothing. */
    @Test
    public void wrongSnCodeAndUnknownBookType() throws Exception {
        Lessons.open(host, new Intent(host.app, LelAddBookActivity.class));
        host.js("jsCallAndroid", "jsCallAndroidImmediately", "XF0000WRONG");
        host.waitMs(1000);
        assertEquals("解锁码不存在，请核对后重新输入", Books.toast());
        MyBook book = Books.book(host, 1005);
        book.setApiUrl(99);
        boolean[] called = new boolean[1];
        new GetBookCommon().getBookDetail(book, host.app, new GetBookCommon.OnGetBookInfoCallBack() {
            @Override public void getCompeletSuccess(Object b) { called[0] = true; }
            @Override public void getCompelete() { called[0] = true; }
        });
        host.waitMs(500);
        assertFalse(called[0]);
        Lessons.assertTop(host, LelAddBookActivity.class);
    }

    /** The lesson screen OnLineIntoActivity opened for a module tap: on top, with the module's template data. */
    private void assertLesson(Class<? extends android.app.Activity> screen, String templateCode, String moduleCode) {
        Lessons.assertTop(host, screen);
        com.cyvalia.api.entity.online.QueryTemplateOut out =
                (com.cyvalia.api.entity.online.QueryTemplateOut) host.top().getIntent().getSerializableExtra("moduleCode");
        assertEquals(templateCode, out.getTemplateCode());
        assertEquals(moduleCode, out.getModuleCode());
    }

    /** A Phonics Monster level's seven module rows; the first opens its teaching points (T001). */
    @Test
    public void phonicsMonsterModuleOpensItsLesson() throws Exception {
        Books.open(host, 1001);
        host.tap("rlPHMonsterItemImg", 0);
        host.waitMs(800);
        assertEquals(7, host.find("rlPhmChildItemBg").size());
        host.shot("phonics-monster-modules");
        host.tap("rlPhmChildItemBg", 0);
        host.waitMs(800);
        assertLesson(com.cyvalia.lesson.activity.picfragment.TeachPoint2Activity.class, "T001", "PM1-U1-TP");
    }

    /** A Disney unit's module rows; the first opens its word cards (T004); the close button hides the rows. */
    @Test
    public void disneyModuleOpensItsLesson() throws Exception {
        Books.open(host, 1106);
        host.tap("ivDisneyItemImg", 0);
        host.waitMs(800);
        assertEquals(2, host.find("ivDisneyChildItemImg").size());
        host.tap("ivDisneyChildClose", 0);
        assertTrue(host.find("ivDisneyChildItemImg").isEmpty());
        host.tap("ivDisneyItemImg", 0);
        host.waitMs(800);
        host.shot("disney-modules");
        Books.tapRow(host, "ivDisneyChildItemImg", 0);
        assertLesson(com.cyvalia.lesson.activity.picfragment.TeacherWord3Activity.class, "T004", "DE1-U1-WORDS");
    }

    /** A Spark unit's parts in the detail grid; the vocabulary part opens its screen with the part's modules. */
    @Test
    public void sparkPartOpensItsScreen() throws Exception {
        org.robolectric.Shadows.shadowOf(host.app).grantPermissions(android.Manifest.permission.RECORD_AUDIO,
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Books.open(host, 1104);
        host.tap("v_parent", 0);
        host.waitMs(800);
        assertEquals(java.util.Arrays.asList("第一单元 学校", "词汇", "阅读"), Books.texts(host, "tv_cnName"));
        host.shot("spark-parts");
        host.tap("rl_detail", 0);
        host.waitMs(800);
        Lessons.assertTop(host, com.cyvalia.lesson.activity.spark.SparkVocabularyActivity.class);
        java.util.List<?> modules = (java.util.List<?>) host.top().getIntent().getSerializableExtra("dataList");
        assertEquals("T037", ((com.cyvalia.api.entity.spark.SparkBookPojo) modules.get(0)).getTemplateCode());
        assertEquals("词汇", host.top().getIntent().getStringExtra("title"));
        // its words lie on the screen: a finger records the first, which is scored
        host.waitMs(1200);
        host.say("apple");
        host.tap("ivPlayRecord", 0);
        Lessons.until(host, () -> !Books.text(host, "tvScore", 0).isEmpty());
        assertEquals("93", Books.text(host, "tvScore", 0));
        // the take plays back where it was written
        host.tap("ivRecord", 0);
        assertEquals(null, org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    /** The reading part's video tiles show their snapshots; a finger opens the first, which plays its video to the end. */
    @Test
    public void sparkReadingVideoPlays() throws Exception {
        Books.open(host, 1104);
        host.tap("v_parent", 0);
        host.waitMs(800);
        host.tap("rl_detail", 1);
        host.waitMs(1200);
        Lessons.assertTop(host, com.cyvalia.lesson.activity.spark.SparkReadingActivity.class);
        host.tap("rl_video", 0);
        host.waitMs(500);
        Lessons.assertTop(host, com.cyvalia.lesson.activity.spark.SparkVideoActivity.class);
        assertTrue(host.top().getIntent().getStringExtra("videoUrl").endsWith("/files/lesson/video/animals_song.mp4"));
        com.dueeeke.videoplayer.player.VideoView<?> video = (com.dueeeke.videoplayer.player.VideoView<?>) host.view("plvTeachVedio", 0);
        long[] reached = {0};
        Lessons.until(host, () -> (reached[0] = Math.max(reached[0], video.getCurrentPosition())) > 0 && !video.isPlaying());
        assertTrue("played to its end (1 s): " + reached[0], reached[0] >= 800);
        assertFalse(video.isPlaying());
        host.tap("iv_play", 0); // 播放 at its end replays it
        Lessons.until(host, video::isPlaying);
        assertTrue("replayed by its play button", video.isPlaying());
    }

    /** An online textbook's module and a graded book's module open their lessons. */
    @Test
    public void textbookModulesOpenTheirLessons() throws Exception {
        Books.open(host, 1102);
        Books.touchSeen(host, "tvBFOLChildItemName", 0);
        assertLesson(com.cyvalia.lesson.activity.picfragment.TeachPoint2Activity.class, "T001", "EN2A-U1-TP");
        host.close();
        LessonsITest.mediaService(host);
        Books.open(host, 1107);
        Books.touchSeen(host, "tvBFLevChildItemTips", 0);
        assertLesson(com.cyvalia.lesson.activity.picfragment.EarTrain3Activity.class, "T003", "GRA-U1-SONG");
    }

    /** A Greenman part's unit page lists its modules, which open their lessons; an OPW unit opens its module page. */
    @Test
    public void unitPagesOpenTheirModules() throws Exception {
        Books.open(host, 1103);
        Books.tapRow(host, "tvOLChildItemName", 0);
        Lessons.assertTop(host, QueryUnitDataActivity.class);
        assertEquals("Word Cards", Books.text(host, "tvQueryUnitDataItemName", 0)); // names in the device's language
        Books.tapRow(host, "tvQueryUnitDataItemName", 0);
        assertLesson(com.cyvalia.lesson.activity.picfragment.TeacherWord3Activity.class, "T004", "GM1-L1-A-WORDS");
        host.close();
        Books.open(host, 1105);
        Books.tapRow(host, "ivOpwItemUnit", 0);
        Lessons.assertTop(host, com.cyvalia.lesson.activity.opw.OpwChildActivity.class);
        assertEquals("Unit 1", Books.text(host, "tvOpwChildBookName", 0));
    }
}
