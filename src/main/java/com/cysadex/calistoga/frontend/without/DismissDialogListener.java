/*
 * Click listener that dismisses the dialog whichever of its buttons was pressed.
 */
package com.cysadex.calistoga.frontend.without;

import android.content.DialogInterface;

/** 
 * Class that simply dismisses a dialog when one of its buttons is pressed.
 */
final class DismissDialogListener implements DialogInterface.OnClickListener
{
    /**
     *  The activity that showed the dialog
     */
    private WithoutActivity activity;
        
    /**
     * Constructor
     * @param activity The activity that showed the dialog
     */
    DismissDialogListener(WithoutActivity activity)
    {
        this.activity = activity;
    }

    /**
     * Part of the OnClickListener interface.  Will be called when a button
     * is pressed on this dialog.  Here, we simply dismiss the dialog.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        // Acts on the clicked dialog itself and needs nothing from the stored activity.
        dialog.dismiss();
    }
}
