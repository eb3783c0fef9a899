/*
 * Detects a held press on a draggable button. ACTION_DOWN records the view and schedules
 * LongClickRunnable after 501 ms; that runnable starts a drag and clears pressedButton. Releasing
 * earlier removes the callback, and an ACTION_UP on the still-recorded view opens its context
 * menu. Returning false leaves every event unconsumed.
 */
package com.cysadex.calistoga.frontend.central;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import com.cysadex.calistoga.util.Logger;

final class LongClickTouchListener implements View.OnTouchListener {
    DraggableView pressedButton;
    private Handler handler;
    private final Runnable longClickRunnable;
    final ButtonManagerActivity activity;

    LongClickTouchListener(ButtonManagerActivity a) {
        activity = a;
        // The Handler binds to the constructing thread's looper, and the delayed runnable runs on
        // that thread.
        handler = new Handler();
        longClickRunnable = new LongClickRunnable(this);
    }

    public final boolean onTouch(View v, MotionEvent event) {
        Logger.verbose("ButtonManagerActivity", "onTouch event: " + event);
        Logger.verbose("ButtonManagerActivity", " " + v);
        switch(event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pressedButton = (DraggableView)v;
                handler.postDelayed(longClickRunnable, 501);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                handler.removeCallbacks(longClickRunnable);
                Logger.verbose("ButtonManagerActivity", "Cancelling long click handler");
                if (event.getAction() == MotionEvent.ACTION_UP && pressedButton == v) {
                    Logger.verbose("ButtonManagerActivity", "open context menu");
                    // The gallery is registered only around showContextMenu, so it has a context
                    // menu for this one call.
                    activity.registerForContextMenu(activity.gallery);
                    v.showContextMenu();
                    activity.unregisterForContextMenu(activity.gallery);
                }
                break;
        }
        return false;
    }
}
