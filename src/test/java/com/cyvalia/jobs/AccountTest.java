package com.cyvalia.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.alibaba.android.arouter.launcher.ARouter;
import com.cyvalia.common.app.ConfigApplication;
import com.cyvalia.common.constant.ARouterCommonKt;
import com.cyvalia.host.DeviceRunner;
import com.cyvalia.host.Host;
import com.cyvalia.host.ShadowClassUtils;
import com.cyvalia.server.StandInServer;
import com.cyvalia.xiaofan.activity.MainActivity;
import com.cyvalia.xiaofan.activity.login.LoginActivity;
import com.cyvalia.xiaofan.activity.login.RegisterActivity;
import com.cyvalia.xiaofan.activity.login.SetPasswordActivity;
import com.cyvalia.xiaofan.activity.login.VerificationCodeActivity;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Register, reset a forgotten password, delete the account: each through a slider check and an SMS code. */
@RunWith(DeviceRunner.class)
@Config(shadows = ShadowClassUtils.class, instrumentedPackages = {"com.alibaba.android.arouter.utils", "com.tencent.mm.opensdk"},
        qualifiers = DeviceRunner.PHONE) // routes found on the class path; the WeChat SDK's classes verified
public class AccountTest {
    private final Host host = new Host();

    @After
    public void close() {
        host.close();
    }

    /** Register screen on: phone, slider check (sends the code), the code typed on the next screen. */
    private void codeFor(String phone, String sendType) {
        Lessons.assertTop(host, RegisterActivity.class);
        if (((EditText) host.view("et_phone", 0)).getText().length() == 0) host.type("et_phone", phone);
        host.tap("tv_next", 0);
        LoginTest.slide(host);
        Lessons.assertTop(host, VerificationCodeActivity.class);
        host.type("et_mn_pwd", StandInServer.smsCode(phone, sendType));
        host.tap("tv_next", 0);
        host.waitMs(1000);
    }

    /** A new phone registers and lands on the main screen, logged in. */
    @Test
    public void aNewPhoneRegisters() throws Exception {
        LoginTest.toLogin(host);
        host.tap("cb_agree", 0);
        host.tap("tv_now_register", 0);
        codeFor("13900000199", "register_for_xiaofan");
        Lessons.assertTop(host, SetPasswordActivity.class);
        host.type("et_pwd", "new123");
        host.tap("tv_complete", 0);
        host.waitMs(1000);
        Lessons.assertTop(host, MainActivity.class);
        assertEquals("13900000199", ConfigApplication.instance.getPUserInfo().getContactPhone());
    }

    /** A forgotten password is set anew; the login screen follows and the new password logs in. */
    @Test
    public void aForgottenPasswordIsSetAnew() throws Exception {
        LoginTest.toLogin(host);
        host.tap("tv_forget_password", 0);
        codeFor("13900000101", "password_for_xiaofan");
        host.type("et_pwd", "xyz789");
        host.tap("tv_complete", 0);
        host.waitMs(1000);
        Lessons.assertTop(host, LoginActivity.class);
        LoginTest.login(host, "13900000101", "xyz789");
        Lessons.assertTop(host, MainActivity.class);
    }

    /** A password of letters and digits ending in a symbol is set, and logs in. */
    @Test
    public void aPasswordEndingInASymbolIsSetAndLogsIn() throws Exception {
        LoginTest.toLogin(host);
        host.tap("tv_forget_password", 0);
        codeFor("13900000101", "password_for_xiaofan");
        host.type("et_pwd", "xyz789!");
        assertTrue(host.view("tv_complete", 0).isEnabled());
        host.tap("tv_complete", 0);
        host.waitMs(1000);
        Lessons.assertTop(host, LoginActivity.class);
        host.type("et_phone", "13900000101");
        host.type("et_pwd", "xyz789!");
        assertTrue(host.view("tv_login", 0).isEnabled());
        LoginTest.login(host, "13900000101", "xyz789!");
        Lessons.assertTop(host, MainActivity.class);
    }

    /** Deleting the account (settings: type 3): after the code the login shows and the account no longer logs in. */
    @Test
    public void theAccountIsDeleted() throws Exception {
        LoginTest.toLogin(host);
        LoginTest.login(host, "13900000102", "abc123");
        Lessons.assertTop(host, MainActivity.class);
        ARouter.getInstance().build(ARouterCommonKt.startRegisterActivity(host.app)).withString("phone", "13900000102")
                .withString("sendType", "cancellation_for_xiaofan").withInt("type", 3).navigation();
        host.settle();
        codeFor("13900000102", "cancellation_for_xiaofan");
        Lessons.assertTop(host, LoginActivity.class);
        LoginTest.login(host, "13900000102", "abc123");
        Lessons.assertTop(host, LoginActivity.class);
    }

    /** A wrong code on the delete-account page: the server's error shows, the page stays and the account still logs in. */
    @Test
    public void aWrongCodeKeepsTheAccount() throws Exception {
        LoginTest.toLogin(host);
        LoginTest.login(host, "13800000002", "abc123");
        ARouter.getInstance().build(ARouterCommonKt.startRegisterActivity(host.app)).withString("phone", "13800000002")
                .withString("sendType", "cancellation_for_xiaofan").withInt("type", 3).navigation();
        host.settle();
        host.tap("tv_next", 0);
        LoginTest.slide(host);
        String code = StandInServer.smsCode("13800000002", "cancellation_for_xiaofan");
        host.type("et_mn_pwd", code.substring(0, 5) + (code.endsWith("0") ? "1" : "0"));
        host.tap("tv_next", 0);
        host.waitMs(1000);
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        Lessons.assertTop(host, VerificationCodeActivity.class);
        Lessons.login(host, "13800000002");
    }
}
