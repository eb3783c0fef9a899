/*
 * When the dialog is cancelled, by a cancel button or any other way, cancels the activity's
 * pending jsResult; jsResult must be set before the dialog is shown.
 */
package com.cysadex.calistoga.frontend;

import android.content.DialogInterface;

final class ConfirmCancelListener implements DialogInterface.OnCancelListener
{
    private AbstractBrowserActivity activity;

    ConfirmCancelListener(final AbstractBrowserActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onCancel(final DialogInterface dialog)
    {
        this.activity.jsResult.cancel();
    }
}
