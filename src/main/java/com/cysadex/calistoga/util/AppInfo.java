package com.cysadex.calistoga.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * This application's package information (version name and code).
 */
public final class AppInfo {
    private AppInfo() {
    }

    public static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // Our own package is always installed
            throw new IllegalStateException(e);
        }
    }
}
