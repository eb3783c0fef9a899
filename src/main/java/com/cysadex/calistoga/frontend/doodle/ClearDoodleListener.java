/*
 * Dialog button handler that clears the doodle. It saves the current picture to history first,
 * then empties the view's image and shapes, moves to a new sequence number and sends a null image.
 */
package com.cysadex.calistoga.frontend.doodle;

import android.content.DialogInterface;

final class ClearDoodleListener implements DialogInterface.OnClickListener {
    private DoodleActivity activity;

    ClearDoodleListener(DoodleActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.behavior.saveToHistory();
        activity.doodleView.setImageBitmap(null);
        activity.doodleView.clear();
        activity.advanceSequenceNumber();
        activity.behavior.sendImage(null);
    }
}
