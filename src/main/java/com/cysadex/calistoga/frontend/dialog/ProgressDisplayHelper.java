/*
 * Keeps the values of the latest download progress intent and turns them into what the progress
 * dialog shows. update must be called first, since it stores the intent that createCancelIntent
 * later reads for the seqno and filename of the download to cancel.
 */
package com.cysadex.calistoga.frontend.dialog;

import android.content.Context;
import android.content.Intent;

import com.cysadex.calistoga.service.NetService;
import com.cysadex.calistoga.util.Logger;

/**
 * Small helper class used by the receive progress dialog when deciding what to
 * do (show progress, succeed or fail).
 */
public final class ProgressDisplayHelper {

    private Intent intent;
    private long maximum;
    private long progress;
    private boolean indeterminate;
    private boolean exception;

    /**
     * For positive values this is a ceiling division: 1024 gives 1 and 1025 gives 2. 0 also gives
     * 1, since -1 / 1024 truncates to 0.
     */
    private static int toKilobytes(long value) {
        // Divide by 1024, rounding so that small byte counts still show as at
        // least one kilobyte.
        return (int) (((value - 1) / 1024) + 1);
    }

    public final Intent createCancelIntent(Context context) {
        // seqno defaults to -1 when the progress intent lacks it.
        int seqNo = intent.getIntExtra("seqno", -1);
        String filename = intent.getStringExtra("filename");
        Logger.verbose("ProgressDisplayHelper", "Cancel download seqNo" + seqNo + " " + filename);
        return new Intent(context, NetService.class)
            .setAction("com.alrodor.CANCEL_RECEIVE")
            .putExtra("seqno", seqNo)
            .putExtra("filename", filename);
    }

    public final void update(Intent intent) {
        this.intent = intent;
        maximum = intent.getLongExtra("maximum", 0);
        progress = intent.getLongExtra("progress", 0);
        // Without a maximum extra the progress is indeterminate. Any exception extra marks a
        // failed download, whatever its value.
        indeterminate = !intent.hasExtra("maximum");
        exception = intent.hasExtra("exception");
        Logger.verbose("ProgressDisplayHelper", progress + " of " + maximum);
    }

    public final boolean hasException() {
        return exception;
    }

    public final boolean isComplete() {
        // Compares the raw byte counts, not the rounded kilobyte values.
        return progress == maximum;
    }

    public final boolean isIndeterminate() {
        return indeterminate;
    }

    public final int getMax() {
        return toKilobytes(maximum);
    }

    public final int getProgress() {
        return toKilobytes(progress);
    }
}
