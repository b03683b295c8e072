/*
 * Reads the running app's version code and version name from PackageManager through one shared
 * lookup. If the lookup fails, they fall back to 0 and an empty string.
 */
package com.cyvalia.common.util.version;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * 当前安装包的版本信息
 */
public class APKVersionCodeUtils {

    /**
     * 版本号 versionCode，取不到时为 0
     */
    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        // The int versionCode field holds only the lower 32 bits of the full long version code.
        return info == null ? 0 : info.versionCode;
    }

    /**
     * 版本名 versionName，取不到时为空串
     */
    public static String getVerName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            // Flags 0 asks for no extra package data. If the package cannot be found, the stack
            // trace is printed and null is returned.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }
}
