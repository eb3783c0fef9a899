/*
 * On the confirm button, passes the activity's stored origin to geoCallback with both flags true,
 * then dismisses the dialog. Dismissing rather than cancelling keeps the dialog's cancel listener
 * from sending a second answer.
 */
package com.cysadex.calistoga.frontend;

import android.content.DialogInterface;

final class BrowserConfirmListener implements DialogInterface.OnClickListener
{
    private AbstractBrowserActivity activity;

    BrowserConfirmListener(final AbstractBrowserActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which)
    {
        this.activity.geoCallback.invoke(this.activity.origin, true, true);
        dialog.dismiss();
    }
}
