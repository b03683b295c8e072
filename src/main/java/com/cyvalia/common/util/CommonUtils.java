/*
 * True only when external storage is mounted read-write; read-only media give false.
 */
package com.cyvalia.common.util;

import android.os.Environment;

public class CommonUtils {

    /**
     * 外部存储（SD 卡）是否已挂载且可读写
     */
    public static boolean isSdcardExist() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
