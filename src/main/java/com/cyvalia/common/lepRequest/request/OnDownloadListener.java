/*
 * Receives a download's progress, then either the finished File or the Exception that stopped it.
 */
package com.cyvalia.common.lepRequest.request;

import java.io.File;

public interface OnDownloadListener {


    /**
     * 下载成功
     */
    void onDownloadSuccess(File file);

    /**
     * 下载进度
     * @param progress
     */
    void onDownloading(int progress);

    /**
     * 下载失败
     */
    void onDownloadFailed(Exception e);
}
