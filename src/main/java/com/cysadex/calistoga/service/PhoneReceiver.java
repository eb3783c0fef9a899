/*
 * Tracks calls from phone broadcasts. An outgoing-call broadcast saves the dialled number as an
 * outgoing call, and phone-state changes save or clear the incoming number in RemoteNumberStore.
 * Going off hook starts the net service with CALL_STARTED, the stored number, its direction and a
 * popup intent, but only when the enabled preference allows (on by default). Going idle clears the
 * store and stops the service, and ringing also stops it. Numbers are stored without any trailing
 * ';' parameters.
 */
package com.cysadex.calistoga.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import com.cysadex.calistoga.analytics.Analytics;
import com.cysadex.calistoga.frontend.PopupService;
import com.cysadex.calistoga.util.Logger;

/**
 * Records call state when the device starts and ends a cellular call, and
 * starts or stops the net service accordingly.
 */
public class PhoneReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.verbose("PhoneReceiver", "onReceive " + intent);
        Bundle extras = intent.getExtras();
        String action = intent.getAction();
        RemoteNumberStore remoteStore = new RemoteNumberStore(context);
        boolean isEnabled = PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("alrodor enabled", true);
        // A dialled number is saved as outgoing, replacing whatever was stored.
        if (Intent.ACTION_NEW_OUTGOING_CALL.equals(action)) {
            String number = extras.getString(Intent.EXTRA_PHONE_NUMBER);
            remoteStore.saveCall(stripParameters(number), false);
            Analytics.logEvent("New outgoing call", new Object[0]);
        } else {
            // Any other action is treated as a phone-state change, so its extras must be present.
            String number = extras.getString("incoming_number");
            String state = extras.getString("state");
            Analytics.logEvent("Phone state changed", new Object[]{"Phone state", state});
            Logger.info("PhoneReceiver", number + " " + state);
            // A different incoming number while one is stored clears the store rather than replacing
            // it, so the off-hook intent then carries no remote number.
            if (number != null) {
                // Example: with "555" stored, an incoming "555;x=1" strips to "555" and leaves the
                // store alone, while an incoming "777" clears it.
                if (remoteStore.getRemoteNumber() != null) {
                    if (!stripParameters(number).equals(remoteStore.getRemoteNumber())) {
                        remoteStore.saveCall(null, false);
                    }
                } else {
                    // A number is saved, marked incoming, only when nothing is stored yet.
                    remoteStore.saveCall(stripParameters(number), true);
                }
            }
            if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
                Logger.info("PhoneReceiver", "On hook");
                // Clearing on idle lets the next call's number be stored fresh.
                remoteStore.saveCall(null, false);
                context.stopService(new Intent(context, NetService.class));

            } else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
                Logger.info("PhoneReceiver", "Off hook");
                if (isEnabled) {
                    // Pass the remote number to the net service, so it knows
                    // who the call is with.
                    Intent phoneIntent = new Intent(context, NetService.class);
                    phoneIntent.setAction("com.alrodor.CALL_STARTED");
                    // The number is re-read from the store, so going off hook after an outgoing
                    // call uses the dialled number saved earlier.
                    number = remoteStore.getRemoteNumber();
                    if (number != null) {
                        Logger.verbose("PhoneReceiver", "Last number " + number);
                        phoneIntent.putExtra("com.alrodor.remote_number", number);
                    }
                    phoneIntent.putExtra("com.alrodor.INCOMING", remoteStore.isIncoming());
                    phoneIntent.putExtra("com.alrodor.CONN_CHANGE_ACTIVITY",
                        PopupService.createIntent(context));
                    context.startService(phoneIntent);
                }
            } else if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
                // A ringing phone stops any running net service.
                context.stopService(new Intent(context, NetService.class));
            }
        }
    }

    /**
     * Snip out any trailing ;foo=bar.
     */
    private static String stripParameters(String orig) {
        // Example: "555;phone-context=x" becomes "555". Null stays null, and a string without ';'
        // is returned unchanged.
        String dest = orig;
        if (orig != null) {
            int semi = orig.indexOf(';');
            if (semi != -1) dest = orig.substring(0, semi);
        }
        return dest;
    }
}
