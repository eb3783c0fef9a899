package com.cysadex.calistoga.frontend.without;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.cysadex.calistoga.util.Logger;

/**
 * Mirror of the left handle: dragged leftward by growing its right margin.
 */
public abstract class RightDragTrackTouchListener extends DragTrackTouchListener {

    public RightDragTrackTouchListener(View view) {
        super(view);
    }

    @Override
    protected final void onDragStart(ViewGroup.MarginLayoutParams layoutParams, MotionEvent event) {
        super.onDragStart(layoutParams, event); // should give us the initial point

        startMargin = layoutParams.rightMargin;

        Logger.verbose("RightDragTrackTouchListener", "initial margin " + startMargin);
    }

    @Override
    protected final void snapBack(ViewGroup.MarginLayoutParams layoutParams, View view) {
        // justify to right if we have to
        applyMargins(layoutParams, view, 0, startMargin);
    }

    @Override
    protected final void dragTo(ViewGroup.MarginLayoutParams layoutParams, View view, MotionEvent event) {
        float newX = event.getRawX();

        // Example: margin 10, touch down at x 300, now at 240, gives margin 70. Moving right of
        // the start clamps to 10.
        int offsetX = (int) (startX - newX + startMargin);

        int rightX = Math.max(startMargin, offsetX);

        applyMargins(layoutParams, view, 0, rightX);
    }

}
