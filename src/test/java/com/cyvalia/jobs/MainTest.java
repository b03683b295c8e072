package com.cyvalia.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.cyvalia.common.app.ConfigApplication;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.cyvalia.host.DeviceRunner;
import com.cyvalia.host.Host;
import com.cyvalia.host.ShadowClassUtils;
import com.cyvalia.xiaofan.activity.MainActivity;
import com.youth.banner.Banner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Home, Me tab, parent gate: MainActivity as startMainActivity() opens it, on the server stand-in. */
@RunWith(DeviceRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// the route tables on the class path: DeviceRunner's global config does not reach the tests (screen, shadows)
@Config(shadows = ShadowClassUtils.class, instrumentedPackages = "com.alibaba.android.arouter.utils")
public class MainTest {
    private final Host host = new Host();

    @After
    public void close() {
        host.close();
    }

    private void openMain() {
        Lessons.open(host, new Intent(host.app, MainActivity.class));
        host.waitMs(1500);
    }

    /** Logged in, the main screen's advert closed and its Me tab shown. */
    private void openMeTab() throws Exception {
        Books.arouterHere(host);
        Lessons.login(host);
        openMain();
        host.tap("ivAdvertisementClose", 0);
        host.tap("tab_me", 0);
    }

    private String text(String id) {
        return ((TextView) host.view(id, 0)).getText().toString();
    }

    /** After a login the pop-up advert shows once; then the home shows the user, today's banners and the series. */
    @Test
    public void homeShowsTheUserAndTodaysBannersAndSeries() throws Exception {
        Books.arouterHere(host);
        Lessons.login(host);
        openMain();
        host.shot("advert");
        host.tap("ivAdvertisementClose", 0);
        assertTrue(host.find("ivAdvertisementClose").isEmpty());
        assertEquals("小凡", text("tv_name"));
        assertEquals(3, ((Banner<?, ?>) host.view("banner", 0)).getRealCount()); // 301, 302, 304: 303 has run out
        assertEquals(3, ((Banner<?, ?>) host.view("vipBanner", 0)).getRealCount());
        assertEquals(6, ((RecyclerView) host.view("recyclerView", 0)).getAdapter().getItemCount());
        assertEquals(3, host.find("baseViewBG").size());
        assertEquals(Integer.valueOf(1), ConfigApplication.instance.getPUserInfo().getIsMember()); // queryVipStatus
        assertEquals(View.GONE, host.view("tv_name", 0).getRootView().findViewById(host.idOf("v_update")).getVisibility());
        host.shot("home");
        host.tap("baseViewBG", 0);                    // series 101's row: the VIP program on that series
        Lessons.assertTop(host, com.cyvalia.xiaofan.activity.vip.VIPProgramActivity.class);
        for (int i = 0; i < 100 && !"Phonics Monster 自然拼读".equals(text("tv_book")); i++) host.waitMs(100);
        assertEquals("Phonics Monster 自然拼读", text("tv_book"));
    }

    /** The Me tab shows the user's name and masked phone; its entries open their screens. */
    @Test
    public void meTabShowsTheUserAndOpensItsEntries() throws Exception {
        openMeTab();
        assertEquals("小凡", text("tv_center_name"));
        assertEquals("138****0001", text("tv_phone"));
        assertEquals("退出登录", text("tv_tvQuit"));
        host.shot("me");
        host.tap("fl_me_coupon", 0);
        assertOpened("/user/CouponActivity", "com.cyvalia.user.activity.coupon.CouponActivity");
        if (!(host.top() instanceof MainActivity)) host.back();
        host.tap("fl_me_unlock_record", 0);
        assertOpened("/book/MyUnlockedActivity", "com.cyvalia.book.activity.MyUnlockedActivity");
    }

    /** A user with no contact phone (an empty one) still gets the Me tab, with no phone shown. */
    @Test
    public void meTabShowsAUserWithoutAPhone() throws Exception {
        openMeTab();
        com.cyvalia.api.entity.login.StudentInfo user = ConfigApplication.instance.getPUserInfo();
        user.setContactPhone("");
        ConfigApplication.instance.setPUserInfo(user);
        host.tap("fl_me_coupon", 0);                  // the Me tab shows the user again when the learner comes back
        if (!(host.top() instanceof MainActivity)) host.back();
        assertEquals("小凡", text("tv_center_name"));
        assertEquals("", text("tv_phone"));
    }

    /** Logging out asks first (CommomDialogText), then clears the user and leaves for the login screen. */
    @Test
    public void logoutAsksThenClearsTheUserAndOpensLogin() throws Exception {
        openMeTab();
        host.tap("ll_quit", 0);
        assertEquals("确定要退出登录吗？", text("tvSubmitResultDalog"));
        host.tap("tvCancle", 0);
        assertTrue(ConfigApplication.instance.getPUserInfo() != null);
        host.tap("ll_quit", 0);
        host.tap("tvYes", 0);
        host.waitMs(1000);
        assertTrue(ConfigApplication.instance.getPUserInfo() == null);
        assertTrue(!(host.top() instanceof MainActivity)); // finishAllActivity
        assertOpened("/main/LoginActivity", "com.cyvalia.xiaofan.activity.login.LoginActivity");
    }

    /** The lower-case book route opens the empty placeholder screen. */
    @Test
    public void bookRouteOpensThePlaceholder() throws Exception {
        Books.arouterHere(host);
        ARouter.getInstance().build("/book/bookactivity").navigation();
        host.settle();
        assertTrue(host.top() instanceof com.cyvalia.book.activity.BookActivity);
    }

    /** The parent gate refuses a wrong product and lets the right one through to the orders. */
    @Test
    public void parentGateRefusesAWrongProductAndPassesTheRightOne() throws Exception {
        Books.arouterHere(host);
        Lessons.login(host);
        openMain();
        Lessons.until(host, () -> !host.find("ivAdvertisementClose").isEmpty()); // the advert comes with the server's answer
        host.tap("ivAdvertisementClose", 0);
        host.tap("tab_me", 0);
        host.tap("llAllOrder", 0);
        Lessons.until(host, () -> !host.find("tv_left").isEmpty());
        host.tap("ivCancel", 0);                      // closed: the gate goes and nothing opens
        assertTrue(host.find("tv_left").isEmpty());
        assertTrue(host.top() instanceof MainActivity);
        host.tap("llAllOrder", 0);
        Lessons.until(host, () -> !host.find("tv_left").isEmpty());
        int product = product(text("tv_left"));
        host.shot("gate");
        enter(product >= 10 ? "11" : product == 1 ? "2" : "1"); // 11 is no product of two digits 1-9
        assertEquals("验证失败", String.valueOf(ShadowToast.getTextOfLatestToast()));
        assertTrue(host.find("tv_left").isEmpty());
        assertTrue(host.top() instanceof MainActivity);
        host.tap("llAllOrder", 0);
        Lessons.until(host, () -> !host.find("tv_left").isEmpty());
        enter(String.valueOf(product(text("tv_left"))));
        Lessons.until(host, () -> !(host.top() instanceof MainActivity));
        assertOpened("/user/MyOrderListsActivity", "com.cyvalia.user.activity.order.MyOrderListsActivity");
    }

    private static int product(String question) { // "7 x 8 = "
        String[] p = question.replace("=", "").trim().split(" x ");
        return Integer.parseInt(p[0].trim()) * Integer.parseInt(p[1].trim());
    }

    private void enter(String digits) {
        for (char c : digits.toCharArray()) host.tap("tv_text", c - '0');
    }

    /** Without a login the home says so, no advert pops up, and a tab switch opens the login screen instead. */
    @Test
    public void withoutLoginATabSwitchOpensLogin() throws Exception {
        Books.arouterHere(host);
        Lessons.server();
        openMain();
        assertTrue(host.find("ivAdvertisementClose").isEmpty());
        assertEquals("登录/注册", text("tv_name"));
        host.tap("tab_me", 0);
        assertOpened("/main/LoginActivity", "com.cyvalia.xiaofan.activity.login.LoginActivity");
        BottomNavigationView tabs = host.top() instanceof MainActivity ? (BottomNavigationView) host.view("bottomNavigationView", 0) : null;
        if (tabs != null) assertEquals(host.idOf("tab_home"), tabs.getSelectedItemId());
    }

    /** The screen the route names is on top, or (while its route table is not in) ARouter was asked for the route. */
    private void assertOpened(String path, String screen) {
        String top = host.top() == null ? "-" : host.top().getClass().getName();
        String asked = String.valueOf(ShadowToast.getTextOfLatestToast());
        assertTrue(top + " / " + asked, top.equals(screen) || asked.contains("[" + path + "]"));
    }
}
