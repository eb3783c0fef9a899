/*
 * When the dialog closes, writes false under the "no data dialog" preference if the given checkbox
 * is ticked. An unticked box leaves the stored value unchanged, so this listener can turn the
 * dialog off but never turns it back on.
 */
package com.cysadex.calistoga.frontend;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.CheckBox;

/**
 * Handler to send any changes to the shared preferences once the no data warning
 * dialog is dismissed.
 */
final class DialogDismissListener implements DialogInterface.OnDismissListener {
    private CheckBox checkBox;
    private MarauderActivity activity;

    DialogDismissListener(MarauderActivity caller, CheckBox checkBox) {
        activity = caller;
        this.checkBox = checkBox;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        // Update the stored preference
        if (checkBox.isChecked()) {
            SharedPreferences sharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(activity);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("no data dialog", false); //$NON-NLS-1$
            // commit writes synchronously, so the value is stored before the listener returns.
            editor.commit();
        }
    }
}
