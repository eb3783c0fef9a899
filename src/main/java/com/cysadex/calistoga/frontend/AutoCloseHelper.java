/*
 * Registers a receiver for the com.alrodor.EXIT broadcast on the given activity. This is skipped
 * when the launching intent marks the activity as shown from the history view or outside the
 * session. release() undoes the registration and has to run before the activity goes away; it does
 * nothing when no receiver was registered.
 */
package com.cysadex.calistoga.frontend;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;

import com.cysadex.calistoga.util.Logger;

public final class AutoCloseHelper
{
    Activity activity;
    private BroadcastReceiver exitReceiver;

    public AutoCloseHelper(final Activity activityParam)
    {
        Intent intent = activityParam.getIntent();
        Boolean fromHistory = intent.getBooleanExtra("inHistoryView", false);

        // Activities shown from the history view or outside the session are not
        // closed automatically.
        boolean outsideSession =
            intent.getBooleanExtra("com.alrodor.activity_outside_session", false);

        if (fromHistory || outsideSession)
        {
            Logger.debug("AutoCloseHelper", "Overriding auto-close");
        }
        else
        {
            this.activity = activityParam;
            this.exitReceiver = new AutoCloseReceiver(this);

            IntentFilter intentFilter = new IntentFilter("com.alrodor.EXIT");
            this.activity.registerReceiver(this.exitReceiver, intentFilter);
        }
    }

    public void release()
    {
        // exitReceiver is set only in the registering branch, so this check also covers the
        // overridden case, where activity stays null.
        if (this.exitReceiver != null)
        {
            this.activity.unregisterReceiver(this.exitReceiver);
            this.exitReceiver = null;
            this.activity = null;
        }
    }
}
