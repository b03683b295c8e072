package com.cyvalia.host;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Accessor;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * A view's circular reveal (a RenderNodeAnimator) ends after its duration, as on a device: Robolectric's native
 * graphics draw no frames on a render thread, so it never ended and what the app did at its end (a picture book's
 * next page) never came.
 */
@Implements(className = "android.graphics.animation.RenderNodeAnimator", isInAndroidSdk = false, callNativeMethodsByDefault = true)
public class ShadowEndingRenderNodeAnimator {
    private static final int STATE_RUNNING = 2;
    @RealObject private Object real;

    @Implementation
    protected void doStart() {
        Animator animator = reflector(Animator.class, real);
        animator.doStart();
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (animator.getState() == STATE_RUNNING) ReflectionHelpers.callInstanceMethod(real, "onFinished");
        }, animator.getDuration());
    }

    @ForType(className = "android.graphics.animation.RenderNodeAnimator")
    interface Animator {
        @Direct
        void doStart();

        long getDuration();

        @Accessor("mState")
        int getState();
    }
}
