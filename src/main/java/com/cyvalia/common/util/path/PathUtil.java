/*
 * Builds a voice directory under the external storage root, keyed by app key and optionally by
 * user name, and keeps it in a singleton for getVoicePath. createDirs must run first; before that,
 * getVoicePath and pathPrefix are both null.
 */
package com.cyvalia.common.util.path;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 录音等文件的存放目录：外部存储 Android/data/包名/appKey/voice/
 */
public class PathUtil {

    /**
     * 相对外部存储根目录的前缀 "/Android/data/包名/"，createDirs 之后才有值
     */
    public static String pathPrefix;

    private static PathUtil instance;

    private File voicePath;

    private PathUtil() {
    }

    /**
     * Synchronized so that first calls from several threads create one instance.
     */
    public static synchronized PathUtil getInstance() {
        if (instance == null) {
            instance = new PathUtil();
        }
        return instance;
    }

    /**
     * 创建 appKey 下的 voice 目录；userName 不为空时放在 appKey/userName/ 下
     */
    public void createDirs(String userName, String appKey, Context context) {
        pathPrefix = "/Android/data/" + context.getPackageName() + "/";
        // Example: with package pkg, appKey k1 and userName u, the result is <external
        // root>/Android/data/pkg/k1/u/voice/.
        String dir = Environment.getExternalStorageDirectory().getAbsolutePath() + pathPrefix + appKey + "/";
        if (userName != null && !userName.isEmpty()) {
            dir += userName + "/";
        }
        voicePath = new File(dir + "voice/");
        if (!voicePath.exists()) {
            // voicePath is stored whether or not mkdirs succeeds.
            voicePath.mkdirs();
        }
    }

    public File getVoicePath() {
        return voicePath;
    }
}
