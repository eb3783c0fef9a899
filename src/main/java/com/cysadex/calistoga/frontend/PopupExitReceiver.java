package com.cysadex.calistoga.frontend;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cysadex.calistoga.util.Logger;

/**
 * Stops the whole PopupService, and with it the drawer, when "com.alrodor.EXIT" arrives. Other
 * actions are only logged.
 */
final class PopupExitReceiver extends BroadcastReceiver {
    private PopupService service;

    PopupExitReceiver(PopupService service) {
        this.service = service;
    }

    /*
     * 
     * @see
     * android.content.BroadcastReceiver#onReceive(android.content.Context,
     * android.content.Intent)
     */
    @Override
    public final void onReceive(Context context, Intent intent) {
        Logger.verbose("PopupService", "onReceive " + intent);
        if ("com.alrodor.EXIT".equals(intent.getAction())) {
            Logger.info("PopupService", "Closing the drawer due to a broadcast");
            service.stopSelf();
        }
    }
}
