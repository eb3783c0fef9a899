/*
 * Fires when a press outlasts LongClickTouchListener's delay: it starts dragging the pressed view
 * in the activity's drag view and gives long-press haptic feedback.
 */
package com.cysadex.calistoga.frontend.central;

import android.view.HapticFeedbackConstants;

import com.cysadex.calistoga.util.Logger;

final class LongClickRunnable implements Runnable {
    private LongClickTouchListener owner;

    LongClickRunnable(LongClickTouchListener l) {
        owner = l;
    }

    public final void run() {
        Logger.verbose("ButtonManagerActivity", "Long click fired");
        owner.activity.dragView.startDrag(owner.pressedButton);
        owner.activity.dragView.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
        // Clearing the pressed button stops the context menu opening on release.
        owner.pressedButton = null;
    }
}
