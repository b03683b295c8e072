/*
 * Reports a file's size in whole kilobytes: getFileOrFilesSize gets the byte count from
 * getFileSize and converts it with FormetFileSize. A path that does not exist is created as an
 * empty file and reports 0, and any exception is printed and also gives 0.
 */
package com.cyvalia.common.tool.video;

import java.io.File;
import java.io.FileInputStream;

public class FileSizeUtil {




    public static double getFileOrFilesSize(String filePath) {
        File file = new File(filePath);
        long blockSize = 0;
        try {
            blockSize = getFileSize(file);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return FormetFileSize(blockSize);
    }


    private static long getFileSize(File f) throws Exception {
        long size = 0;
        if (f.exists()) {
            FileInputStream fis = null;
            fis = new FileInputStream(f);
            // The size is taken from FileInputStream.available() on a freshly opened stream.
            size = fis.available();
            fis.close();
        } else {
            f.createNewFile();
        }
        return size;
    }


    private static double FormetFileSize(long fileS) {
        if (fileS == 0) {
            return 0;
        } else {
            // Long division drops the remainder before widening to double, e.g. 1500 bytes gives
            // 1.0 and 1023 bytes gives 0.0.
            return fileS / 1024;
        }
    }

}
