/*
 * Callback registered on the doodle view, as ButtonTouchListener is, to receive touch events.
 */
package com.cysadex.calistoga.frontend.doodle;

import android.view.MotionEvent;

public interface TouchUpDownListener {
    void onTouchUpDown(MotionEvent event);
}
