/*
 * Shares the local location by SMS for MarauderActivity instead of through a live session. The
 * session helper starts on launch and on every resume and stops on disconnect, while onFinish does
 * nothing. Pressing share builds a map link from the current local location and hands the text to
 * a service through "com.alrodor.SEND_SMS", along with the launch intent's correlator and
 * connection mode. A history entry is then written.
 */
package com.cysadex.calistoga.frontend;

import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;

import com.cysadex.calistoga.util.Logger;
import com.cysadex.calistoga.util.PhoneNumbers;
import com.alrodor.client.R;

import java.text.DecimalFormat;

final class SmsLocationSharer extends LocationShareCallbacks {
    private MarauderActivity activity;

    SmsLocationSharer(MarauderActivity activity) {
        super(activity);
        this.activity = activity;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.cysadex.calistoga.frontend.LocationShareCallbacks#onLaunched(android.content.Intent)
     */
    @Override
    public final void onLaunched(Intent intent) {
        // The base launch behaviour runs first, and then the session helper starts, so locations
        // arrive without waiting for a share request.
        super.onLaunched(intent);
        activity.sessionHelper.start();
    }

    @Override
    public final void onResume() {
        // A missing connection_mode extra reads as 0 here, so the warning appears only for mode 2.
        // The preference defaults to true, so the dialog keeps showing until it is stored as
        // false.
        boolean wifiOnly = activity.getIntent().getIntExtra("com.alrodor.connection_mode", 0) == 2;
        boolean showNoData = PreferenceManager.getDefaultSharedPreferences(activity).getBoolean(
                "no data dialog", true);
        if (wifiOnly && showNoData) {
            // Warn the user about the connection mode
            activity.showDialog(1);
        }
        // The helper starts on every resume, whether or not the warning dialog was shown.
        activity.sessionHelper.start();
    }

    /**
     * Disconnects the SessionHelper
     */
    @Override
    public final void onDisconnected() {
        activity.sessionHelper.stop();
    }

    @Override
    public final void onFinish() {
    }

    /**
     * Sends the local location by SMS
     * 
     * @param view
     *            ignored
     */
    @Override
    public final void onShareLocationPressed(View view) {
        // Without a local location nothing is sent, and the activity's dialog 0 is shown instead.
        if (activity.localLocation == null) {
            Logger.info("MarauderActivity", "Don't have a location yet");
            activity.showDialog(0);
        } else {
            // Construct the URI for the message.
            DecimalFormat sms_format = activity.coordinateFormat(6);
            String lat = sms_format.format(activity.localLocation.getLatitude());
            String lon = sms_format.format(activity.localLocation.getLongitude());
            // The pair is joined as "lat,lon" and encoded as a single string, which is then placed
            // after the loc%3A prefix, where %3A is an encoded colon.
            String coords = PhoneNumbers.encode(lat + "," + lon);
            String uri = "<http://maps.google.com/maps?q=loc%3A" + coords + ">";
            String msg = activity.getString(R.string.send_location_sms, new Object[] { uri });

            // Hand the message to the service to send it
            Intent sms = new Intent("com.alrodor.SEND_SMS").setPackage(activity.getPackageName());
            Intent intent = activity.getIntent();
            sms.putExtra("correlator", intent
                    .getStringExtra("correlator"));
            // When the extra is missing, the SMS intent carries connection mode 3, unlike the 0
            // default read in onResume.
            sms.putExtra("com.alrodor.connection_mode", intent.getIntExtra(
                    "com.alrodor.connection_mode", 3));
            sms.putExtra(Intent.EXTRA_TEXT, msg);
            activity.startService(sms);
            // Log a history entry for this location.
            try {
                // Errors while building the history entry are only logged; they do not affect the
                // SMS, which has already been handed to the service.
                DecimalFormat FMT = activity.createShortFormat();
                StringBuilder detail = new StringBuilder();
                detail.append(activity.getString(R.string.map_history_long_desc_sms));
                if (activity.localLocation == null) {
                    detail.append("  ").append(activity.getString(R.string.map_history_unavailable));
                } else {
                    detail.append("  ").append(activity.getString(R.string.map_history_latitude));
                    detail.append("  ").append(FMT.format(activity.localLocation.getLatitude()));
                    detail.append("\n  ").append(activity.getString(R.string.map_history_longitude));
                    detail.append("  ").append(FMT.format(activity.localLocation.getLongitude()));
                }
                activity.screenTracker.setLongDesc(detail.toString());
                // The history entry links to the local location with no contact, whereas the
                // live-session handler records the remote location.
                Uri historyUri = activity.createGeoUri(activity.localLocation, null);
                Intent toLog = new Intent(Intent.ACTION_VIEW, historyUri);
                activity.screenTracker.setIntent(toLog);
                activity.screenTracker.setDirection(4);
                activity.screenTracker.writeEntry(true);
            } catch (Exception e) {
                Logger.error("MarauderActivity", "Logging history", e);
            }
        }
    }
}
