package com.cysadex.calistoga.frontend;

import android.content.Intent;

final class SendUrlRunnable implements Runnable
{
    private SharedBrowserActivity activity;

    SendUrlRunnable(final SharedBrowserActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        // pendingUrl and sentUrlNumber are read when this runs, not when it is created, so the
        // latest values are sent.
        Intent brokerIntent = this.activity.buildSendMsg("sharedbrowsing.newurl");
        brokerIntent.putExtra("url", this.activity.pendingUrl);
        brokerIntent.putExtra("url_number", this.activity.sentUrlNumber);
        this.activity.startService(brokerIntent);
    }
}
