package com.cyvalia.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.cyvalia.api.RetrofitManager;
import com.cyvalia.api.entity.book.MyBook;
import com.cyvalia.api.http.RxAdapter;
import com.cyvalia.common.app.ConfigApplication;
import com.cyvalia.common.constant.ARouterCommonKt;
import com.cyvalia.common.kt.APIktKt;
import com.cyvalia.host.DeviceRunner;
import com.cyvalia.host.Host;
import com.cyvalia.lenapp.activity.LoginLenActivity;
import com.cyvalia.lenapp.activity.MainLenActivity;
import com.cyvalia.api.entity.location.AddressInfo;
import com.cyvalia.common.lepRequest.common.lelConsts;
import com.cyvalia.common.lepRequest.request.lelCommonRequest;
import com.cyvalia.common.lepRequest.request.lelCommonRequestCallback;
import com.cyvalia.common.util.StringTUtils;
import com.cyvalia.lenapp.fargment.AboutAppFragment;
import com.cyvalia.lenapp.fargment.HarvestAddressEditFragment;
import com.cyvalia.lenapp.fargment.HarvestAddressFragment;
import com.cyvalia.lenapp.fargment.MyUnlockedFragment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.rxjava3.observers.TestObserver;

/**
 * The tablet (Len) screens (and the Me panels): a large landscape screen, so
 * ARouterCommon's start functions pick the /len/ routes; everything on the server stand-in.
 */
@RunWith(DeviceRunner.class)
@Config(qualifiers = DeviceRunner.TABLET)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TabletTest {
    private final Host host = new Host();

    @After
    public void close() {
        host.close();
    }

    /** Opens the screen the route names (as ARouter's navigation does), once the path is the tablet one. */
    private void go(String path, Class<? extends Activity> screen) {
        assertEquals("/len/" + screen.getSimpleName(), path);
        Lessons.open(host, new Intent(host.app, screen));
        host.waitMs(1000);
    }

    /** The screen the route names is on top, or (while the len route table is not in) ARouter was asked for it. */
    private void assertOpened(Class<? extends Activity> screen) {
        String top = host.top() == null ? "-" : host.top().getClass().getName();
        String asked = String.valueOf(ShadowToast.getTextOfLatestToast());
        assertTrue(top + " / " + asked, top.equals(screen.getName()) || asked.contains("[/len/" + screen.getSimpleName() + "]"));
    }

    private String text(String id) {
        return ((TextView) host.view(id, 0)).getText().toString();
    }

    private Fragment panel(String tag) {
        return ((MainLenActivity) host.top()).getSupportFragmentManager().getFragments().stream()
                .map(f -> f.getChildFragmentManager().findFragmentByTag(tag)).filter(f -> f != null && f.isAdded())
                .findFirst().orElse(null);
    }

    /**
     * Pad: book 英语 一年级上册's Test (T056) on the landscape screen: each question's options are all laid out under
     * its audio (the list is not squeezed into the screen's short height), so the second question's B is picked; handed in: the grade.
     * The read-aloud question (QT2235) lists its sentence under its start and scores the sentence read.
     */
    @Test
    public void controlTestShowsEveryOptionOnTheTablet() throws Exception {
        org.robolectric.Shadows.shadowOf(host.app).grantPermissions(android.Manifest.permission.RECORD_AUDIO,
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Books.open(host, 1005);
        Books.tapRow(host, "tvNewBFChildItemTips", Books.texts(host, "tvNewBFChildItemTips").indexOf("Test"));
        for (int i = 0; i < 100 && host.find("tvContraLesNumber").isEmpty(); i++) host.waitMs(100);
        host.waitMs(500);
        host.tap("v_parent", 1);
        assertEquals(6, host.find("v_parent").size()); // both questions' three options, the picked one too
        host.tap("ivContraLesNext", 0);
        host.waitMs(800);
        host.tap("v_parent", 4);
        host.tap("tvContraLesSubmit", 0);
        host.waitMs(1500);
        assertFalse(host.find("tvYes").isEmpty()); // the grade
        // Phonics Monster 1's read-aloud set (PM1-U1-CB2): past the word order, the sentence is listed under its
        // start, its row chosen and read into its record button: scored on the landscape screen
        for (String[] f : new String[][]{{"com.cyvalia.common.tool.oral.OralUtil", "oralUtil"}, {"com.stkouyu.SkEgnManager", "instance"}}) {
            java.lang.reflect.Field field = Class.forName(f[0]).getDeclaredField(f[1]); // the speech engine keeps its first app
            field.setAccessible(true);
            field.set(null, null);
        }
        Lessons.open(host, new Intent(host.app, com.cyvalia.lesson.activity.opw.ContrallLessonActivity.class).putExtra("parttest_type", 5)
                .putExtra("LESSONCONTROLLERDATA", LessonsITest.practice(Lessons.templateOut(host, "PM1-U1-CB2"))));
        for (int i = 0; i < 100 && host.find("tvContraLesNumber").isEmpty(); i++) host.waitMs(100);
        host.waitMs(500);
        host.tap("ivContraLesNext", 0);
        host.waitMs(300);
        host.tap("tvQt2235Start", 0);
        host.waitMs(500);
        assertEquals("I see a cat.", text("tvQE2235ItemContent"));
        host.tap("tvQE2235ItemContent", 0);
        host.waitMs(500);
        host.say("cat");
        host.tap("ivQE2235ItemRecord", 0);
        for (int i = 0; i < 100 && (host.find("tvQt2235ResultScore").isEmpty() || text("tvQt2235ResultScore").isEmpty()); i++) host.waitMs(100);
        assertTrue("the sentence scored", text("tvQt2235ResultScore").matches("[1-9][0-9]*"));
        org.robolectric.shadows.ShadowAudioRecord.clearSource();
    }

    /** Pad: LoginLen logs in with phone and password and opens MainLen with the user from the server. */
    @Test
    public void loginLenLogsInAndOpensMainLen() throws Exception {
        Lessons.server();
        assertTrue(ConfigApplication.instance.isPad());
        go(ARouterCommonKt.startLoginActivity(host.app), LoginLenActivity.class);
        Lessons.assertTop(host, LoginLenActivity.class);
        host.type("et_phone", Lessons.PHONE);
        host.type("et_pwd", "abc123");
        host.tap("cb_agree", 0);
        ARouter.openDebug();
        host.tap("tv_login", 0);
        host.waitMs(1500);
        assertOpened(MainLenActivity.class);
        // the token the server gave is the one kept, and the server takes it
        String token = ConfigApplication.instance.getPUserToken();
        assertFalse(token.isEmpty());
        TestObserver<String> vip = RetrofitManager.getInstance().getCommonService()
                .queryVipStatus(APIktKt.GetRequestBody(host.app, new JSONObject()))
                .compose(RxAdapter.exceptionTransformer()).test();
        vip.await(10, TimeUnit.SECONDS);
        vip.assertComplete();
        // pad: the live membership status comes over the websocket service that MainLen starts
        assertEquals(com.cyvalia.common.tool.webSocket.WebSocketService.class.getName(),
                org.robolectric.Shadows.shadowOf(host.app).getNextStartedService().getComponent().getClassName());
    }

    /** Pad: LoginLen's register: a new phone, the slider check sends the code, the code typed, a password set: registered and logged in on MainLen. */
    @Test
    public void registerLenCodeAndPasswordOpenMainLen() throws Exception {
        Lessons.server();
        go(ARouterCommonKt.startLoginActivity(host.app), LoginLenActivity.class);
        host.tap("cb_agree", 0);
        host.tap("tv_now_register", 0);
        Lessons.assertTop(host, com.cyvalia.lenapp.activity.RegisterLenActivity.class);
        host.type("et_phone", "13900000198");
        host.tap("tv_next", 0);
        LoginTest.slide(host);
        Lessons.assertTop(host, com.cyvalia.lenapp.activity.VerificationCodeLenActivity.class);
        host.type("et_mn_pwd", com.cyvalia.server.StandInServer.smsCode("13900000198", "register_for_xiaofan"));
        host.shot("tablet-register-code");
        host.tap("tv_next", 0);
        host.waitMs(1000);
        Lessons.assertTop(host, com.cyvalia.lenapp.activity.SetPasswordLenActivity.class);
        host.type("et_pwd", "new123");
        host.shot("tablet-register-password");
        host.tap("tv_complete", 0);
        host.waitMs(1500);
        Lessons.assertTop(host, MainLenActivity.class);
        assertEquals("13900000198", ConfigApplication.instance.getPUserInfo().getContactPhone());
    }

    /** Pad: btn_home, btn_book and btn_me show HomeLen (its banners and tiles), BookRackLen and MyLen with the server's data; the rack's all tab shows each row's own price (or none). */
    @Test
    public void mainLenTabsShowHomeBookRackAndMe() throws Exception {
        Lessons.login(host);
        go(ARouterCommonKt.startMainActivity(host.app), MainLenActivity.class);
        Lessons.assertTop(host, MainLenActivity.class);
        host.tap("ivAdvertisementClose", 0);           // today's pop-up advert (placement 1)
        RecyclerView series = (RecyclerView) host.view("recyclerViewVip", 0);
        assertEquals(3, series.getAdapter().getItemCount()); // home.json: three index series
        assertTrue(host.view("baseViewBG", 0).getHeight() > 0); // a series row's tap target
        for (int i = 1; i <= 6; i++) assertTrue("tile " + i, ((ImageView) host.view("iv_" + i, 0)).getDrawable() != null);
        assertTrue(host.view("vip_Banner", 0).getHeight() > 0);
        host.tap("v_banner", 0);                       // the banner shows, and a tap opens the page of the picture shown
        assertFalse(host.top().getClass().getName(), host.top() instanceof MainLenActivity);
        host.back();

        host.tap("btn_book", 0);
        host.waitMs(1500);
        assertTrue(host.view("iv_book", 0).isSelected());
        TestObserver<List<MyBook>> mine = RetrofitManager.getInstance().getCommonService()
                .postGetBookInfo(APIktKt.GetRequestBody(host.app, new JSONObject().put("type", 0)))
                .compose(RxAdapter.exceptionTransformer()).test();
        mine.await(10, TimeUnit.SECONDS);
        List<MyBook> books = mine.values().get(0);
        RecyclerView rack = (RecyclerView) host.view("rvChildBookList", 0);
        assertEquals(books.size(), rack.getAdapter().getItemCount());
        assertEquals(books.get(0).getBookName(), text("tvFinLibItemName"));
        host.shot("tablet-bookrack");

        host.tap("btn_me", 0);
        host.waitMs(1000);
        String name = ConfigApplication.instance.getPUserInfo().getNickName(); // as the server gave it at login
        assertEquals(name, text("tv_center_name"));
        assertEquals("138****0001", text("user_info"));
        assertEquals(name, text("etInputName"));     // the profile panel opens first
        host.shot("tablet-me");

        host.tap("btn_book", 0);                     // back on the rack: its pages kept, the unlocked list with them
        host.waitMs(500);
        assertEquals(books.size(), ((RecyclerView) host.view("rvChildBookList", 0)).getAdapter().getItemCount());

        // the all tab: a book without a price says so; after a level, no unlocked row shows the price its recycled row had
        ((com.google.android.material.tabs.TabLayout) host.view("tabLayout", 0)).getTabAt(1).view.performClick();
        host.waitMs(1500);
        android.view.View free = row("英语 三年级上册");
        assertEquals("暂无价格", ((TextView) free.findViewById(host.idOf("tvFinLibItemNoPrice"))).getText().toString());
        assertFalse(free.findViewById(host.idOf("tvFinLibItemNumber")).isShown());
        host.tap("tv_level", 0);
        host.tap("tvChoiceText", 1);
        host.tap("tvLepLibChoiceBtn", 0);
        host.waitMs(1500);
        assertFalse(row("迪士尼英语 第一级").findViewById(host.idOf("tvFinLibItemNumber")).isShown()); // it showed 49.00
    }

    /** The rack row (of any tab) that shows this book name. */
    private android.view.View row(String name) {
        for (android.view.View v : host.find("tvFinLibItemName"))
            if (((TextView) v).getText().toString().equals(name)) return (android.view.View) v.getParent();
        throw new AssertionError("no row " + name);
    }

    /** Pad: MyLen's entries put their panels beside the menu (the unlock move tip only for a row, the licence picture, the push switch); logging out goes back to LoginLen. */
    @Test
    public void myLenEntriesAddTheirPanels() throws Exception {
        Lessons.login(host);
        go(ARouterCommonKt.startMainActivity(host.app), MainLenActivity.class);
        host.tap("ivAdvertisementClose", 0);
        host.tap("btn_me", 0);

        host.tap("fl_me_unlock_record", 0);
        host.waitMs(1000);
        assertTrue(panel("MyUnlockedFragment") instanceof MyUnlockedFragment);
        assertTrue(host.find("tvunlockbooktipTrueBtn").isEmpty()); // the move tip shows only for a row's button: its confirm with no row chosen failed (bookItem null)
        host.tap("tvMyUnLockedItemBtn", 0);
        assertEquals("确定", text("tvunlockbooktipTrueBtn"));
        host.tap("tvunlockbooktipCancleBtn", 0);
        assertTrue(host.find("tvunlockbooktipTrueBtn").isEmpty());
        assertTrue(host.view("fl_me_unlock_record", 0).isSelected());

        host.tap("clUserInfo", 0);                     // pad: the profile panel's sex row and save button on the screen; name and sex saved
        host.waitMs(1000);
        android.graphics.Rect seen = new android.graphics.Rect();
        for (String id : new String[]{"rlInputSex", "tvSave"}) {
            assertTrue(id, host.view(id, 0).getGlobalVisibleRect(seen) && seen.width() > 0 && seen.height() > 0);
        }
        host.type("etInputName", "小帆");
        host.tap("rlInputSex", 0);
        host.tap("tv_girl", 0);
        host.tap("tvSave", 0);
        host.waitMs(1000);
        assertEquals("小帆", ConfigApplication.instance.getPUserInfo().getNickName());
        assertEquals(2, ConfigApplication.instance.getPUserInfo().getSex());

        host.tap("fl_me_coupon", 0);                   // pad: each coupon tab says what it lists
        host.waitMs(1000);
        assertEquals(4, new java.util.HashSet<>(java.util.Arrays.asList(text("tvCouponAll"), text("tvCouponUnUser"),
                text("tvCouponUsed"), text("tvCouponExpired"))).size());

        host.tap("fl_me_about", 0);
        host.waitMs(1000);
        assertTrue(panel("AboutAppFragment") instanceof AboutAppFragment);
        assertEquals("1.22.01", text("tvAboutfingerLocation"));
        host.tap("fl_license", 0);                     // the licence picture over the panel; its back arrow hides it
        android.view.ViewGroup licence = (android.view.ViewGroup) host.view("view_license", 0);
        ImageView picture = (ImageView) licence.getChildAt(0);
        assertEquals(host.app.getDrawable(com.cyvalia.user.R.drawable.yyzz_gs).getConstantState(), picture.getDrawable().getConstantState());
        assertTrue(picture.getHeight() > 0);
        host.tap("iv_back_license", 0);
        assertTrue(host.find("view_license").isEmpty());
        host.tap("tvICPBtn", 0);                       // the filing page (WebLen): a finger on it reaches the page
        host.waitMs(1000);
        android.view.View page = host.view("swipeRefreshLayout", 0);
        host.touch("swipeRefreshLayout", page.getWidth() / 2f, page.getHeight() / 2f);
        assertOpened(com.cyvalia.common.web.WebLenActivity.class);
        assertEquals("https://beian.miit.gov.cn/#/home", host.top().getIntent().getStringExtra("url"));
        host.back();

        host.tap("llSet", 0);                          // settings: 修改密码 and 注销账户 (asked) open the code page
        host.waitMs(1000);
        host.tap("fl_change_password", 0);
        host.waitMs(500);
        assertOpened(com.cyvalia.lenapp.activity.RegisterLenActivity.class);
        assertEquals("password_for_xiaofan", host.top().getIntent().getStringExtra("sendType"));
        host.back();
        host.tap("fl_delete_account", 0);
        host.tap("tvYes", 0);
        host.waitMs(500);
        assertOpened(com.cyvalia.lenapp.activity.RegisterLenActivity.class);
        assertEquals("cancellation_for_xiaofan", host.top().getIntent().getStringExtra("sendType"));
        host.back();
        android.widget.CompoundButton push = (android.widget.CompoundButton) host.view("swhChoose", 0);
        boolean was = push.isChecked();
        for (boolean on : new boolean[]{!was, was}) { // the push switch flipped reaches the server, then back
            host.tap("swhChoose", 0);
            host.waitMs(500);
            assertEquals(on, push.isChecked());
            assertEquals(on ? 1 : 0, ConfigApplication.instance.getPUserInfo().getPushStatus());
        }

        host.tap("fl_logout", 0);
        ARouter.openDebug();
        host.tap("tvYes", 0);
        host.waitMs(1500);
        assertOpened(LoginLenActivity.class);
        assertTrue(ConfigApplication.instance.getPUserInfo() == null);
    }

    /** Pad: Me's messages, the coupon notices of a user without coupons (CouponLen): its tabs say what they list, an empty one says so. */
    @Test
    public void couponNoticesWithoutCouponsSaySo() throws Exception {
        Lessons.login(host, "13800000002");
        go(ARouterCommonKt.startMainActivity(host.app), MainLenActivity.class);
        host.tap("ivAdvertisementClose", 0);
        host.tap("btn_me", 0);
        host.tap("rlMsg", 0);
        host.waitMs(1000);
        host.tap("rlCouponNotice", 0);
        host.waitMs(1500);
        assertOpened(com.cyvalia.lenapp.activity.CouponLenActivity.class);
        assertEquals(4, new java.util.HashSet<>(java.util.Arrays.asList(text("tvCouponAll"), text("tvCouponUnUser"),
                text("tvCouponUsed"), text("tvCouponExpired"))).size());
        List<android.view.View> none = host.find("tvCouponChildNoData");
        assertFalse(none.isEmpty());
        for (android.view.View v : none) assertFalse(((TextView) v).getText().toString().isEmpty());
    }

    /** Pad: the address entry lists the user's addresses from the server; "add" puts the edit form in the panel. */
    @Test
    public void myLenAddressesListAndOpenTheEditForm() throws Exception {
        Lessons.login(host);
        go(ARouterCommonKt.startMainActivity(host.app), MainLenActivity.class);
        host.tap("ivAdvertisementClose", 0);
        host.tap("btn_me", 0);
        host.tap("fl_me_shipping_address", 0);
        host.waitMs(1500);
        assertTrue(panel("HarvestAddressFragment") instanceof HarvestAddressFragment);
        List<AddressInfo> mine = addresses();
        RecyclerView rows = (RecyclerView) host.view("rvAddress", 0);
        assertEquals(mine.size(), rows.getAdapter().getItemCount());
        assertEquals(mine.get(0).getReceiverName(),
                ((TextView) rows.getChildAt(0).findViewById(host.idOf("tvName"))).getText().toString());
        host.shot("tablet-addresses");
        host.tap("addRl", 0);
        host.waitMs(1000);
        assertTrue(panel("HarvestAddressEditFragment") instanceof HarvestAddressEditFragment);
    }

    /** The user's addresses as the server lists them (lelConsts.GET_MY_HARVESTADDRESS, as the address panel asks). */
    private List<AddressInfo> addresses() throws Exception {
        final List<List<AddressInfo>> got = new java.util.ArrayList<>();
        com.alibaba.fastjson.JSONObject param = StringTUtils.OuterParametersTokenFast(host.app);
        com.alibaba.fastjson.JSONObject data = new com.alibaba.fastjson.JSONObject();
        data.put("pageCount", 999);
        data.put("pageNum", 1);
        param.put("data", data);
        lelCommonRequest.getInstance().upLoadData(param.toString(), lelConsts.GET_MY_HARVESTADDRESS, "list",
                new lelCommonRequestCallback<List<AddressInfo>>() {
                    @Override public void onSuccess(List<AddressInfo> out) { got.add(out); }
                    @Override public void onError(String msg) { }
                    @Override public void onFailures(Exception e) { }
                    @Override public void onRequsetResultUI() { }
                });
        for (int i = 0; i < 100 && got.isEmpty(); i++) host.waitMs(50);
        assertFalse("no address list", got.isEmpty());
        return got.get(0);
    }

    /** Pad: the rack's search box puts the search panel over the rack; a name lists its books, one no book has the notice. */
    @Test
    public void rackSearchPanelListsMatchingBooks() throws Exception {
        Lessons.login(host);
        go(ARouterCommonKt.startMainActivity(host.app), MainLenActivity.class);
        host.tap("ivAdvertisementClose", 0);
        host.tap("btn_book", 0);
        host.waitMs(1000);
        host.tap("ll_search", 0);
        android.widget.EditText name = (android.widget.EditText) host.view("etSearchLibName", 0);
        name.setText("reader");
        name.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        host.waitMs(1000);
        RecyclerView rows = (RecyclerView) host.view("rvSearchLibBookList", 0);
        java.util.Set<Long> ids = new java.util.HashSet<>();
        for (Object b : ((com.chad.library.adapter.base.BaseQuickAdapter<?, ?>) rows.getAdapter()).getData()) ids.add(((MyBook) b).getBookId());
        assertEquals(java.util.Set.of(1003L, 1004L, 1008L), ids);
        host.shot("tablet-search");
        name.setText("zzz");
        name.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        host.waitMs(1000);
        assertEquals(0, rows.getAdapter().getItemCount());
        assertTrue(host.view("tvSearchLibBookListNoData", 0).isShown());
        host.tap("tvSearchLibCancel", 0);
        assertTrue(host.find("etSearchLibName").isEmpty());
    }

    /** A click on MainLen without a login opens LoginLen instead. */
    @Test
    public void mainLenWithoutLoginSendsClicksToLoginLen() throws Exception {
        Lessons.server();
        go(ARouterCommonKt.startMainActivity(host.app), MainLenActivity.class);
        Lessons.assertTop(host, MainLenActivity.class);
        assertEquals("登录/注册", text("tvName"));
        ARouter.openDebug();
        host.tap("btn_book", 0);
        assertOpened(LoginLenActivity.class);
    }
}
