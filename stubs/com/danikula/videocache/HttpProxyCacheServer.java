// Stand-in for com.danikula.videocache.HttpProxyCacheServer (AndroidVideoCache, not served by any registry
// here). Written from its callers: getProxyUrl(url) hands back a URL that plays. An http(s) URL is
// downloaded to the cache directory in the background; until the copy is complete the original URL is
// handed back, afterwards a file:// URL of the cached copy. Other URLs (files, resources) pass through.
// The cache is kept under 512 MB by deleting the least recently used files.
package com.danikula.videocache;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpProxyCacheServer {
    private static final String TAG = "HttpProxyCacheServer";
    private static final long DEFAULT_MAX_SIZE = 512L * 1024 * 1024;

    private final File cacheRoot;
    private final long maxCacheSize;
    private final Set<String> downloading = Collections.synchronizedSet(new HashSet<>());
    private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "video-cache");
        thread.setDaemon(true);
        return thread;
    });

    public HttpProxyCacheServer(Context context) {
        this(defaultCacheDir(context), DEFAULT_MAX_SIZE);
    }

    private HttpProxyCacheServer(File cacheRoot, long maxCacheSize) {
        this.cacheRoot = cacheRoot;
        this.maxCacheSize = maxCacheSize;
    }

    private static File defaultCacheDir(Context context) {
        File base = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        return new File(base, "video-cache");
    }

    public String getProxyUrl(String url) {
        if (url == null || !(url.startsWith("http://") || url.startsWith("https://"))) {
            return url;
        }
        File cached = cacheFile(url);
        if (cached.exists()) {
            cached.setLastModified(System.currentTimeMillis());
            return Uri.fromFile(cached).toString();
        }
        if (downloading.add(url)) {
            executor.execute(() -> {
                try {
                    download(url, cached);
                    trim();
                } catch (IOException e) {
                    Log.w(TAG, "caching " + url + " failed: " + e);
                } finally {
                    downloading.remove(url);
                }
            });
        }
        return url;
    }

    private File cacheFile(String url) {
        String path = Uri.parse(url).getLastPathSegment();
        String extension = "";
        if (path != null) {
            int dot = path.lastIndexOf('.');
            if (dot >= 0 && path.length() - dot <= 6) {
                extension = path.substring(dot);
            }
        }
        return new File(cacheRoot, md5(url) + extension);
    }

    private void download(String url, File target) throws IOException {
        if (!cacheRoot.exists() && !cacheRoot.mkdirs()) {
            throw new IOException("can not create " + cacheRoot);
        }
        File partial = new File(target.getPath() + ".download");
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        connection.setInstanceFollowRedirects(true);
        try {
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code);
            }
            long expected = connection.getContentLengthLong();
            long written = 0;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(partial)) {
                byte[] buffer = new byte[64 * 1024];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    written += read;
                }
            }
            if (expected >= 0 && written != expected) {
                throw new IOException("incomplete: " + written + " of " + expected);
            }
            if (!partial.renameTo(target)) {
                throw new IOException("can not rename " + partial);
            }
        } finally {
            connection.disconnect();
            if (partial.exists()) {
                partial.delete();
            }
        }
    }

    /** Deletes the least recently used files while the cache is over its size. */
    private void trim() {
        File[] files = cacheRoot.listFiles();
        if (files == null) {
            return;
        }
        long total = 0;
        for (File file : files) {
            total += file.length();
        }
        Arrays.sort(files, (a, b) -> Long.compare(a.lastModified(), b.lastModified()));
        for (File file : files) {
            if (total <= maxCacheSize) {
                break;
            }
            long length = file.length();
            if (!file.getName().endsWith(".download") && file.delete()) {
                total -= length;
            }
        }
    }

    private static String md5(String value) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(value.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static final class Builder {
        private final Context context;
        private File cacheRoot;

        public Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        public Builder cacheDirectory(File file) {
            this.cacheRoot = file;
            return this;
        }

        public HttpProxyCacheServer build() {
            return new HttpProxyCacheServer(cacheRoot != null ? cacheRoot : defaultCacheDir(context), DEFAULT_MAX_SIZE);
        }
    }
}
