/*
 * Click listener for the end-session warning. It stores the do-not-warn-again choice from the
 * check box, then sends the app's task to the background and closes the dialog.
 */
package com.cysadex.calistoga.frontend.without;

import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.widget.CheckBox;

/** 
 * Class that listens for clicks on the end session warning dialog.  It handles
 * both the buttons and the check box.
 */
final class EndSessionWarningListener implements DialogInterface.OnClickListener
{
    /**
     * Constructor.  Takes a reference to the activity and to the check box so
     * that the correct actions can be taken when a button is pressed.
     * @param activity the WithoutActivity that is running
     * @param checkBox reference to the check box, to update whether or not 
     * to show the dialog in future warning that this ends the session.
     */
    EndSessionWarningListener(WithoutActivity activity, CheckBox checkBox)
    {
        this.activity = activity;
        this.checkBox = checkBox;
    }

    /**
     * The callback function called when a button is pressed.
     * @param which the button that was pressed - not used.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        // The check box is read at click time, so only its final state counts. An unchecked box
        // leaves any earlier stored choice as it was.
        if (checkBox.isChecked())
        {
            // User doesn't want the dialog in future, so remember that.
            PreferenceManager.getDefaultSharedPreferences(activity.frontendContext).edit().putBoolean("warn end session", false).commit();
        }
        // Runs for every button. moveTaskToBack(true) backgrounds the task even when this activity
        // is not its root, and does not finish the activity.
        activity.moveTaskToBack(true);
        dialog.dismiss();
    }
    
    private WithoutActivity activity;
    private CheckBox checkBox;
}
