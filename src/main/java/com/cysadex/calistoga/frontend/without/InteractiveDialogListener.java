/*
 * Click listener for the go-interactive dialog. It saves the check box's do-not-show-again choice,
 * calls WithoutActivity.goInteractive and then closes the dialog.
 */
package com.cysadex.calistoga.frontend.without;

import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.widget.CheckBox;

/** 
 * Class that listens for clicks on the go interactive dialog.  It handles
 * both the OK button and the check box.
 */
final class InteractiveDialogListener implements DialogInterface.OnClickListener
{
    /**
     * Constructor.  Takes a reference to the activity and to the check box so
     * that the correct actions can be taken when a button is pressed.
     * @param activity the WithoutActivity that is running
     * @param checkBox reference to the check box, to update whether or not 
     * to show the dialog in future.
     */
    InteractiveDialogListener(WithoutActivity activity, CheckBox checkBox)
    {
        this.activity = activity;
        this.checkBox = checkBox;
    }

    /**
     * The callback function called when a button is pressed.
     * This remembers the check box choice, kicks off going interactive and
     * hides the dialog.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        // Read at click time. An unchecked box leaves the stored preference unchanged; it does not
        // turn it back on.
        if (checkBox.isChecked())
        {
            // commit writes synchronously, so the choice is persisted before goInteractive runs.
            PreferenceManager.getDefaultSharedPreferences(activity.frontendContext).edit().putBoolean("show go interactive dialog", false).commit();
        }
        // Runs for every button, and before the dialog is dismissed.
        WithoutActivity.goInteractive(activity);
        dialog.dismiss();
    }
    
    private WithoutActivity activity;
    private CheckBox checkBox;
}
