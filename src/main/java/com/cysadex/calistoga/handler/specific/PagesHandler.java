/*
 * Starts PagesBrowserActivity for a url passed in the "url" extra, copying the incoming extras
 * onto the launch intent; a start without that extra only stops the service.
 */
package com.cysadex.calistoga.handler.specific;

import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import com.cysadex.calistoga.frontend.PagesBrowserActivity;
import com.cysadex.calistoga.util.Logger;

/**
 * Receives notifications of urls to be viewed as part of alrodor/pages.
 */
public class PagesHandler extends Service
{

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        String url = intent.getStringExtra("url");

        if (url != null)
        {
            Intent pagesIntent = new Intent(this, PagesBrowserActivity.class);
            pagesIntent.setData(Uri.parse(url));
            // The activity receives the sender's extras as well as the url set as data.
            pagesIntent.putExtras(intent.getExtras());
            pagesIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try
            {
                startActivity(pagesIntent);
            }
            catch (ActivityNotFoundException e)
            {
                Logger.error("PagesHandler", "no such activity", e);
            }
        }
        // Stops the service.
        stopSelf(startId);
        // stopSelf(startId) stops only if this is the latest start, so a newer request is not cut
        // off; not sticky means a killed process does not replay this start.
        return START_NOT_STICKY;
    }
}
