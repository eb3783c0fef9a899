package com.cysadex.calistoga.frontend;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Receiver for messages.
 */
final class SharedBrowsingReceiver extends BroadcastReceiver {

    /**
     * Associated activity
     */
    final SharedBrowserActivity activity;

    /**
     * Constructor
     * 
     * @param activity
     *            Associated activity
     */
    SharedBrowsingReceiver(SharedBrowserActivity activity) {
        this.activity = activity;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * android.content.BroadcastReceiver#onReceive(android.content.Context,
     * android.content.Intent)
     */
    @Override
    public final void onReceive(Context context, Intent intent) {
        Log.d("SharedBrowserActivity", "received " + intent);

        // Only "com.alrodor.MSG" is handled. The newurl and start types go to onNewIntent, finished
        // closes the activity through runOnUiThread, and any other type is ignored.
        if ("com.alrodor.MSG".equals(intent.getAction())) {
            String type = intent.getStringExtra("type");
            if ("sharedbrowsing.newurl".equals(type)
                    || "sharedbrowsing.start".equals(type)) {
                activity.onNewIntent(intent);
            } else if ("sharedbrowsing.finished".equals(type)) {
                activity.runOnUiThread(new FinishActivityRunnable(this));
            }
        }
    }
}
