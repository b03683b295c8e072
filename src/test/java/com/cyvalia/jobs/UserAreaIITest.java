package com.cyvalia.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.cyvalia.book.activity.LelAddBookActivity;
import com.cyvalia.common.lepRequest.common.lelConsts;
import com.cyvalia.common.util.StringTUtils;
import com.cyvalia.common.web.AppJs;
import com.cyvalia.host.DeviceRunner;
import com.cyvalia.host.Host;
import com.cyvalia.lenapp.activity.MainLenActivity;
import com.cyvalia.server.UserAreaHandler;
import com.cyvalia.user.activity.AboutAppActivity;
import com.cyvalia.user.activity.ClassInfoDetailActivity;
import com.cyvalia.user.activity.FeedBackActivity;
import com.cyvalia.user.activity.PhotoCanActivity;
import com.cyvalia.user.activity.UserSetActivity;
import com.cyvalia.user.activity.location.EditHarvestAddressActivity;
import com.cyvalia.user.activity.location.MyHarvestAddressActivity;
import com.cyvalia.user.activity.notice.ClassMsg;
import com.cyvalia.user.activity.notice.MsgPageActivity;
import com.cyvalia.user.activity.notice.SchoolMsg;
import com.cyvalia.user.activity.notice.SingleClassMsg;
import com.cyvalia.xiaofan.activity.JurisdictionActivity;
import com.cyvalia.xiaofan.activity.login.RegisterActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The user area's other parts (address edit/delete/pick, password/account/permissions, class and school notices, a
 * class's page, feedback, filing pages, the tablet's message panel), each opened as its caller opens it.
 */
@RunWith(DeviceRunner.class)
@Config(qualifiers = "+zh-rCN")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UserAreaIITest {
    private static final String UNPAID = "2024120100001";
    private final Host host = new Host();

    @Before
    public void login() throws Exception {
        Lessons.login(host);
        UserAreaHandler.reset(Lessons.PHONE);
    }

    @After
    public void close() throws Exception {
        host.close();
    }

    /** An address edited, picked for the unpaid order (as the pay page's updateAddress opens the list), then deleted. */
    @Test
    public void addressIsEditedPickedForAnOrderAndDeleted() throws Exception {
        openAddresses(new Intent(host.app, MyHarvestAddressActivity.class));
        host.tap("tvEdit", 0);
        Lessons.assertTop(host, EditHarvestAddressActivity.class);
        host.type("etName", "张小帆");
        host.tap("tvSave", 0);
        waitFor(() -> "张小帆".equals(addresses().get(0).get("receiverName")));

        Activity list = openAddresses(new Intent(host.app, MyHarvestAddressActivity.class).putExtra("orderId", UNPAID));
        assertEquals("张小帆", texts("tvName").get(0));
        host.tap("tvName", 0);
        waitFor(list::isFinishing);
        assertEquals(1, shadowOf(list).getResultCode());
        assertEquals("张小帆", order(UNPAID).get("receiverName"));

        openAddresses(new Intent(host.app, MyHarvestAddressActivity.class));
        host.tap("tvEdit", 0);
        host.tap("rlDelete", 0);
        host.tap("tvYes", 0);
        waitFor(() -> addresses().isEmpty());
    }

    /** Changing the password and deleting the account (asked first) both open the code page for the user's phone. */
    @Test
    public void passwordAndAccountDeletionOpenTheCodePage() throws Exception {
        open(new Intent(host.app, UserSetActivity.class));
        host.tap("fl_change_password", 0);
        Lessons.assertTop(host, RegisterActivity.class);
        assertEquals(Lessons.PHONE, texts("et_phone").get(0));
        assertEquals(host.app.getString(com.cyvalia.xiaofan.R.string.modify_password_title), texts("toolbar_title").get(0));
        host.back();
        host.tap("fl_delete_account", 0);
        host.tap("tvYes", 0);
        Lessons.assertTop(host, RegisterActivity.class);
        assertEquals("cancellation_for_xiaofan", host.top().getIntent().getStringExtra("sendType"));
        assertEquals(host.app.getString(com.cyvalia.xiaofan.R.string.user_delete_account), texts("toolbar_title").get(0));
    }

    /** Clearing the cache from Me (asked first) empties the downloaded books and the app's cache. */
    @Test
    public void clearCacheEmptiesTheDownloadedBooks() throws Exception {
        java.io.File book = new java.io.File(lelConsts.BOOKDOWNLOAD_PATH + "LELstudentUnit/1001/page1.png");
        java.io.File cached = new java.io.File(host.app.getCacheDir(), "images/page1.png");
        book.getParentFile().mkdirs();
        cached.getParentFile().mkdirs();
        book.createNewFile();
        cached.createNewFile();
        open(new Intent(host.app, com.cyvalia.xiaofan.activity.MainActivity.class));
        host.tap("ivAdvertisementClose", 0); // today's pop-up advert
        host.tap("tab_me", 0);
        host.tap("fl_me_clear_cache", 0);
        assertTrue(book.exists()); // only asked so far
        host.tap("tvYes", 0);
        host.waitMs(500);
        assertFalse(book.exists());
        assertFalse(cached.exists());
    }

    /** A book's settings icon route shows the four permission rows, microphone off until it is granted. */
    @Test
    public void jurisdictionShowsThePermissions() throws Exception {
        ARouter.getInstance().build("/main/JurisdictionActivity").navigation();
        host.waitMs(500);
        Lessons.assertTop(host, JurisdictionActivity.class);
        List<String> titles = texts("tvJurisdictionItemTitle");
        assertEquals(host.app.getString(com.cyvalia.common.R.string.jurisdiction_record_title), titles.get(2));
        assertEquals(host.app.getString(com.cyvalia.common.R.string.jurisdiction_close), texts("tvJurisdictionItemBtn").get(2));
    }

    /** Class and school notices list their own; a class page's script opens its class's notices and its class page. */
    @Test
    public void classAndSchoolNoticesAndAClassPage() throws Exception {
        String student = "13800000002"; // a school's student: LoginActivity keeps the school the login answers
        UserAreaHandler.reset(student);
        StringTUtils.putCachePrf("corporationInformation", Lessons.login(host, student).getStudentCorporationon(),
                host.app.getSharedPreferences("StudentUser", 0));
        open(new Intent(host.app, MsgPageActivity.class));
        waitFor(() -> "1".equals(texts("tvClassNum").get(0)));
        host.tap("rlClassNotice", 0);
        Lessons.assertTop(host, ClassMsg.class);
        waitFor(() -> !host.find("tvTitle").isEmpty());
        assertEquals("[本周作业]", texts("tvTitle").toString());
        host.back();
        host.tap("rlSchoolNotice", 0);
        Lessons.assertTop(host, SchoolMsg.class);
        waitFor(() -> !host.find("tvTitle").isEmpty());
        assertEquals("[期末英语展示活动]", texts("tvTitle").toString());

        new AppJs(host.top()).getThisClassAnnouncement("{\"classGuid\":\"C-1-2\",\"className\":\"一年级 2 班\"}");
        host.waitMs(500);
        Lessons.assertTop(host, SingleClassMsg.class);
        waitFor(() -> !host.find("tvTitle").isEmpty());
        assertEquals("[本周作业]", texts("tvTitle").toString());

        new AppJs(host.top()).enterClassInfo("http://127.0.0.1/h5/class.html?classGuid=C-1-2");
        host.waitMs(500);
        Lessons.assertTop(host, ClassInfoDetailActivity.class);
        String loaded = shadowOf((WebView) host.view("webView", 0)).getLastLoadedUrl();
        assertTrue(loaded, loaded.startsWith("http://127.0.0.1/h5/class.html?classGuid=C-1-2&"));
    }

    /** The add-book page's problem link (its script) opens the feedback page for this device. */
    @Test
    public void addBookProblemOpensFeedback() throws Exception {
        open(new Intent(host.app, LelAddBookActivity.class));
        host.js("jsCallAndroid", "jsCallAndroidProblem", "1");
        host.waitMs(500);
        Lessons.assertTop(host, FeedBackActivity.class);
        String loaded = shadowOf((WebView) host.view("webView", 0)).getLastLoadedUrl();
        assertTrue(loaded, loaded.startsWith(lelConsts.HTMLWEB_FEEDBACK + "?&createName=") && loaded.contains("source=ANDROID"));
    }

    /** About's licence opens its picture; Me's filing entry shows the filing site. */
    @Test
    public void licenceAndFilingPages() throws Exception {
        open(new Intent(host.app, AboutAppActivity.class));
        host.tap("fl_license", 0);
        Lessons.assertTop(host, PhotoCanActivity.class);
        android.widget.ImageView picture = (android.widget.ImageView) ((android.view.ViewGroup) host.view("ivBack", 0).getParent()).getChildAt(1);
        assertEquals(host.app.getDrawable(com.cyvalia.user.R.drawable.yyzz_gs).getConstantState(), picture.getDrawable().getConstantState());
        assertTrue(picture.getHeight() > 0); // the licence picture shows
        host.back();
        host.tap("tvICPBtn", 0); // the filing web page: a finger on it reaches the page
        host.waitMs(500);
        View page = host.view("swipeRefreshLayout", 0);
        host.touch("swipeRefreshLayout", page.getWidth() / 2f, page.getHeight() / 2f);
        Lessons.assertTop(host, com.cyvalia.common.web.WebActivity.class);
        assertEquals("https://beian.miit.gov.cn/#/home", host.top().getIntent().getStringExtra("url"));
        host.back();
        ARouter.getInstance().build("/user/PutonFileActivity").navigation();
        host.waitMs(500);
        assertTrue(texts("tv_url").get(0).contains("beian.miit.gov.cn"));
    }

    /** Pad: Me's message entry puts the counts panel beside the menu; its class entry opens the class notices. */
    @Test
    @Config(qualifiers = DeviceRunner.TABLET)
    public void tabletMessagePanelCountsAndOpensClassNotices() throws Exception {
        open(new Intent(host.app, MainLenActivity.class));
        host.tap("ivAdvertisementClose", 0); // today's pop-up advert
        host.tap("btn_me", 0);
        host.tap("rlMsg", 0);
        waitFor(() -> !host.find("tvSysNum").isEmpty() && "2".equals(texts("tvSysNum").get(0)));
        assertEquals("1", texts("tvClassNum").get(0));
        host.tap("rlClassNotice", 0);
        Lessons.assertTop(host, ClassMsg.class);
    }

    // ---------------------------------------------------------------- helpers

    private Activity open(Intent intent) {
        Activity a = Lessons.open(host, intent);
        host.waitMs(500);
        return a;
    }

    /** The address list, once the stand-in's addresses are on it. */
    private Activity openAddresses(Intent intent) {
        Activity a = open(intent);
        waitFor(() -> !host.find("tvEdit").isEmpty());
        return a;
    }

    /** Waits (bounded) for the condition, as the answers come from the stand-in on real threads. */
    private void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) host.waitMs(100);
        assertTrue(host.dump(), done.getAsBoolean());
    }

    private List<String> texts(String id) {
        List<String> out = new ArrayList<>();
        for (View v : host.find(id)) out.add(((TextView) v).getText().toString());
        return out;
    }

    private static List<Map<String, Object>> addresses() {
        return UserAreaHandler.of(Lessons.PHONE).addresses;
    }

    private static Map<String, Object> order(String orderId) {
        for (Map<String, Object> o : UserAreaHandler.of(Lessons.PHONE).orders) if (orderId.equals(o.get("orderId"))) return o;
        throw new AssertionError("no order " + orderId);
    }
}
