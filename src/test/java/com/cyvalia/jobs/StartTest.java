package com.cyvalia.jobs;

import static org.junit.Assert.assertTrue;

import com.alibaba.android.arouter.launcher.ARouter;
import com.cyvalia.host.DeviceRunner;
import com.cyvalia.host.Host;
import com.cyvalia.xiaofan.activity.login.LaunchActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

/** J01: the app starts from the manifest's launcher. */
@RunWith(DeviceRunner.class)
public class StartTest {

    @Test
    public void launcherAsksForThePrivacyScreenOnTheFirstRun() {
        ARouter.openDebug(); // ARouter then says which route it was asked for
        Host host = new Host();
        host.launch();
        assertTrue(host.app.getPackageManager().getLaunchIntentForPackage(host.app.getPackageName())
                .getComponent().getClassName().equals(LaunchActivity.class.getName()));
        String asked = String.valueOf(ShadowToast.getTextOfLatestToast());
        assertTrue(asked, asked.contains("/main/PolicyAgreementActivity"));
    }
}
