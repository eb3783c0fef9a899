/*
 * Runs a two-device live location session for MarauderActivity. onLaunched either asks the other
 * device to start the app (local launch) or announces that this side has started (remote launch),
 * and then registers a receiver for location, stop and started messages. The session helper starts
 * only when both sharingEnabled and shareRequested are true; onConnected, onResume and the share
 * button each retry that check. While sharing, every local location is sent as a message. onFinish
 * unregisters the receiver and writes a history entry when a remote location is known.
 */
package com.cysadex.calistoga.frontend;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.cysadex.calistoga.util.Logger;
import com.cysadex.calistoga.util.MsgIntentUtils;
import com.alrodor.client.R;

import java.text.DecimalFormat;

final class MarauderLocationHandler extends LocationShareCallbacks {
    /**
     * Associated activity
     */
    final MarauderActivity activity;

    /**
     * True once the user has asked to share the location.
     */
    private boolean shareRequested = false;

    /**
     * True when sharing may start.
     */
    private boolean sharingEnabled;

    /**
     * The broadcast receiver.
     */
    private BroadcastReceiver receiver;

    /**
     * Constructor
     * 
     * @param activity
     *            The associated activity
     */
    MarauderLocationHandler(MarauderActivity activity) {
        super(activity);
        this.activity = activity;
    }

    /**
     * Reads the remote location from the extras of the activity's intent. If
     * there is none, shows a waiting message and returns null.
     * 
     * @return the remote location, or null if none is available yet
     */
    Location getLocationFromIntent() {
        // getExtras can return null when the intent carries no extras; that case takes the same
        // branch as a missing latitude.
        Bundle extras = activity.getIntent().getExtras();
        Location location;
        // The presence of "latitude" alone decides. A missing longitude or accuracy reads as 0.0.
        // Whole numbers arrive from JSON as Integer or Long extras, so any Number is read.
        if (extras != null && extras.containsKey("latitude")) {
            double latitude = readDouble(extras, "latitude");
            double longitude = readDouble(extras, "longitude");
            double accuracy = readDouble(extras, "accuracy");
            // The provider string only labels the Location. The accuracy is narrowed to float
            // because that is the type Location stores.
            location = new Location("REMOTE_DEVICE");
            location.setLatitude(latitude);
            location.setLongitude(longitude);
            location.setAccuracy((float) accuracy);
        } else {
            Toast toast = Toast.makeText(activity.getApplicationContext(), "Waiting for caller location...",
                    Toast.LENGTH_SHORT);
            // The toast appears on every call that finds no latitude; the null return is what
            // tells the caller that no location is available.
            toast.setGravity(Gravity.CENTER, 0, -90);
            toast.show();
            location = null;
        }
        return location;
    }

    /**
     * Returns the extra as a double when it is any Number, so Integer 37 gives 37.0. A missing
     * key, a String or any other type gives 0.0.
     */
    private static double readDouble(Bundle extras, String key) {
        Object value = extras.get(key);
        return value instanceof Number ? ((Number) value).doubleValue() : 0.0;
    }

    /**
     * Starts sharing location with the other side, provided sharing is enabled
     * and we have been asked to do it.
     */
    private void startSharingIfReady() {
        // Both flags are required. sharingEnabled comes from launch or connection state and
        // shareRequested from the button, and whichever becomes true last triggers the start.
        // While both stay true, every resume calls start again.
        if (sharingEnabled && shareRequested) {
            Logger.info("MarauderActivity", "start sharing location");
            activity.sessionHelper.start();
        }
    }

    @Override
    public final void onConnected() {
        sharingEnabled = true;
        startSharingIfReady();
    }

    @Override
    public final void onLaunched(Intent intent) {
        // A local launch is recognised by its action. Any other action, including a null one, is
        // handled as a remote launch.
        if ("com.alrodor.ACTIVITY".equals(intent.getAction())) {
            /*
             * Local launch - ask the other side to start the app
             */
            Logger.info("MarauderActivity", "Launched locally");
            Intent offer = new Intent("com.alrodor.SEND_MSG");
            offer.putExtra("type", "startlocation");
            offer.putExtra("action", "start_app");
            activity.startNetService(offer);
            // Sharing stays off until onConnected, because the other side has only been asked to
            // start.
            sharingEnabled = false;
        } else {
            /*
             * Remote launch
             */
            Logger.info("MarauderActivity", "launched remotely");
            sendStarted();
            activity.startService(new Intent("com.alrodor.ALERT").setPackage(activity.getPackageName()));
            // On a remote launch, sharingEnabled is set immediately, so only the button press is
            // still needed.
            sharingEnabled = true;
        }
        // Register to receive messages
        receiver = new MarauderLocationReceiver(this);
        // The filter accepts "location" messages plus the "stoplocation" and "startedlocation"
        // types, and MarauderLocationReceiver handles all three.
        IntentFilter filter = MsgIntentUtils.createMsgIntentFilter("location");
        MsgIntentUtils.addMimeType(filter, "stoplocation");
        MsgIntentUtils.addMimeType(filter, "startedlocation");
        activity.registerReceiver(receiver, filter);
    }

    @Override
    public final void onLocation(Location location) {
        // Locations that arrive before the share button is pressed are dropped, not queued.
        if (shareRequested) {
            Intent toSend = new Intent("com.alrodor.SEND_MSG");
            toSend.putExtra("type", "location");
            toSend.putExtra("action", "send_to_app");
            toSend.putExtra("latitude", location.getLatitude());
            toSend.putExtra("longitude", location.getLongitude());
            toSend.putExtra("bearing", location.getBearing());
            // Accuracy is sent as a double 0.001 above the local value, so a reported 0 arrives as
            // 0.001. Bearing is sent as a float.
            toSend.putExtra("accuracy", 0.001 + location.getAccuracy());
            activity.startNetService(toSend);
            Logger.verbose("MarauderActivity", "Sending location to other device...");
        }
    }

    @Override
    public final void onResume() {
        startSharingIfReady();
    }

    @Override
    public final void onDisconnected() {
        // The helper is stopped regardless of the flags; because both flags keep their values, a
        // later onResume can start it again.
        activity.sessionHelper.stop();
    }

    @Override
    public final void sendStarted() {
        Intent started = new Intent("com.alrodor.SEND_MSG");
        started.putExtra("type", "startedlocation");
        started.putExtra("action", "send_to_app");
        activity.startNetService(started);
    }

    @Override
    public final void sendStopped() {
        Intent stopping = new Intent("com.alrodor.SEND_MSG");
        stopping.putExtra("type", "stoplocation");
        stopping.putExtra("action", "send_to_app");
        activity.startNetService(stopping);
    }

    @Override
    public final void onFinish() {
        // Unregistering first stops messages from reaching a finishing activity. The null check
        // lets onFinish run when onLaunched never ran, or run twice.
        if (receiver != null) {
            activity.unregisterReceiver(receiver);
            receiver = null;
        }
        Location frozenRemote = activity.remoteLocation;
        try {
            // A history entry is written only when a remote location was received; if the local
            // location is missing, the local part shows the "unavailable" string.
            if (frozenRemote != null) {
                DecimalFormat FMT = activity.createShortFormat();
                // Add local and remote locations to description
                StringBuilder detail = new StringBuilder();
                detail.append(activity.getString(R.string.map_history_long_desc_hdr));
                if (activity.localLocation == null) {
                    detail.append("  ").append(activity.getString(R.string.map_history_unavailable));
                } else {
                    detail.append("  ").append(activity.getString(R.string.map_history_latitude));
                    detail.append("  ").append(FMT.format(activity.localLocation.getLatitude()));
                    detail.append("\n  ").append(activity.getString(R.string.map_history_longitude));
                    detail.append("  ").append(FMT.format(activity.localLocation.getLongitude()));
                }
                detail.append(activity.getString(R.string.map_history_remote_hdr));
                detail.append("  ").append(activity.getString(R.string.map_history_latitude));
                detail.append("  ").append(FMT.format(activity.remoteLocation.getLatitude()));
                detail.append("\n  ").append(activity.getString(R.string.map_history_longitude));
                detail.append("  ").append(FMT.format(activity.remoteLocation.getLongitude()));
                detail.append("\n");
                activity.screenTracker.setLongDesc(detail.toString());
                Uri uri = activity.createGeoUri(activity.remoteLocation, activity.remoteContact);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                activity.screenTracker.setIntent(intent);
                activity.screenTracker.setDirection(2);
                activity.screenTracker.writeEntry(true);
            }
        } catch (Exception e) {
            Logger.error("MarauderActivity", "logHistory", e);
        }
    }

    @Override
    public final void onShareLocationPressed(View view) {
        // The button hides itself on the first press, so shareRequested only ever changes from
        // false to true.
        shareRequested = true;
        view.setVisibility(View.GONE);
        startSharingIfReady();
    }
}
