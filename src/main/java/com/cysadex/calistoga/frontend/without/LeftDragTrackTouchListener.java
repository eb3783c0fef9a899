package com.cysadex.calistoga.frontend.without;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.cysadex.calistoga.util.Logger;

/**
 * Handle dragged rightward by growing its left margin. It never goes left of the margin it had
 * when the drag began.
 */
public abstract class LeftDragTrackTouchListener extends DragTrackTouchListener {

    public LeftDragTrackTouchListener(View view) {
        super(view);
    }

    @Override
    protected final void onDragStart(ViewGroup.MarginLayoutParams layoutParams, MotionEvent event) {
        super.onDragStart(layoutParams, event); // should give us the initial point

        startMargin = layoutParams.leftMargin;

        Logger.verbose("LeftDragTrackTouchListener", "initial margin " + startMargin);
    }

    @Override
    protected final void snapBack(ViewGroup.MarginLayoutParams layoutParams, View view) {
        // justify to left if we have to
        applyMargins(layoutParams, view, startMargin, 0);
    }

    @Override
    protected final void dragTo(ViewGroup.MarginLayoutParams layoutParams, View view, MotionEvent event) {
        float newX = event.getRawX();

        // Example: margin 10, touch down at x 100, now at 160, gives margin 70.
        int offsetX = (int) (newX - startX + startMargin);

        int leftX = Math.max(startMargin, offsetX);

        applyMargins(layoutParams, view, leftX, 0);
    }

}
