package com.cyvalia.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewParent;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.cyvalia.common.app.ConfigApplication;
import com.cyvalia.common.lepRequest.common.lelConsts;
import com.cyvalia.common.lepRequest.request.lelCommonRequest;
import com.cyvalia.common.lepRequest.request.lelCommonRequestCallback;
import com.cyvalia.common.util.Des3Util;
import com.cyvalia.common.util.StringTUtils;
import com.cyvalia.host.DeviceRunner;
import com.cyvalia.host.Host;
import com.cyvalia.common.tool.webSocket.WebSocketService;
import com.cyvalia.server.StandInServer;
import com.cyvalia.server.UserAreaHandler;
import com.cyvalia.user.activity.AboutAppActivity;
import com.cyvalia.user.activity.UpdateUserInfoActivity;
import com.cyvalia.user.activity.UserHelpActivity;
import com.cyvalia.user.activity.UserSetActivity;
import com.cyvalia.user.activity.coupon.CouponActivity;
import com.cyvalia.user.activity.location.EditHarvestAddressActivity;
import com.cyvalia.user.activity.location.MyHarvestAddressActivity;
import com.cyvalia.user.activity.notice.MsgPageActivity;
import com.cyvalia.user.activity.notice.NoticeDetailActivity;
import com.cyvalia.user.activity.notice.NoticeHtmlActivity;
import com.cyvalia.user.activity.notice.SysMsg;
import com.cyvalia.user.activity.order.MyOrderListsActivity;
import com.cyvalia.user.activity.pay.CurrencyChooseActivity;
import com.cyvalia.user.activity.pay.PayDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The user area: each job's first screen opened after a login, with the extras its caller gives
 * (MyFragment's routes carry none), on the stand-in's orders, coupons, addresses and notices.
 */
@RunWith(DeviceRunner.class)
@Config(qualifiers = "+zh-rCN")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UserAreaTest {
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

    /** Paying with Alipay answers unpaid; only the provider (test side) sets paid, then the success page opens. */
    @Test
    public void payingAnOrderStaysUnpaidUntilTheProviderSaysPaid() throws Exception {
        openPayPage();
        assertTrue(shadowOf((WebView) host.view("webViewLibrary", 0)).getLastLoadedUrl().contains("orderId=" + UNPAID));
        assertEquals(View.VISIBLE, host.view("tvCancel", 0).getVisibility());
        host.js("JsCallAndroid", "commodityPayment", pageAsks(lelConsts.BASE_URL + "api/order/pay", "orderId", UNPAID, "payChannel", 3));
        host.waitMs(1500);
        Lessons.assertTop(host, PayDetailActivity.class);
        assertEquals(1, status(UNPAID));
        UserAreaHandler.markPaid(Lessons.PHONE, UNPAID);
        host.js("JsCallAndroid", "beginOrderStatusInquire");
        host.waitMs(2000);
        assertEquals("com.cyvalia.user.activity.pay.PaySuccessfulActivity", host.top().getClass().getName());
    }

    /** On the pay page the book coins are chosen: their page shows the balance, using them lowers the price; Alipay, and WeChat (not installed), leave it unpaid. */
    @Test
    public void bookCoinsLowerThePriceAndPayingStaysUnpaid() throws Exception {
        openPayPage();
        host.js("JsCallAndroid", "OpenCurrencyInfo", "{\"orderId\":\"" + UNPAID + "\",\"use\":0}");
        host.waitMs(500);
        Lessons.assertTop(host, CurrencyChooseActivity.class);
        assertEquals(List.of("500", "390", "¥ 39.00"), List.of(texts("tvCurrencyChTotal").get(0), texts("tvCurrencyChUsable").get(0), texts("tvCurrencyChCanUse").get(0)));
        assertTrue(host.view("ivCurrencyChUnChoice", 0).isSelected());
        host.tap("ivCurrencyChChoice", 0);
        host.shot("coins");
        host.tap("ivCurrencyChSubmit", 0);
        host.waitMs(500);
        Lessons.assertTop(host, PayDetailActivity.class);
        assertEquals("159.00", order(UNPAID).get("orderPrice"));
        host.js("JsCallAndroid", "commodityPayment", pageAsks(lelConsts.BASE_URL + "api/order/pay", "orderId", UNPAID, "payChannel", 3));
        host.waitMs(1500);
        Lessons.assertTop(host, PayDetailActivity.class);
        host.js("JsCallAndroid", "commodityPayment", pageAsks(lelConsts.BASE_URL + "api/order/pay", "orderId", UNPAID, "payChannel", 6));
        assertEquals(host.app.getString(com.cyvalia.common.R.string.msg_uninstall_wechat), ShadowToast.getTextOfLatestToast());
        assertEquals(1, status(UNPAID));
        assertEquals(500, UserAreaHandler.of(Lessons.PHONE).coins);
    }

    /** The order list shows the stand-in's orders; cancelling the unpaid one reaches the server. */
    @Test
    public void ordersShowAndTheUnpaidOneIsCancelled() throws Exception {
        open(new Intent(host.app, MyOrderListsActivity.class).putExtra("index", 1));
        host.shot("orders");
        assertTrue(texts("tvBookName").contains("小凡英语年度会员"));
        touchBesideTheRows("vpMyOrdersList", 0.9f, 0.45f);
        tapOnPage("tvCancelOrder", 0);
        host.tap("tvYes", 0);
        host.waitMs(500);
        assertEquals(2, status(UNPAID));
        assertFalse(texts("tvBookName").contains("小凡英语年度会员"));
    }

    /** A sent order's detail (the row's OrderInfo, as its route carries) shows the parcel; confirming receipt reaches the server. */
    @Test
    public void sentOrderShowsItsParcelAndIsConfirmed() throws Exception {
        open(new Intent(host.app, MyOrderListsActivity.class).putExtra("index", 3));
        Object row = ((com.chad.library.adapter.base.BaseQuickAdapter<?, ?>) ((androidx.recyclerview.widget.RecyclerView) views("rvMyOrdersList").get(0)).getAdapter()).getData().get(0);
        open(new Intent(host.app, com.cyvalia.user.activity.order.OrderDetailActivity.class).putExtra("orderInfo", (java.io.Serializable) row));
        assertTrue(texts("tvShipNum").get(0).endsWith("SF1234567890"));
        host.drag("rlContentMid", 0, -700); // the page swiped up to its buttons
        host.tap("tvPayInto", 0);
        host.waitMs(500);
        assertEquals(11, status("2024111500002"));
    }

    /** An order label with an empty colour is drawn in the main colour, in the list and in the detail (both threw). */
    @Test
    @SuppressWarnings("unchecked")
    public void orderLabelWithAnEmptyColourShows() throws Exception {
        ((Map<String, Object>) ((List<?>) order(UNPAID).get("labelsDictList")).get(0)).put("colour", "");
        open(new Intent(host.app, MyOrderListsActivity.class).putExtra("index", 1));
        assertTrue(texts("tvBookName").contains("小凡英语年度会员"));
        Object row = ((com.chad.library.adapter.base.BaseQuickAdapter<?, ?>) ((androidx.recyclerview.widget.RecyclerView) views("rvMyOrdersList").get(0)).getAdapter()).getData().get(0);
        open(new Intent(host.app, com.cyvalia.user.activity.order.OrderDetailActivity.class).putExtra("orderInfo", (java.io.Serializable) row));
        assertTrue(texts("tvOrderNum").get(0).endsWith(UNPAID));
    }

    /** A pay page opened without an order closes when the user gives up paying (it kept the user). */
    @Test
    public void payPageWithoutAnOrderClosesOnGivingUp() throws Exception {
        open(new Intent(host.app, PayDetailActivity.class).putExtra("url", lelConsts.HTMLWEB_BUSYINFO + "?" + lelConsts.HtmlComParam(host.app)));
        host.tap("ivBack", 0);
        host.tap("tvCancle", 0); // 放弃
        assertFalse(host.top() instanceof PayDetailActivity);
    }

    /** My coupons list the stand-in's coupons; the trial is used at once; using the membership one opens its unpaid order's page. */
    @Test
    public void couponsShowAndUsingOneOpensTheOrderPage() throws Exception {
        open(new Intent(host.app, CouponActivity.class));
        host.shot("coupons");
        List<String> names = texts("tvvCouponItemName");
        assertTrue(names.toString(), names.get(0).contains("会员立减 30 元"));
        touchBesideTheRows("vpCouponList", 0.9f, 0.45f);
        Lessons.assertTop(host, CouponActivity.class);
        // the 7-day trial is used at once: its days go to the membership (the notice tells the new date), it is used
        host.scroll("rvCouponChildList", 1);
        names = texts("tvvCouponItemName");
        int trial = 0;
        while (trial < names.size() - 1 && !names.get(trial).contains("7 天会员体验券")) trial++;
        assertTrue(names.toString(), names.get(trial).contains("7 天会员体验券"));
        tapOnPage("tvCouponItemBtn", trial);
        host.waitMs(500);
        assertTrue(host.dump(), texts("tvSubmitResultDalog").get(0).contains("已使用，会员有效期至"));
        assertEquals(1L, ((Number) UserAreaHandler.of(Lessons.PHONE).coupons.get(1).get("status")).longValue());
        host.tap("tvCancle", 0);
        host.scroll("rvCouponChildList", 0);
        tapOnPage("tvCouponItemBtn", 0);
        host.waitMs(500);
        Lessons.assertTop(host, PayDetailActivity.class);
        String loaded = shadowOf((WebView) host.view("webViewLibrary", 0)).getLastLoadedUrl();
        assertTrue(loaded, loaded.contains("myCouponId=7001") && loaded.contains("orderId=" + UNPAID)
                && loaded.contains("token=" + Des3Util.encode(ConfigApplication.instance.getPUserToken()).replace(" ", "") + "&")); // the page pays with it
        try (java.io.InputStream in = new java.net.URL(loaded).openStream()) { // the page: the goods, the coupon's 30 off, what is to be paid
            String page = new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
            assertTrue(page, page.contains("小凡英语年度会员　¥198.00") && page.contains("优惠券：会员立减 30 元，-¥30.00") && page.contains("应付：¥168.00"));
        }
        assertEquals("168.00", order(UNPAID).get("orderPrice"));
    }

    /** The pay page's coupon choice: one coupon chosen, another's explanation opened, confirmed: the chosen one reaches the page. */
    @Test
    public void theChosenCouponStaysChosenWhenAnothersExplanationOpens() throws Exception {
        Map<String, Object> second = new java.util.LinkedHashMap<>(UserAreaHandler.of(Lessons.PHONE).coupons.get(0));
        second.put("myCouponId", 7005); // a second coupon for the membership order, beside 7001
        UserAreaHandler.of(Lessons.PHONE).coupons.add(second);
        openPayPage();
        host.js("JsCallAndroid", "OpenCouponList", "{\"myCouponId\":\"\",\"orderId\":\"" + UNPAID + "\"}");
        host.waitMs(1000);
        Lessons.assertTop(host, com.cyvalia.user.activity.coupon.CouponChoiceActivity.class);
        host.tap("cbCouponItemChoice", 0);
        host.tap("tvCouponItemExplain", 1);
        host.tap("ivCouponChoConfirm", 0);
        host.waitMs(500);
        String loaded = shadowOf((WebView) host.view("webViewLibrary", 0)).getLastLoadedUrl();
        assertTrue(loaded, loaded.contains("myCouponId=7001&"));
    }

    /** The coupons pulled to refresh and left before the list answers (the answer read the closed page's view and crashed). */
    @Test
    public void couponsLeftWhileTheyRefresh() throws Exception {
        open(new Intent(host.app, CouponActivity.class));
        androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener pull =
                org.robolectric.util.ReflectionHelpers.getField(views("srfCouponChildList").get(0), "mListener");
        pull.onRefresh();
        host.close();
        host.waitMs(500);
    }

    /**
     * Coupons got by exchanging codes are the account's own: listed with their kind's amount; the membership one used
     * opens its unpaid membership order's page; a lesson book (Oxford Phonics World 1) ordered through the page bridge, whose
     * coupon choice offers the exchanged picture-book voucher.
     */
    @Test
    public void exchangedCouponsAreUsedAndALessonBookIsOrdered() throws Exception {
        String phone = "13800000002";
        Lessons.login(host, phone);
        UserAreaHandler.reset(phone);
        for (String code : new String[]{"CP15QUAN55", "CP20QUAN88"}) {
            String answer = pageAsks(lelConsts.EXCHANGE_COUPON, "SNCode", Des3Util.encode(code));
            assertTrue(answer, answer.contains("兑换成功"));
        }
        open(new Intent(host.app, CouponActivity.class));
        List<String> names = texts("tvvCouponItemName");
        int membership = 0, voucher = 0;
        while (membership < names.size() - 1 && !names.get(membership).contains("会员立减 15 元")) membership++;
        while (voucher < names.size() - 1 && !names.get(voucher).contains("绘本 20 元代金券")) voucher++;
        assertEquals(names.toString(), List.of("-15.0", "-20.0"), List.of(texts("tvCouponItemAmount").get(membership), texts("tvCouponItemAmount").get(voucher)));
        host.tap("tvCouponItemBtn", host.find("tvCouponItemBtn").indexOf(views("tvCouponItemBtn").get(membership)));
        host.waitMs(500);
        Lessons.assertTop(host, PayDetailActivity.class);
        String loaded = shadowOf((WebView) host.view("webViewLibrary", 0)).getLastLoadedUrl();
        assertTrue(loaded, loaded.contains("myCouponId=903") && loaded.contains("orderId=2024120100005"));
        Lessons.open(host, new Intent(host.app, com.cyvalia.common.web.WebActivity.class).putExtra("url", lelConsts.HTMLWEB_HELP));
        host.js("JsCallAndroid", "ShowVipFunction", "{\"consumerType\":1,\"productId\":\"5105\",\"book_type\":2}");
        Books.passGate(host);
        host.waitMs(1000);
        Lessons.assertTop(host, PayDetailActivity.class);
        Map<String, Object> made = UserAreaHandler.of(phone).orders.get(0);
        assertEquals(List.of("Oxford Phonics World 1", "88.00", 1), List.of(made.get("productName"), made.get("orderPrice"), made.get("orderStatus")));
        host.js("JsCallAndroid", "OpenCouponList", "{\"myCouponId\":\"\",\"orderId\":\"" + made.get("orderId") + "\"}");
        host.waitMs(1000);
        Lessons.assertTop(host, com.cyvalia.user.activity.coupon.CouponChoiceActivity.class);
        names = texts("tvvCouponItemName");
        assertEquals(names.toString(), 1, names.size()); // a book's order: the voucher, not the membership coupon
        assertTrue(names.get(0), names.get(0).contains("绘本 20 元代金券"));
    }

    /** The address list shows the stand-in's address; a new one saved through the form reaches the server. */
    @Test
    public void addressesShowAndANewOneIsAdded() throws Exception {
        open(new Intent(host.app, MyHarvestAddressActivity.class));
        assertEquals("张小凡", texts("tvName").get(0));
        assertEquals("139 1234 5678", texts("tvTel").get(0));
        host.tap("addRl", 0);
        Lessons.assertTop(host, EditHarvestAddressActivity.class);
        fillAddress("李小帆", "13700000000", "天河路 100 号 2 栋");
        host.tap("tvSave", 0);
        host.waitMs(500);
        List<Map<String, Object>> saved = UserAreaHandler.of(Lessons.PHONE).addresses;
        Lessons.until(host, () -> saved.size() == 2 && host.top() instanceof MyHarvestAddressActivity);
        assertEquals(2, saved.size());
        assertEquals("李小帆", saved.get(1).get("receiverName"));
        Lessons.assertTop(host, MyHarvestAddressActivity.class);
        host.shot("addresses");
    }

    /** The profile form shows the nickname; a new one, the sex picked by a finger on its row (小公主), and a new head portrait, reach the server and the cached user. */
    @Test
    public void nicknameChangeReachesTheServer() throws Exception {
        open(new Intent(host.app, UpdateUserInfoActivity.class));
        assertEquals(ConfigApplication.instance.getPUserInfo().getNickName(), ((TextView) host.view("etInputName", 0)).getText().toString());
        host.type("etInputName", "小帆");
        host.tap("rlInputSex", 0);
        host.tap("tv_girl", 0);
        assertEquals("小公主", ((TextView) host.view("tvInputSex", 0)).getText().toString());
        host.tap("bt_toolbar_right", 0);
        host.waitMs(500);
        assertEquals("小帆", ConfigApplication.instance.getPUserInfo().getNickName());
        assertEquals(2, ConfigApplication.instance.getPUserInfo().getSex());
        assertEquals("小帆", Lessons.login(host).getApiBsStudentOut().getNickName());
        assertEquals(2, Lessons.login(host).getApiBsStudentOut().getSex());
        open(new Intent(host.app, com.cyvalia.user.activity.ModifierHeadActivity.class));
        host.tap("v_parent", 2);
        host.tap("bt_toolbar_right", 0);
        host.waitMs(500);
        assertTrue(ConfigApplication.instance.getPUserInfo().getHeadPortrait().endsWith("files/avatar/dog.png"));
        assertTrue(Lessons.login(host).getApiBsStudentOut().getHeadPortrait().endsWith("files/avatar/dog.png"));
    }

    /** Settings show push on; switching it off reaches the server. */
    @Test
    public void pushSwitchReachesTheServer() throws Exception {
        open(new Intent(host.app, UserSetActivity.class));
        CompoundButton push = (CompoundButton) host.view("swhChoose", 0);
        assertTrue(push.isChecked());
        host.tap("swhChoose", 0);
        host.waitMs(500);
        assertEquals(0, ConfigApplication.instance.getPUserInfo().getPushStatus());
        assertEquals(0, Lessons.login(host).getPushStatus());
    }

    /** Log out from the Me page, confirmed, ends the session on the server and clears the user here. */
    @Test
    public void logoutClearsTheUser() throws Exception {
        open(new Intent(host.app, com.cyvalia.xiaofan.activity.MainActivity.class));
        host.tap("ivAdvertisementClose", 0); // today's pop-up advert
        com.google.android.material.bottomnavigation.BottomNavigationView tabs =
                (com.google.android.material.bottomnavigation.BottomNavigationView) host.view("bottomNavigationView", 0);
        tabs.setSelectedItemId(tabs.getMenu().getItem(2).getItemId());
        host.settle();
        host.tap("ll_quit", 0);
        host.tap("tvYes", 0);
        host.waitMs(500);
        assertTrue(ConfigApplication.instance.getPUserToken().isEmpty());
        assertEquals(null, ConfigApplication.instance.getPUserInfo());
    }

    /** The message page counts unread notices; reading all system notices clears that count. */
    @Test
    public void noticesAreCountedAndReadAll() throws Exception {
        open(new Intent(host.app, MsgPageActivity.class));
        host.waitMs(500);
        assertEquals("2", texts("tvSysNum").get(0));
        assertEquals("1", texts("tvSchoolNum").get(0));
        open(new Intent(host.app, SysMsg.class));
        assertEquals(List.of("寒假学习计划上线", "版本更新说明"), texts("tvTitle"));
        touchBesideTheRows("swipeLayoutNotice", 0.5f, 0.85f);
        host.tap("tvAllHaveRead", 0);
        host.back();
        host.waitMs(500);
        Lessons.assertTop(host, MsgPageActivity.class);
        assertTrue(texts("tvSysNum").isEmpty());
    }

    /** A plain notice opens its detail, an HTML one its page (served by the stand-in); both are marked read. */
    @Test
    public void noticeOpensItsDetailOrItsPage() throws Exception {
        open(new Intent(host.app, SysMsg.class));
        assertEquals("寒假 30 天学习计划已上线，每天 15 分钟，坚持打卡赢好礼。", texts("tvContent").get(0)); // its text, not its page's address
        host.tap("tvTitle", 1);
        host.waitMs(500);
        Lessons.assertTop(host, NoticeDetailActivity.class);
        assertEquals(List.of("版本更新说明", "新版本优化了绘本跟读的评分体验。"), List.of(texts("tvNoticeDetailTitle").get(0), texts("tvNoticeDetailContent").get(0)));
        host.shot("notice");
        host.back();
        host.tap("tvTitle", 0);
        host.waitMs(500);
        Lessons.assertTop(host, NoticeHtmlActivity.class);
        String loaded = shadowOf((WebView) host.view("webView", 0)).getLastLoadedUrl();
        assertTrue(loaded, loaded.endsWith("h5/notice.html?noticeId=N301"));
        try (java.io.InputStream in = new java.net.URL(loaded).openStream()) {
            assertTrue(new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8).contains("寒假 30 天学习计划已上线"));
        }
        Lessons.until(host, () -> UserAreaHandler.of(Lessons.PHONE).read.size() == 2);
        assertEquals(java.util.Set.of("N301", "N302"), UserAreaHandler.of(Lessons.PHONE).read.keySet());
    }

    /** The main screen starts the status socket; a membership paid on the server reaches the app and its VIP icon. */
    @Test
    public void membershipStatusIsPushedToTheApp() throws Exception {
        String phone = "13800000002";
        Lessons.login(host, phone);
        UserAreaHandler.reset(phone);
        open(new Intent(host.app, com.cyvalia.xiaofan.activity.MainActivity.class));
        Intent started = shadowOf(host.app).getNextStartedService();
        assertEquals(WebSocketService.class.getName(), started.getComponent().getClassName());
        assertEquals(ConfigApplication.instance.getPUserInfo().getStudentGuid(), started.getStringExtra("studentGuidData"));
        assertTrue(isIcon("iv_vip", com.cyvalia.xiaofan.R.drawable.ic_svip_gray));
        ServiceController<WebSocketService> service = Robolectric.buildService(WebSocketService.class, started).create().startCommand(0, 1);
        try {
            for (int i = 0; i < 100 && !StandInServer.statusConnected(phone); i++) host.waitMs(50);
            UserAreaHandler.markPaid(phone, "2024120100005");
            for (int i = 0; i < 100 && !Integer.valueOf(1).equals(ConfigApplication.instance.getPUserInfo().getIsMember()); i++) host.waitMs(50);
            assertEquals(Integer.valueOf(1), ConfigApplication.instance.getPUserInfo().getIsMember());
            assertEquals(1, ConfigApplication.instance.getPUserInfo().getMemType());
            host.waitMs(500);
            assertFalse(isIcon("iv_vip", com.cyvalia.xiaofan.R.drawable.ic_svip_gray));
        } finally {
            service.destroy();
        }
    }

    /** Help opens the stand-in's help page; customer service needs WeChat, which this device lacks. */
    @Test
    public void helpPageLoadsAndCustomerServiceAsksForWeChat() throws Exception {
        open(new Intent(host.app, UserHelpActivity.class));
        String loaded = shadowOf((WebView) host.view("webView", 0)).getLastLoadedUrl();
        assertTrue(loaded, loaded.startsWith(lelConsts.BASE_URL + "h5/userHelp.html?"));
        host.tap("ivHelpCustomer", 0);
        assertTrue(host.dump(), host.dump().contains(host.app.getString(com.cyvalia.common.R.string.msg_uninstall_wechat)));
    }

    /** About shows this version and, opened from Me without an update, no new version. */
    @Test
    public void aboutShowsTheVersion() throws Exception {
        open(new Intent(host.app, AboutAppActivity.class));
        assertEquals("1.22.01", texts("tvAboutfingerLocation").get(0));
        assertEquals(host.app.getString(com.cyvalia.common.R.string.about_new_version_no), texts("tvAboutfingerNew").get(0));
    }

    /** Rules the jobs rest on: an empty nickname, the address form's checks, and expired coupons offer no use. */
    @Test
    public void emptyNicknameShortAddressAndExpiredCouponsAreRefused() throws Exception {
        String nickName = ConfigApplication.instance.getPUserInfo().getNickName();
        open(new Intent(host.app, UpdateUserInfoActivity.class));
        host.type("etInputName", " ");
        host.tap("bt_toolbar_right", 0);
        assertEquals(host.app.getString(com.cyvalia.user.R.string.complete_regist_hint_nickname), ShadowToast.getTextOfLatestToast());
        Lessons.assertTop(host, UpdateUserInfoActivity.class);
        assertEquals(nickName, Lessons.login(host).getApiBsStudentOut().getNickName());
        host.close();
        open(new Intent(host.app, EditHarvestAddressActivity.class).putExtra("mark", 1).putExtra("position", -1));
        fillAddress("李", "13700000000", "天河路 100 号");
        host.tap("tvSave", 0);
        assertEquals(host.app.getString(com.cyvalia.common.R.string.edit_address_receiver_length), ShadowToast.getTextOfLatestToast());
        host.type("etName", "李小帆");
        host.type("etDetailAds", "天河路");
        host.tap("tvSave", 0);
        assertEquals(host.app.getString(com.cyvalia.common.R.string.edit_address_detail_length), ShadowToast.getTextOfLatestToast());
        host.waitMs(300);
        assertEquals(1, UserAreaHandler.of(Lessons.PHONE).addresses.size());
        host.close();
        open(new Intent(host.app, CouponActivity.class));
        host.tap("tvCouponExpired", 0);
        host.waitMs(300);
        assertTrue(texts("tvvCouponItemName").get(0).contains("会员立减 10 元"));
        assertTrue(views("tvCouponItemBtn").isEmpty()); // no use button, the expired stamp instead
        assertEquals(1, views("ivCouponItemShow").size());
    }

    // ---------------------------------------------------------------- helpers

    /** The order page of the unpaid order, as the order list opens it. */
    private void openPayPage() {
        String url = lelConsts.HTMLWEB_BUSYINFO + "?token=" + Des3Util.encode(ConfigApplication.instance.getPUserToken()).replace(" ", "")
                + "&" + lelConsts.HtmlComParam(host.app) + "&orderId=" + UNPAID;
        open(new Intent(host.app, PayDetailActivity.class).putExtra("url", url).putExtra("FROM", "MyOrderListActivity"));
    }

    private boolean isIcon(String id, int drawable) {
        android.graphics.drawable.Drawable d = ((android.widget.ImageView) host.view(id, 0)).getDrawable();
        return d != null && d.getConstantState() != null && d.getConstantState().equals(host.app.getDrawable(drawable).getConstantState());
    }

    private void open(Intent intent) {
        Lessons.open(host, intent);
        host.waitMs(500);
    }

    /** A finger on the page where the list shows no row (a pull-to-refresh area that held no list crashed on a touch). */
    private void touchBesideTheRows(String id, float fx, float fy) {
        View page = host.view(id, 0);
        host.touch(id, page.getWidth() * fx, page.getHeight() * fy);
    }

    /** Types the form, and picks the region the picker offers first (北京市 北京市 朝阳区). */
    private void fillAddress(String name, String phone, String detail) {
        host.type("etName", name);
        host.type("etTel", phone);
        host.type("etDetailAds", detail);
        host.tap("tvChoiceArea", 0);
        host.waitMs(500);
        host.tap("picker_submit", 0); // the picker's 完成
    }

    /** Taps the k-th view with that id on the pager's current page. */
    private void tapOnPage(String id, int k) {
        host.tap(id, host.find(id).indexOf(views(id).get(k)));
    }

    /** Texts of the views with that id on screen (a pager's other pages are off it). */
    private List<String> texts(String id) {
        List<String> out = new ArrayList<>();
        for (View v : views(id)) out.add(((TextView) v).getText().toString());
        return out;
    }

    private List<View> views(String id) {
        List<View> out = new ArrayList<>();
        for (View v : host.find(id)) if (onCurrentPage(v)) out.add(v);
        return out;
    }

    /** Whether the view is on a pager's current page (the pager keeps its other pages laid out beside it). */
    private static boolean onCurrentPage(View v) {
        View child = v;
        for (ViewParent p = v.getParent(); p instanceof View; child = (View) p, p = p.getParent()) {
            if (!(p instanceof ViewPager)) continue;
            try {
                java.lang.reflect.Field position = ViewPager.LayoutParams.class.getDeclaredField("position");
                position.setAccessible(true);
                return position.getInt(child.getLayoutParams()) == ((ViewPager) p).getCurrentItem();
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
        return true;
    }

    private static long status(String orderId) {
        return ((Number) order(orderId).get("orderStatus")).longValue();
    }

    private static Map<String, Object> order(String orderId) {
        for (Map<String, Object> o : UserAreaHandler.of(Lessons.PHONE).orders) if (orderId.equals(o.get("orderId"))) return o;
        throw new AssertionError("no order " + orderId);
    }

    /** What the order page's script does before it calls the bridge: asks the server, hands over the whole answer. */
    private String pageAsks(String url, Object... data) throws Exception {
        com.alibaba.fastjson.JSONObject param = StringTUtils.OuterParametersTokenFast(host.app);
        com.alibaba.fastjson.JSONObject d = new com.alibaba.fastjson.JSONObject();
        for (int i = 0; i < data.length; i += 2) d.put((String) data[i], data[i + 1]);
        param.put("data", d);
        final String[] answer = new String[1];
        lelCommonRequest.getInstance().upLoadData(param.toString(), url, new lelCommonRequestCallback<com.alibaba.fastjson.JSONObject>() {
            @Override public void onSuccess(com.alibaba.fastjson.JSONObject json) { answer[0] = json.toJSONString(); }
            @Override public void onError(String msg) { answer[0] = msg; }
            @Override public void onFailures(Exception e) { answer[0] = e.toString(); }
            @Override public void onRequsetResultUI() { }
        }, "Common");
        for (int i = 0; i < 100 && answer[0] == null; i++) host.waitMs(50);
        return answer[0];
    }
}
