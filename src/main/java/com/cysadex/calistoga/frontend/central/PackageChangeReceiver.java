package com.cysadex.calistoga.frontend.central;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cysadex.calistoga.util.Logger;

/**
 * Receives package broadcasts and refreshes the AppDetailActivity.
 */
final class PackageChangeReceiver extends BroadcastReceiver {
    private AppDetailActivity activity;

    PackageChangeReceiver(AppDetailActivity act) {
        super();
        this.activity = act;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // The current AppDetailActivity needs to update its state now
        Logger.info("AppDetailActivity", "Got a package broadcast, updating the UI");
        // Every broadcast this receiver gets triggers a refresh; the intent is not inspected.
        activity.refreshUi();
    }
}
