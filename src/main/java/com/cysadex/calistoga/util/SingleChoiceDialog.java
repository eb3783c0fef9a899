/*
 * Wraps an AlertDialog that shows single-choice menu items for one of an activity's managed
 * dialogs, found by its id. The dialog is built on the first getDialog call; setSelectedIndex
 * works before or after that, and cancelling dismisses the dialog through the activity using the
 * same id.
 */
package com.cysadex.calistoga.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;

import com.alrodor.client.R;

/**
 * Class to hold the views associated with the file selection dialog.
 *
 */
public final class SingleChoiceDialog implements DialogInterface.OnCancelListener {
    private AlertDialog dialog;
    Activity activity;
    int dialogId; // id of this dialog within the activity
    private int titleResId;
    MenuDialogAdapter adapter;
    Resources resources;
    boolean cancelable;
    private int selectedIndex;
    ItemSelectedListener listener;

    public SingleChoiceDialog(Activity activity, int dialogId, int titleStringId, MenuItem2[] menuItems) {
        // This form passes false for cancelable and -1 as the selection, so no item starts
        // checked.
        this(activity, dialogId, titleStringId, menuItems, false, -1);
    }
    public SingleChoiceDialog(Activity activity, int dialogId, int titleStringId, MenuItem2[] menuItems, int selectedIndex) {
        // This form sets cancelable to true and starts with the given index checked.
        this(activity, dialogId, titleStringId ,menuItems, true, selectedIndex);
    }

    private SingleChoiceDialog(Activity activity, int dialogId, int titleStringId, MenuItem2[] menuItems, boolean cancelable, int selectedIndex) {
        this.activity = activity;
        this.dialogId = dialogId;
        this.titleResId = titleStringId;
        resources = activity.getResources();
        this.cancelable = cancelable;
        this.selectedIndex = selectedIndex;

        // The adapter receives this object, and items are added in array order, which becomes
        // their position in the list.
        adapter = new MenuDialogAdapter(this, activity);
        for (MenuItem2 item : menuItems) {
            adapter.addItem(item);
        }
    }

    /**
     * @return the dialog to show.  This is lazily created.
     */
    public Dialog getDialog() {
        if (dialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            String title = resources.getString(titleResId);
            builder.setTitle(title);
            builder.setInverseBackgroundForced(true);
            // The click listener passed here is null; clicks are handled by the listener set on
            // the list view below, which can only be set once create has built the dialog.
            builder.setSingleChoiceItems(adapter, selectedIndex, null);
            dialog = builder.create();
            dialog.getListView().setOnItemClickListener(new MenuDialogItemClickListener(this));
            dialog.setOnCancelListener(this);
        }
        return dialog;
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
        // Before the dialog exists only the field changes and getDialog applies it when building;
        // afterwards the list view is updated directly.
        if (dialog != null) {
            dialog.getListView().setItemChecked(index, true);
        }
    }

    public void setListener(ItemSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // dismissDialog must get the same id the activity used when it showed this dialog.
        activity.dismissDialog(dialogId);
    }
}
