package com.cyvalia.host;

import java.lang.reflect.Field;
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
        super(withDeviceConfig(testClass));
    }

    /**
     * Robolectric 4.18 asks buildGlobalConfig() only while its default provider holds no config, and that provider
     * starts with an empty one: the device's config is put there before the runner is built.
     */
    private static Class<?> withDeviceConfig(Class<?> testClass) {
        try {
            Field f = DeprecatedTestRunnerDefaultConfigProvider.class.getDeclaredField("globalConfig");
            f.setAccessible(true);
            f.set(null, device());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return testClass;
    }

    private static Config device() {
        return new Config.Builder()
                .setShadows(ShadowClassUtils.class)
                .setInstrumentedPackages("com.alibaba.android.arouter.utils", "com.tencent.mm.opensdk")
                .setQualifiers(Boolean.getBoolean("tablet") ? TABLET : PHONE)
                .build();
    }

    @Override
    protected Config buildGlobalConfig() {
        return device();
    }
}
