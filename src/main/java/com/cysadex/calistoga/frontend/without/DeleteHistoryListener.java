/*
 * Click listener that deletes one history row, chosen by its id, through the content resolver when
 * the confirm-delete dialog's button is clicked.
 */
package com.cysadex.calistoga.frontend.without;

import android.content.ContentUris;
import android.content.DialogInterface;
import android.net.Uri;

import com.alrodor.history.AppUris;

/**
 * Class that listens for clicks on the confirm delete history dialog and
 * deletes the history item when clicked.
 */
final class DeleteHistoryListener implements DialogInterface.OnClickListener
{
    private ConfirmDeleteHistoryDialog dialog;
    private long historyId;
    
    /**
     * Constructor.
     * 
     * @param dialog The dialog that will tell us what to do
     * @param historyId The ID of the history item we're trying to delete.
     */
    DeleteHistoryListener(ConfirmDeleteHistoryDialog dialog, long historyId)
    {
        this.dialog = dialog;
        this.historyId = historyId;
    }

    /**
     * The callback function called when a button is pressed.
     * 
     * @param di The dialog from which we were called.
     * @param i The button that got clicked.
     */
    @Override
    public final void onClick(DialogInterface di, int i)
    {
        // The id is appended as the last path segment of AppUris.appUri, so the delete targets
        // that single item.
        Uri idUri = ContentUris.withAppendedId(AppUris.appUri, historyId);
        // The button index is not checked, so any button this listener is set on performs the
        // delete. The dialog's activity supplies the resolver, so the dialog must still be
        // attached when the click arrives.
        dialog.getActivity().getContentResolver().delete(idUri, null, null);
    }
}
