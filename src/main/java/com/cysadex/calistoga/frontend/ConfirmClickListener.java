/*
 * On click, confirms the activity's pending jsResult and then dismisses the dialog. Dismiss does
 * not run the cancel listener, so the result is not also cancelled.
 */
package com.cysadex.calistoga.frontend;

import android.content.DialogInterface;

final class ConfirmClickListener implements DialogInterface.OnClickListener
{
    private AbstractBrowserActivity activity;

    ConfirmClickListener(final AbstractBrowserActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which)
    {
        this.activity.jsResult.confirm();
        dialog.dismiss();

    }
}
