/*
 * Reads this app's own package data through PackageManager: the version code, the version name and
 * application meta-data values. Each method catches NameNotFoundException and falls back to 0 or
 * an empty string, so callers never see that checked exception.
 */
package com.jaltavo.xiaotemai.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * 本应用的版本与 manifest meta-data
 */
public final class AppInfoUtil {
    private AppInfoUtil() {
    }

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** manifest 里 application 的 meta-data；没有时返回 "" */
    public static String getMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Manifest meta-data may hold numbers or booleans, so any value is turned into text
            // with toString; an integer 5 becomes "5".
            Object value = info.metaData == null ? null : info.metaData.get(key);
            return value == null ? "" : value.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
