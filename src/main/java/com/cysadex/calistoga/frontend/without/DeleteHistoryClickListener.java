package com.cysadex.calistoga.frontend.without;

import android.content.DialogInterface;

import com.alrodor.history.AppUris;

/**
 * Deletes this number's history entries with timeStamp at or before the given one, inclusive.
 */
final class DeleteHistoryClickListener implements DialogInterface.OnClickListener {

    private ConfirmDeleteHistoryAndOlderDialog dialog;
    private String remoteNumber;
    private long timeStamp;

    DeleteHistoryClickListener(ConfirmDeleteHistoryAndOlderDialog dialog, String remoteNumber, long timeStamp) {
        this.dialog = dialog;
        this.remoteNumber = remoteNumber;
        this.timeStamp = timeStamp;
    }

    @Override
    public final void onClick(DialogInterface o, int i) {
        // The subquery limits deletion to ids listed for this number in RemoteNumHistoryTable.
        dialog.getActivity().getContentResolver().delete(AppUris.appUri,
                "(_id in (select _id from RemoteNumHistoryTable where remoteNumber = ?)) and (timeStamp <= ?)",
                new String[] {
                    remoteNumber, String.valueOf(timeStamp)
                });
    }

}
