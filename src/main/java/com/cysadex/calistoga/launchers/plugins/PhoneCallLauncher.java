/*
 * Dials the remote number from the start request, stops the net service and then stops itself.
 */
package com.cysadex.calistoga.launchers.plugins;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import com.cysadex.calistoga.service.NetService;

/**
 * Simple plugin that just starts a phone call.
 */
public class PhoneCallLauncher extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int seq) {
        String url = intent.getStringExtra("com.alrodor.remote_number");
        // The opaque part goes after the scheme, so number "555" gives the URI tel:555.
        Uri call = new Uri.Builder().scheme("tel").opaquePart(url).build();
        Intent launch = new Intent(Intent.ACTION_CALL)
                .setData(call).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(launch);
        stopService(new Intent(this, NetService.class));
        stopSelf(seq);
        return START_NOT_STICKY;
    }
}
