package com.cysadex.calistoga.service.base;

import android.content.Context;
import android.os.Build;

import com.cysadex.calistoga.util.AppInfo;

/**
 * Describes this client to the servers (the "info" parameter): device, Android release and app
 * version.
 */
public final class ClientInfo {
    private final Context context;

    public ClientInfo(Context context) {
        this.context = context;
    }

    public String getDescription() {
        return Build.MANUFACTURER + " " + Build.MODEL + "; Android " + Build.VERSION.RELEASE
                + "; " + AppInfo.getPackageInfo(context).versionName;
    }
}
