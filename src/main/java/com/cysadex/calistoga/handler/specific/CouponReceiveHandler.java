/*
 * Started service that forwards a "url" extra to CouponReceiveBrowserActivity, with the url as
 * intent data and every incoming extra copied along, then stops itself after each start whether or
 * not an activity was launched.
 */
package com.cysadex.calistoga.handler.specific;

import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import com.cysadex.calistoga.frontend.coupons.CouponReceiveBrowserActivity;
import com.cysadex.calistoga.util.Logger;

public class CouponReceiveHandler extends Service
{
    @Override
    public IBinder onBind(Intent intent)
    {
        // Binding yields no interface; the service is used only through start requests.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        String url = intent.getStringExtra("url");

        if (url != null)
        {
            Intent couponReceiveIntent = new Intent(this, CouponReceiveBrowserActivity.class);
            couponReceiveIntent.setData(Uri.parse(url));
            couponReceiveIntent.putExtras(intent.getExtras());
            // NEW_TASK is needed because a Service context has no task of its own to start an
            // activity into.
            couponReceiveIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try
            {
                startActivity(couponReceiveIntent);
            }
            catch (ActivityNotFoundException e)
            {
                Logger.error("CouponReceiveHandler", "no such activity", e);
            }
        }
        // Stops the service.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

}
