/*
 * Forwards each download progress broadcast, with all its extras, to DownloadProgressActivity by
 * reusing the same intent.
 */
package com.cysadex.calistoga.frontend.dialog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Simple class which translates a 'download progress' intent into an intent
 * which opens up the download progress activity.
 */
public class DownloadProgressReceiver extends BroadcastReceiver {

    private static String TAG = "DownloadProgressReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        intent.setClass(context, DownloadProgressActivity.class);
        // NEW_TASK is needed to start an activity from a receiver context. SINGLE_TOP makes a
        // running instance get onNewIntent instead of a new copy. setFlags replaces any flags the
        // broadcast carried.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
            Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }
}
