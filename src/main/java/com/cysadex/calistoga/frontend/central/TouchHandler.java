/*
 * Touch callback with View.OnTouchListener's signature; DragTouchListener implements it.
 */
package com.cysadex.calistoga.frontend.central;

import android.view.MotionEvent;
import android.view.View;

public interface TouchHandler {
    boolean onTouch(View v, MotionEvent event);
}
