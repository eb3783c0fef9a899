package com.cysadex.calistoga.frontend.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.WindowManager;

import com.cysadex.calistoga.util.Logger;

/**
 * Manages numbered dialogs for a host that is not an Activity (a Service or a wrapped context).
 * Each dialog is created by the factory on first use and prepared before each show. Dialogs whose
 * context does not belong to an Activity are shown as system alert windows.
 */
public final class DialogController {
    private final DialogFactory factory;
    private final Dialog[] dialogs;

    public DialogController(DialogFactory factory, int count) {
        this.factory = factory;
        this.dialogs = new Dialog[count];
    }

    /**
     * Shows the dialog with the given ID, creating it if needed.
     */
    public void showDialog(int id) {
        Dialog dialog = dialogs[id];
        if (dialog == null) {
            dialog = factory.createDialog(id);
            if (dialog == null) {
                Logger.error("DialogController", "No dialog for ID " + id);
                return;
            }
            if (!isActivityContext(dialog.getContext())) {
                dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            }
            dialogs[id] = dialog;
        }
        factory.prepareDialog(id, dialog);
        dialog.show();
    }

    /**
     * Hides the dialog with the given ID if it is showing, and keeps it for the next show.
     */
    public void dismiss(int id) {
        Dialog dialog = dialogs[id];
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Hides the dialog with the given ID and forgets it, so it is created afresh next time.
     */
    public void removeDialog(int id) {
        dismiss(id);
        dialogs[id] = null;
    }

    /**
     * Hides every showing dialog.
     */
    public void dismissAll() {
        for (int i = 0; i < dialogs.length; i++) {
            dismiss(i);
        }
    }

    /**
     * @return true if any of the dialogs is showing
     */
    public boolean isShowing() {
        for (Dialog dialog : dialogs) {
            if (dialog != null && dialog.isShowing()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Hides and forgets every dialog, then releases the factory.
     */
    public void release() {
        for (int i = 0; i < dialogs.length; i++) {
            removeDialog(i);
        }
        factory.release();
    }

    private static boolean isActivityContext(Context context) {
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity;
    }
}
