/*
 * Counts quick taps on a BuiltOnImageView and stores the count and last tap time in fields on that
 * view, where BuiltOnLongClickListener reads them.
 */
package com.cysadex.calistoga.frontend;

import android.os.SystemClock;
import android.view.View;

/**
 * Called when the user clicks the BuiltOnImageView. This listener
 * tracks the number of clicks performed by the user.
 */
final class BuiltOnClickListener implements View.OnClickListener {
    private BuiltOnImageView view;

    BuiltOnClickListener(BuiltOnImageView v) {
        view = v;
    }

    @Override
    public final void onClick(View arg0) {
        // elapsedRealtime does not jump when the wall clock is changed, so the 500 ms gap test
        // stays valid.
        long currentTime = SystemClock.elapsedRealtime();

        // Reset number of clicks if not clicked in the last 500ms
        if (view.lastClickTime == 0 ||
                currentTime - view.lastClickTime > 500L) {
            view.pendingClicks = 0;
        }

        view.lastClickTime = currentTime;
        // The count stops at 5, so a sixth quick tap leaves it at 5 and the long-press test for
        // exactly 5 still holds.
        if (view.pendingClicks < 5) {
            view.pendingClicks++;
        }
    }
}
