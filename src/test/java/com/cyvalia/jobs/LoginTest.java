package com.cyvalia.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.alibaba.android.arouter.launcher.ARouter;
import com.cyvalia.common.app.ConfigApplication;
import com.cyvalia.host.DeviceRunner;
import com.cyvalia.host.Host;
import com.cyvalia.host.ShadowClassUtils;
import com.cyvalia.server.StandInServer;
import com.cyvalia.xiaofan.R;
import com.cyvalia.xiaofan.activity.MainActivity;
import com.cyvalia.xiaofan.activity.login.BindAccountActivity;
import com.cyvalia.xiaofan.activity.login.LoginActivity;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Log in with phone + password, or as a new WeChat user bind a phone by SMS code. */
@RunWith(DeviceRunner.class)
@Config(shadows = ShadowClassUtils.class, instrumentedPackages = {"com.alibaba.android.arouter.utils", "com.tencent.mm.opensdk"},
        qualifiers = DeviceRunner.PHONE) // routes found on the class path; the WeChat SDK's classes verified
public class LoginTest {
    private final Host host = new Host();

    @After
    public void close() {
        host.close();
    }

    /** The start path with consent given before: launcher, splash, then the login screen. */
    static void toLogin(Host host) throws Exception {
        Lessons.server();
        ConfigApplication.instance.setPHasReadPrivacy(true);
        host.launch();
        host.waitMs(2000);
        Lessons.assertTop(host, LoginActivity.class);
    }

    static void login(Host host, String phone, String pwd) {
        host.type("et_phone", phone);
        host.type("et_pwd", pwd);
        host.tap("cb_agree", 0);
        host.tap("tv_login", 0);
        host.waitMs(1000);
    }

    /** The slider check of ComSMSDialog: press its thumb and drag it to the end. */
    static void slide(Host host) {
        host.waitMs(100); // the dialog's first layout
        View bar = host.view("seekBar", 0);
        int[] at = new int[2];
        bar.getLocationInWindow(at);
        float y = at[1] + bar.getHeight() / 2f, x0 = at[0] + bar.getPaddingLeft(), x1 = at[0] + bar.getWidth();
        long t = SystemClock.uptimeMillis();
        View root = bar.getRootView();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x1, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x1, y, 0));
        host.waitMs(1000);
    }

    /** Phone + password open the main screen with the user the server answered. */
    @Test
    public void phoneAndPasswordOpenTheMainScreen() throws Exception {
        toLogin(host);
        login(host, Lessons.PHONE, "abc123");
        Lessons.assertTop(host, MainActivity.class);
        assertEquals("小凡", ConfigApplication.instance.getPUserInfo().getNickName());
    }

    /** Refusals: no tick on the terms, a wrong password (the screen stays, no user kept), no WeChat installed. */
    @Test
    public void loginRefusals() throws Exception {
        toLogin(host);
        host.type("et_phone", Lessons.PHONE);
        host.type("et_pwd", "abc123");
        host.tap("tv_login", 0);
        assertEquals(host.app.getString(R.string.login_pl_agree_privacy_terms), ShadowToast.getTextOfLatestToast());
        host.tap("cb_agree", 0);
        host.type("et_pwd", "abc999");
        host.tap("tv_login", 0);
        host.waitMs(1000);
        Lessons.assertTop(host, LoginActivity.class);
        assertNull(ConfigApplication.instance.getPUserInfo());
        host.tap("iv_wechat", 0);
        assertEquals(host.app.getString(R.string.msg_uninstall_wechat), ShadowToast.getTextOfLatestToast());
    }

    /** WeChat: a new WeChat user (loginStatus 0) binds a phone by SMS code, then the main screen. */
    @Test
    public void aNewWeChatUserBindsAPhone() throws Exception {
        Lessons.server();
        String phone = "13900000103";
        ARouter.getInstance().build("/main/BindAccountActivity").withSerializable("unionid", "wx-union-103").navigation();
        host.settle();
        Lessons.assertTop(host, BindAccountActivity.class);
        host.type("et_phone", phone);
        host.tap("tvBindCode", 0);
        host.waitMs(1000);
        host.type("et_code", StandInServer.smsCode(phone, "wx_for_xiaofan"));
        host.tap("tvSubmit", 0);
        host.waitMs(1000);
        Lessons.assertTop(host, MainActivity.class);
        assertEquals(phone, ConfigApplication.instance.getPUserInfo().getContactPhone());
    }
}
