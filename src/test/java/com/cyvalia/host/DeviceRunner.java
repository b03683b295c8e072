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

    static {
        // Robolectric 4.18 gives its global config an empty value before any runner is made, so it never asks
        // buildGlobalConfig(): the device's config is put in its place before the first runner reads it.
        try {
            Field global = Class.forName(RobolectricTestRunner.class.getName() + "$DeprecatedTestRunnerDefaultConfigProvider")
                    .getDeclaredField("globalConfig");
            global.setAccessible(true);
            global.set(null, device());
        } catch (ReflectiveOperationException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    public DeviceRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected Config buildGlobalConfig() {
        return device();
    }

    private static Config device() {
        return new Config.Builder()
                .setShadows(ShadowClassUtils.class, ShadowMicRecorder.class, ShadowRoutedMediaSession.class, ShadowIdleMediaPlayer.class, ShadowPdfiumCore.class, ShadowVideoMetadataRetriever.class, ShadowEndingRenderNodeAnimator.class, ShadowCameraPicture.class, ShadowPacedAudioTrack.class) // MediaRecorder: camera (ShadowCameraRecorder) and microphone; the camera's picture; media sessions get their controllers' calls; a player's duration before its source; PDF pages; a video's duration; a circular reveal's end; a sound track plays at the clock's pace
                .setInstrumentedPackages("com.alibaba.android.arouter.utils", "com.shockwave.pdfium")
                .setQualifiers(Boolean.getBoolean("tablet") ? TABLET : PHONE)
                .build();
    }
}
