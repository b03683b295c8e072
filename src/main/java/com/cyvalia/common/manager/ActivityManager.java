/*
 * Keeps a stack of the app's live activities, fed by lifecycle callbacks, so callers can finish
 * every activity of one class or all of them at once. The single instance is created lazily by
 * getInstance. The callbacks object from getCallbacks must be registered with the Application
 * before activities start, because activities created earlier are never pushed. Each activity is
 * added in onActivityCreated and removed in onActivityDestroyed, so the stack holds the live
 * activities in creation order.
 */
package com.cyvalia.common.manager;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.Iterator;
import java.util.Stack;

/**
 * 界面栈：BaseApplication 注册 getCallbacks() 后，所有界面在创建时入栈、销毁时出栈
 */
public class ActivityManager {

    /**
     * volatile so that the double-checked locking in getInstance never hands another thread a
     * partly constructed instance.
     */
    private static volatile ActivityManager instance;

    private final Stack<Activity> activityStack = new Stack<>();

    private final Application.ActivityLifecycleCallbacks callbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            activityStack.add(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            activityStack.remove(activity);
        }
    };

    private ActivityManager() {
    }

    public static ActivityManager getInstance() {
        if (instance == null) {
            synchronized (ActivityManager.class) {
                if (instance == null) {
                    instance = new ActivityManager();
                }
            }
        }
        return instance;
    }

    public Application.ActivityLifecycleCallbacks getCallbacks() {
        return callbacks;
    }

    /**
     * 关闭指定类的全部界面
     */
    public void finishActivity(Class<?> cls) {
        // Removing through the iterator lets the stack change while it is being walked; a later
        // destroy callback for the same activity then finds nothing left to remove.
        Iterator<Activity> iterator = activityStack.iterator();
        while (iterator.hasNext()) {
            Activity activity = iterator.next();
            if (activity.getClass().equals(cls)) {
                iterator.remove();
                activity.finish();
            }
        }
    }

    /**
     * 关闭全部界面
     */
    public void finishAllActivity() {
        // Activities that are already finishing are skipped. The stack is cleared afterwards
        // instead of waiting for each destroy callback.
        for (Activity activity : activityStack) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activityStack.clear();
    }
}
