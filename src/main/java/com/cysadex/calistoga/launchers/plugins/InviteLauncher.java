/*
 * Turns a start request into a SEND_SMS request for a service in this same app, carrying the
 * caller's correlator, its connection mode (3 when absent) and the invite text from resources. The
 * service then stops itself.
 */
package com.cysadex.calistoga.launchers.plugins;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.cysadex.calistoga.util.Logger;
import com.alrodor.client.R;

/**
 * Plugin that asks the service to offer an invitation SMS.
 */
public class InviteLauncher extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients can only start this service, never bind to it.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int seq) {
        Logger.verbose("InviteLauncher", "Send an invitation SMS");
        String correlator = intent.getStringExtra("correlator");
        String message = this.getString(R.string.send_invite_sms);
        Intent launch = new Intent("com.alrodor.SEND_SMS");
        // Limiting the intent to this app's package keeps the implicit action from reaching
        // another app's service.
        launch.setPackage(getPackageName());
        launch.putExtra("correlator", correlator);
        launch.putExtra("com.alrodor.connection_mode",
            intent.getIntExtra("com.alrodor.connection_mode", 3));
        launch.putExtra(Intent.EXTRA_TEXT, message);
        startService(launch);

        // Passing the start id stops the service only if no newer start request has arrived.
        stopSelf(seq);
        return START_NOT_STICKY;
    }
}
