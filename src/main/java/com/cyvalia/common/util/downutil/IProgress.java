/*
 * Extraction progress callbacks; upZipFile reports 80 to 100 through onProgress, then onDone.
 */
package com.cyvalia.common.util.downutil;

public interface IProgress {
     void onProgress(int progress);

     void onDone();
     void onError(String errorMsg);
}
