/*
 * Routes touch events on a dragged CalistogaButton to the activity's static drag handlers.
 * ACTION_DOWN removes the button, ACTION_MOVE moves it, and ACTION_UP or ACTION_CANCEL drops it.
 */
package com.cysadex.calistoga.frontend.central;

import android.view.MotionEvent;
import android.view.View;

import com.cysadex.calistoga.frontend.drawer.CalistogaButton;
import com.cysadex.calistoga.util.Logger;

final class DragTouchListener implements TouchHandler {
    private ButtonManagerActivity activity;

    DragTouchListener(ButtonManagerActivity a) {
        activity = a;
    }

    public final boolean onTouch(View v, MotionEvent event) {
        CalistogaButton b = (CalistogaButton) v;
        switch (event.getAction()) {
        case MotionEvent.ACTION_MOVE:
            Logger.verbose("ButtonManagerActivity", "Drag event: ACTION_MOVE");
            ButtonManagerActivity.onButtonDragged(activity, event, b);
            break;
        case MotionEvent.ACTION_DOWN:
            Logger.verbose("ButtonManagerActivity", "Drag event: ACTION_DOWN");
            ButtonManagerActivity.removeDraggedButton(activity, b);
            // Only ACTION_DOWN reports the event as handled; every other action falls through to
            // return false.
            return true;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            Logger.verbose("ButtonManagerActivity", "Drag event: ACTION_UP");
            ButtonManagerActivity.onButtonDropped(activity, event, b);
            break;
        }
        return false;
    }
}
