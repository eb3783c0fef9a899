/*
 * Closes an activity when told to by broadcast. The receiver holds the AutoCloseHelper itself, not
 * its activity, so it reads the helper's activity field only when a broadcast is delivered and
 * finishes whichever activity the helper holds at that moment. Each intent is logged, and only the
 * "com.alrodor.EXIT" action acts.
 */
package com.cysadex.calistoga.frontend;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cysadex.calistoga.util.Logger;

/**
 * Finishes the helper's activity when a "com.alrodor.EXIT" broadcast arrives. Any other action is
 * only logged.
 */
final class AutoCloseReceiver extends BroadcastReceiver {
    private AutoCloseHelper activity;

    AutoCloseReceiver(AutoCloseHelper activity) {
        this.activity = activity;
    }

    /*
     * 
     * @see
     * android.content.BroadcastReceiver#onReceive(android.content.Context,
     * android.content.Intent)
     */
    @Override
    public final void onReceive(Context context, Intent intent) {
        Logger.verbose("AutoCloseHelper", "onReceive " + intent);
        if ("com.alrodor.EXIT".equals(intent.getAction())) {
            Logger.info("AutoCloseHelper", "Closing the activity due to a broadcast");
            // The helper's activity may be null, for example before one is set; the exit broadcast
            // is then ignored instead of throwing.
            if (activity.activity != null) {
                activity.activity.finish();
            }
        }
    }
}
