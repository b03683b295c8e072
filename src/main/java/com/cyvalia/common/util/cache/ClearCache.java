/*
 * Recursive deletion helpers for the app cache and for any folder. deleteFolderFile reports
 * overall success, while deleteDirWihtFile returns nothing.
 */
package com.cyvalia.common.util.cache;

import android.content.Context;

import java.io.File;

/**
 * 清除缓存、下载文件
 */
public class ClearCache {

    /**
     * 清除应用内部缓存 /data/data/包名/cache
     */
    public static void cleanInternalCache(Context context) {
        // Passing false keeps the cache folder itself and removes only its contents.
        deleteFolderFile(context.getCacheDir().getAbsolutePath(), false);
    }

    /**
     * 删除目录（连同其中的全部文件和子目录）
     */
    public static void deleteDirWihtFile(File dir) {
        if (dir == null || !dir.exists()) {
            return;
        }
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    deleteDirWihtFile(file);
                } else {
                    // Delete results are ignored, so a file that cannot be removed silently leaves
                    // its parent folder in place.
                    file.delete();
                }
            }
        }
        dir.delete();
    }

    /**
     * 删除 filePath 下的全部内容；deleteThisPath 为 true 时连 filePath 本身一起删除
     *
     * @return filePath 最终是否已按要求清理
     */
    public static boolean deleteFolderFile(String filePath, boolean deleteThisPath) {
        File file = new File(filePath);
        if (!file.exists()) {
            return true;
        }
        boolean success = true;
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (File child : files) {
                    // &= does not short-circuit, so every child is attempted even after an earlier
                    // failure.
                    success &= deleteFolderFile(child.getAbsolutePath(), true);
                }
            }
        }
        // A regular file is deleted whatever deleteThisPath says; the flag only spares a
        // directory.
        if (deleteThisPath || !file.isDirectory()) {
            success &= file.delete();
        }
        return success;
    }
}
