package com.cyvalia.jobs;

import android.content.Intent;

import com.cyvalia.host.DeviceRunner;
import com.cyvalia.host.Host;
import com.cyvalia.xiaofan.activity.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

@RunWith(DeviceRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainTest {
    private final Host host = new Host();

    @After
    public void close() {
        host.close();
    }

    @Test
    public void explore() throws Exception {
        Lessons.login(host);
        Lessons.open(host, new Intent(host.app, MainActivity.class));
        host.waitMs(2000);
        System.out.println(host.dump());
        host.shot("J04-ad");
        host.tap("ivAdvertisementClose", 0);
        System.out.println(host.dump());
        host.shot("J04-home");
        host.tap("tab_me", 0);
        host.waitMs(500);
        System.out.println(host.dump());
        host.shot("J82-me");
    }
}
