/*
 * Contract for downloading urlStr to path, with a Listener for success, failure and progress.
 */
package com.cyvalia.common.util.downutil;

public interface DownloadFile {
    void download(String urlStr, String path);

    interface Listener {
        void onSuccess(String filePath, String url);

        void onFailure(Exception e);

        void onProgressUpdate(int current, int total);
    }
}
