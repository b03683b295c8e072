package com.cyvalia.host;

import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Robolectric as this app's device: ARouter finds its route classes on the class path (ShadowClassUtils), and the
 * screen is a phone, or a tablet (large, landscape) when -Dtablet=true.
 */
public class DeviceRunner extends RobolectricTestRunner {
    public static final String PHONE = "w360dp-h640dp-port-xhdpi";
    public static final String TABLET = "w1280dp-h800dp-xlarge-land-mdpi";

    public DeviceRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected Config buildGlobalConfig() {
        return new Config.Builder(super.buildGlobalConfig())
                .setShadows(ShadowClassUtils.class)
                .setInstrumentedPackages("com.alibaba.android.arouter.utils")
                .setQualifiers(Boolean.getBoolean("tablet") ? TABLET : PHONE)
                .build();
    }
}
