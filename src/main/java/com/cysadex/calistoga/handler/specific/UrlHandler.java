/*
 * Turns a "url" extra into a start of SharedPageActivity with the url as intent data and the
 * caller's extras attached. If the activity cannot be resolved, the failure is only logged. Each
 * start request ends with the service stopping itself.
 */
package com.cysadex.calistoga.handler.specific;

import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import com.cysadex.calistoga.frontend.SharedPageActivity;
import com.cysadex.calistoga.util.Logger;

/**
 * Receives notifications of urls to be viewed.
 */
public class UrlHandler extends Service
{
    /* (non-Javadoc)
     * @see android.app.Service#onBind(android.content.Intent)
     */
    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    /* (non-Javadoc)
     * @see android.app.Service#onStartCommand(android.content.Intent, int, int)
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        String url = intent.getStringExtra("url");

        if (url != null)
        {
            Intent urlIntent = new Intent(this, SharedPageActivity.class);
            urlIntent.setData(Uri.parse(url));
            // The extras travel with the url, so the shared page activity receives whatever the
            // sender included.
            urlIntent.putExtras(intent.getExtras());
            urlIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try
            {
                startActivity(urlIntent);
            }
            catch (ActivityNotFoundException e)
            {
                // A missing activity is only logged, and execution still reaches stopSelf so the
                // service does not linger.
                Logger.error("UrlHandler", "no such activity", e);
            }
        }
        // Stops the service.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

}
