/*
 * Chooses how to prod the remote device from the connection mode in the start request. Mode 0, or
 * no mode at all, sends a prod message through the net service asking the remote to start the app,
 * and shows the prod image as a centred short toast. Any other mode asks this app's SMS service to
 * offer a prod SMS under the same correlator. Either way the service stops itself after the one
 * request.
 */
package com.cysadex.calistoga.launchers.plugins;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.Toast;

import com.cysadex.calistoga.service.NetService;
import com.cysadex.calistoga.util.Logger;
import com.alrodor.client.R;

/**
 * Plugin that sends a prod to the remote device when two-way data is
 * available, and otherwise offers to send an SMS.
 */
public class ProdLauncher extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int seq) {
        String correlator = intent.getStringExtra("correlator");

        // An absent extra reads as 0 here, so a request without a mode takes the message path.
        int mode = intent.getIntExtra("com.alrodor.connection_mode", 0);
        if (mode == 0) {
            Logger.verbose("ProdLauncher", "Have two-way data, sending prod over Alrodor");
            Intent launch = new Intent("com.alrodor.SEND_MSG");
            launch.putExtra("type", "prod");
            launch.putExtra("action", "start_app");
            launch.putExtra("correlator", correlator);
            // setClass makes the intent explicit, so it goes straight to the net service rather
            // than being resolved by its action.
            launch.setClass(this, NetService.class);
            startService(launch);

            // Build a toast.
            Toast toast = new Toast(this.getApplicationContext());
            // The image view set below replaces the toast's default text, so only the prod image
            // shows, centred vertically.
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.setDuration(Toast.LENGTH_SHORT);
            ImageView image = new ImageView(this.getApplicationContext());
            image.setImageResource(R.drawable.prod_large);
            toast.setView(image);
            toast.show();
        } else {
            Logger.verbose("ProdLauncher", "One data, offer to send an SMS");
            String message = this.getString(R.string.send_prod_sms);
            Intent launch = new Intent("com.alrodor.SEND_SMS");
            launch.setPackage(getPackageName());
            launch.putExtra("correlator", correlator);
            // Reaching this branch means the extra holds a non-zero value, so that value is copied
            // through as is.
            launch.putExtra("com.alrodor.connection_mode",
                    intent.getIntExtra("com.alrodor.connection_mode", 3));
            launch.putExtra(Intent.EXTRA_TEXT, message);
            startService(launch);
        }
        // Both branches end here, so the service never outlives the request that started it.
        stopSelf(seq);
        return START_NOT_STICKY;
    }
}
