package com.oppo.statistics.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class DeviceUtil {

    /** The key the app's statistics are kept under: its package name. */
    public static String getAppKey(Context context) {
        return context.getPackageName();
    }

    /** The app's version code. */
    public static int getAppCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
