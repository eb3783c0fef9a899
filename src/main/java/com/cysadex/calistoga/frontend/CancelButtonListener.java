/*
 * A dialog button that calls cancel() on the dialog, which dismisses it and runs the dialog's
 * OnCancelListener if one is set.
 */
package com.cysadex.calistoga.frontend;

import android.content.DialogInterface;

final class CancelButtonListener implements DialogInterface.OnClickListener
{
    private AbstractBrowserActivity activity;

    CancelButtonListener(final AbstractBrowserActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which)
    {
        dialog.cancel();
    }
}
