/*
 * Eager singleton that clears Glide's memory and disk caches, running each on the thread Glide
 * requires.
 */
package com.cyvalia.common.util.cache;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bumptech.glide.Glide;

/**
 * Glide 图片缓存
 */
public class GlideCacheUtil {

    private static final GlideCacheUtil instance = new GlideCacheUtil();

    public static GlideCacheUtil getInstance() {
        return instance;
    }

    /**
     * 清除内存缓存（须在主线程）和磁盘缓存（须在子线程）
     */
    public void clearImageAllCache(Context context) {
        Context appContext = context.getApplicationContext();
        // On the main thread, memory is cleared inline and disk on a new thread. Elsewhere, memory
        // clearing is posted to the main thread and the disk is cleared on the calling thread,
        // which blocks.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Glide.get(appContext).clearMemory();
            new Thread(() -> Glide.get(appContext).clearDiskCache()).start();
        } else {
            new Handler(Looper.getMainLooper()).post(() -> Glide.get(appContext).clearMemory());
            Glide.get(appContext).clearDiskCache();
        }
    }
}
