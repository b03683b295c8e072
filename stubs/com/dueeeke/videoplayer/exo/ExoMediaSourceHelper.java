// Stand-in for com.dueeeke.videoplayer.exo.ExoMediaSourceHelper (DKVideoPlayer exo module, not served by
// any registry here). Written from its callers: builds an ExoPlayer MediaSource (ExoPlayer 2.19.1, served)
// for a URI, with request headers, optionally read through a disk cache.
package com.dueeeke.videoplayer.exo;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.database.StandaloneDatabaseProvider;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.cache.Cache;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;

import java.io.File;
import java.util.Map;

public final class ExoMediaSourceHelper {
    private static final long CACHE_SIZE = 512L * 1024 * 1024;
    private static ExoMediaSourceHelper sInstance;

    private final Context mAppContext;
    private final String mUserAgent;
    private Cache mCache;

    private ExoMediaSourceHelper(Context context) {
        mAppContext = context.getApplicationContext();
        mUserAgent = "ExoPlayer/" + mAppContext.getPackageName();
    }

    public static synchronized ExoMediaSourceHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ExoMediaSourceHelper(context);
        }
        return sInstance;
    }

    public MediaSource getMediaSource(String uri) {
        return getMediaSource(uri, null, false);
    }

    public MediaSource getMediaSource(String uri, Map<String, String> headers) {
        return getMediaSource(uri, headers, false);
    }

    public MediaSource getMediaSource(String uri, Map<String, String> headers, boolean isCache) {
        DefaultHttpDataSource.Factory httpFactory = new DefaultHttpDataSource.Factory()
                .setUserAgent(mUserAgent)
                .setAllowCrossProtocolRedirects(true);
        if (headers != null && !headers.isEmpty()) {
            httpFactory.setDefaultRequestProperties(headers);
        }
        DataSource.Factory factory = new DefaultDataSource.Factory(mAppContext, httpFactory);
        if (isCache) {
            factory = new CacheDataSource.Factory()
                    .setCache(getCache())
                    .setUpstreamDataSourceFactory(factory)
                    .setFlags(CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR);
        }
        return new DefaultMediaSourceFactory(factory).createMediaSource(MediaItem.fromUri(Uri.parse(uri)));
    }

    private synchronized Cache getCache() {
        if (mCache == null) {
            File dir = new File(mAppContext.getExternalCacheDir() != null
                    ? mAppContext.getExternalCacheDir() : mAppContext.getCacheDir(), "exo-video-cache");
            mCache = new SimpleCache(dir, new LeastRecentlyUsedCacheEvictor(CACHE_SIZE),
                    new StandaloneDatabaseProvider(mAppContext));
        }
        return mCache;
    }
}
