/*
 * Dispatches broadcasts by their "type" extra to the map activity, reached through the
 * MarauderLocationHandler. A location update stores the intent on the activity and redraws the
 * map, a start notice starts the activity's behaviour, and a stop notice closes the activity.
 * Other types are ignored.
 */
package com.cysadex.calistoga.frontend;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cysadex.calistoga.util.Logger;

/**
 * Handler for shared location events when the MarauderActivity is running.
 */
final class MarauderLocationReceiver extends BroadcastReceiver {

    /**
     * Helper class.
     */
    private MarauderLocationHandler owner;

    MarauderLocationReceiver(MarauderLocationHandler owner) {
        this.owner = owner;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        Logger.debug("MarauderActivity", "Received broadcast: " + intent);
        String type = intent.getStringExtra("type");
        // equals is called on the literal, so a missing type extra (null) falls through every
        // branch.
        if ("location".equals(type)) {
            owner.activity.setIntent(intent);
            owner.activity.updateMap(null, owner.getLocationFromIntent());
        } else if ("startedlocation".equals(type)) {
            owner.activity.behaviour.start();
        } else if ("stoplocation".equals(type)) {
            owner.activity.finish();
        }
    }
}
