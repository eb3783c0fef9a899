/*
 * Finishes the owning UpdateEmailActivity when the dialog is cancelled, so backing out of the
 * progress dialog ends the activity.
 */
package com.cysadex.calistoga.frontend.preferences;

import android.content.DialogInterface;

final class FinishOnCancelListener implements DialogInterface.OnCancelListener
{
    private UpdateEmailActivity activity;

    FinishOnCancelListener(UpdateEmailActivity activity)
    {
        this.activity = activity;
    }

    public final void onCancel(DialogInterface dialog)
    {
        activity.finish();
    }
}
