/*
 * Downloads a URL to a file path with HttpURLConnection on a new thread for each call. Data is
 * written to a sibling ".download" file, which is renamed to the destination only after the whole
 * body has been read. Progress, success and failure are posted through the given Handler to the
 * Listener, so callbacks run on that handler's thread. The instance keeps no per-download state,
 * so several downloads can run at once.
 */
package com.cyvalia.common.util.downutil;

import android.content.Context;
import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 用 HttpURLConnection 在子线程下载文件，进度和结果通过 handler 回到 listener
 */
public class DownloadFileUrlConnectionImpl implements DownloadFile {

    /**
     * Milliseconds; used for both the connect timeout and the read timeout.
     */
    private static final int TIMEOUT = 15000;

    private final Handler uiHandler;
    private final Listener listener;

    /**
     * @param context 调用方的界面（下载本身不需要）
     */
    public DownloadFileUrlConnectionImpl(Context context, Handler uiHandler, Listener listener) {
        // The context argument is not kept.
        this.uiHandler = uiHandler;
        this.listener = listener;
    }

    @Override
    public void download(final String urlStr, final String path) {
        new Thread(() -> {
            File destination = new File(path);
            // Writing to a temporary name keeps a partial file from appearing at path. If an
            // IOException occurs, the temporary file is deleted.
            File partial = new File(path + ".download");
            HttpURLConnection connection = null;
            try {
                File parent = destination.getParentFile();
                if (parent != null && !parent.exists()) {
                    // The result of mkdirs is not checked. If the directory still does not exist,
                    // opening the output stream throws and the download fails through the catch
                    // block.
                    parent.mkdirs();
                }
                connection = (HttpURLConnection) new URL(urlStr).openConnection();
                connection.setConnectTimeout(TIMEOUT);
                connection.setReadTimeout(TIMEOUT);
                int code = connection.getResponseCode();
                // Any status other than 200, including 206 or an unfollowed redirect, is reported
                // as a failure.
                if (code != HttpURLConnection.HTTP_OK) {
                    throw new IOException("HTTP " + code + " " + urlStr);
                }
                // getContentLength returns -1 when the length is unknown, so listeners may receive
                // a total of -1.
                int total = connection.getContentLength();
                int current = 0;
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(partial)) {
                    byte[] buffer = new byte[8192];
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                        current += len;
                        // The lambda needs an effectively final copy. One progress post is made
                        // per read; for example, after three full 8192-byte reads the progress is
                        // 24576.
                        final int progress = current;
                        uiHandler.post(() -> listener.onProgressUpdate(progress, total));
                    }
                }
                if (destination.exists()) {
                    // The old destination is removed first so that renameTo can take its name.
                    destination.delete();
                }
                if (!partial.renameTo(destination)) {
                    throw new IOException("can not rename to " + path);
                }
                uiHandler.post(() -> listener.onSuccess(path, urlStr));
            } catch (IOException e) {
                partial.delete();
                uiHandler.post(() -> listener.onFailure(e));
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }).start();
    }
}
