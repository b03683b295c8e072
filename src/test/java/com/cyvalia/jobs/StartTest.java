package com.cyvalia.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.MediaPlayer;

import com.cyvalia.common.app.ConfigApplication;
import com.cyvalia.host.DeviceRunner;
import com.cyvalia.host.Host;
import com.cyvalia.host.ShadowClassUtils;
import com.cyvalia.xiaofan.activity.MainActivity;
import com.cyvalia.xiaofan.activity.login.LaunchActivity;
import com.cyvalia.xiaofan.activity.login.LoginActivity;
import com.cyvalia.xiaofan.activity.login.PermissionExplainActivity;
import com.cyvalia.xiaofan.activity.login.PermissionExplainLenActivity;
import com.cyvalia.xiaofan.activity.login.PolicyAgreementActivity;
import com.cyvalia.xiaofan.activity.login.PolicyAgreementLenActivity;
import com.cyvalia.xiaofan.activity.login.SplashActivity;
import com.cyvalia.xiaofan.activity.login.SplashLenActivity;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The app starts from the manifest's launcher: consent, permission notice, splash, then login or main. */
@RunWith(DeviceRunner.class)
@Config(shadows = ShadowClassUtils.class, instrumentedPackages = {"com.alibaba.android.arouter.utils", "com.tencent.mm.opensdk"},
        qualifiers = DeviceRunner.PHONE) // routes found on the class path; the WeChat SDK's classes verified
public class StartTest {
    private final Host host = new Host();

    @After
    public void close() {
        host.close();
    }

    /** A first start asks for consent, shows the permission notice, plays the splash, then the login. */
    @Test
    public void firstStartGoesFromConsentThroughSplashToLogin() throws Exception {
        Lessons.server();
        host.launch();
        assertEquals(LaunchActivity.class.getName(), host.app.getPackageManager()
                .getLaunchIntentForPackage(host.app.getPackageName()).getComponent().getClassName());
        Lessons.assertTop(host, PolicyAgreementActivity.class);
        host.tap("tvPAAgree", 0);
        Lessons.assertTop(host, PermissionExplainActivity.class);
        host.tap("tvChoiceSumbit", 0);
        Lessons.assertTop(host, SplashActivity.class);
        assertTrue(ConfigApplication.instance.getPHasReadPrivacy());
        host.waitMs(2000);
        Lessons.assertTop(host, LoginActivity.class);
        // the splash asked the server for the evaluating type (home.json: wordCard 1)
        assertEquals(1, ConfigApplication.instance.getRecordType().getWordCard());
    }

    /** Declining the privacy terms ends the app. */
    @Test(expected = Host.AppExit.class)
    public void decliningTheTermsEndsTheApp() {
        host.launch();
        host.tap("tvPADisAgree", 0);
    }

    /** With consent given and a user kept, the splash leads straight to the main screen. */
    @Test
    public void aKeptUserGoesFromSplashToMain() throws Exception {
        Lessons.login(host);
        ConfigApplication.instance.setPHasReadPrivacy(true);
        host.launch();
        Lessons.assertTop(host, SplashActivity.class);
        host.waitMs(2000);
        Lessons.assertTop(host, MainActivity.class);
    }

    /** A splash video the device fails to play (an error while it plays) still leads on to the login. */
    @Test
    public void aSplashVideoThatFailsStillLeadsToLogin() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(ds -> {
            ShadowMediaPlayer.MediaInfo video = new ShadowMediaPlayer.MediaInfo(1000, 0);
            video.scheduleErrorAtOffset(500, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            return video;
        });
        LoginTest.toLogin(host);
    }

    /** On a tablet the Len screens are chosen at every step. */
    @Test
    @Config(qualifiers = DeviceRunner.TABLET)
    public void aTabletGetsTheLenScreens() {
        host.launch();
        assertTrue(ConfigApplication.instance.isPad());
        Lessons.assertTop(host, PolicyAgreementLenActivity.class);
        host.tap("tvPAAgree", 0);
        Lessons.assertTop(host, PermissionExplainLenActivity.class);
        host.tap("tvChoiceSumbit", 0);
        Lessons.assertTop(host, SplashLenActivity.class);
    }
}
