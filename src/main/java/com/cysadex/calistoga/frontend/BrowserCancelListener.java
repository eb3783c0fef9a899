/*
 * When the dialog is cancelled, passes the activity's stored origin to its geoCallback with both
 * flags false. The activity must set geoCallback and origin before the dialog can be cancelled.
 */
package com.cysadex.calistoga.frontend;

import android.content.DialogInterface;

final class BrowserCancelListener implements DialogInterface.OnCancelListener
{
    private AbstractBrowserActivity activity;

    BrowserCancelListener(final AbstractBrowserActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onCancel(final DialogInterface dialog)
    {
        this.activity.geoCallback.invoke(this.activity.origin, false, false);
    }
}
