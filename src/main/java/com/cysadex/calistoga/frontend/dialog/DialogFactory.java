package com.cysadex.calistoga.frontend.dialog;

import android.app.Dialog;
import android.content.DialogInterface;

/**
 * Creates and prepares the dialogs of a DialogController, in the way an Activity's
 * onCreateDialog and onPrepareDialog do.
 */
public interface DialogFactory {
    /**
     * Creates the dialog with the given ID, or null if there is no such dialog.
     */
    Dialog createDialog(int id);

    /**
     * Prepares the dialog with the given ID each time before it is shown.
     */
    void prepareDialog(int id, DialogInterface dialog);

    /**
     * Frees whatever the factory holds.
     */
    void release();
}
