/*
 * Lazily creates one shared caching proxy server and can delete its cache folder; both use the
 * same path from getCacheDir.
 */
package com.cyvalia.common.util.cache;

import android.content.Context;

import com.danikula.videocache.HttpProxyCacheServer;

import java.io.File;

/**
 * 边下边播的视频缓存：整个 App 共用一个本地代理服务器，缓存放在 cache/video-cache 下
 */
public class ProxyVideoCacheManager {

    private static HttpProxyCacheServer sharedProxy;

    /**
     * synchronized prevents two threads from building two servers. Later calls reuse the first
     * server, whatever context they pass.
     */
    public static synchronized HttpProxyCacheServer getProxy(Context context) {
        if (sharedProxy == null) {
            sharedProxy = new HttpProxyCacheServer.Builder(context.getApplicationContext())
                    .cacheDirectory(getCacheDir(context))
                    .build();
        }
        return sharedProxy;
    }

    /**
     * 删除全部视频缓存
     */
    public static boolean clearAllCache(Context context) {
        return ClearCache.deleteFolderFile(getCacheDir(context).getAbsolutePath(), false);
    }

    private static File getCacheDir(Context context) {
        // The external cache is null when shared storage is unavailable, so the internal cache is
        // used instead.
        File base = context.getExternalCacheDir();
        if (base == null) {
            base = context.getCacheDir();
        }
        return new File(base, "video-cache");
    }
}
