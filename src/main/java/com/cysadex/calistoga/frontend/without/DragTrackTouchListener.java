package com.cysadex.calistoga.frontend.without;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.cysadex.calistoga.util.Logger;

/**
 * Base for horizontal drag handles. Subclasses pick which margin moves; this class tracks the
 * gesture, reports reaching the target view and snaps back when the drag ends.
 */
public abstract class DragTrackTouchListener implements View.OnTouchListener {

    /**
     * Vertical tolerance in raw pixels. Moving 50 or more above or below the touch-down point ends
     * the drag.
     */
    private static int touchSlop = 50;

    protected int startX;
    private int startY;
    protected int startMargin;
    
    private int topMargin;
    private int bottomMargin;
    
    private boolean dragging;
    /**
     * Never reset, so onGoalReached fires at most once per listener, across all gestures.
     */
    private boolean goalReached;
    private final Rect targetRect = new Rect();
    private final Rect trackRect = new Rect();
    
    private final View targetView;

    public DragTrackTouchListener(View targetView) {
        this.targetView = targetView;
    }

    protected void onDragStart(ViewGroup.MarginLayoutParams layoutParams, MotionEvent event) {
        startY = (int) event.getRawY();
        startX = (int) event.getRawX();
        topMargin = layoutParams.topMargin;
        bottomMargin = layoutParams.bottomMargin;

        Logger.verbose("DragTrackTouchListener", "initial point " + startX + "," + startY);
    }

    private void finishDrag(ViewGroup.MarginLayoutParams layoutParams, View view) {
        dragging = false;
        snapBack(layoutParams, view);
    }

    protected final void applyMargins(ViewGroup.MarginLayoutParams layoutParams, View view, int left, int right) {
        layoutParams.setMargins(left, topMargin, right, bottomMargin);
        view.setLayoutParams(layoutParams);
    }

    protected abstract void onGoalReached();

    protected abstract void snapBack(ViewGroup.MarginLayoutParams layoutParams, View view);

    protected abstract void dragTo(ViewGroup.MarginLayoutParams layoutParams, View view, MotionEvent event);

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();

        Logger.verbose("DragTrackTouchListener", "onTouch " + event);

        // Mask drops the pointer index. Other actions, like a second finger down, fall through and
        // are consumed.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:
            Logger.verbose("DragTrackTouchListener", "Down");
            onDragStart(layoutParams, event);
            dragging = true;
            break;
        case MotionEvent.ACTION_UP:
            Logger.verbose("DragTrackTouchListener", "Up");
            finishDrag(layoutParams, view);
            break;
        case MotionEvent.ACTION_MOVE:
            Logger.verbose("DragTrackTouchListener", "Move");
            if (dragging) {
                
                int moveY = (int) event.getRawY();

                boolean nearerTop = moveY > startY - touchSlop;
                boolean nearerBottom = moveY < startY + touchSlop;

                if (nearerTop && nearerBottom) {
                    view.getHitRect(trackRect);
                    targetView.getHitRect(targetRect);
                    
                    Logger.verbose("DragTrackTouchListener", "hit rect now " + trackRect);
                    Logger.verbose("DragTrackTouchListener", "target rect " + targetRect);

                    // Tested before dragTo, so the overlap is measured against the position from
                    // earlier moves.
                    if (!goalReached && Rect.intersects(trackRect, targetRect)) {
                        Logger.verbose("DragTrackTouchListener", "Goal reached!");
                        goalReached = true;
                        onGoalReached();
                    }
                    // Raised so the handle draws above siblings it passes over.
                    view.getParent().bringChildToFront(view);
                    dragTo(layoutParams, view, event);
                    return true;
                } else {
                    // Dragging is now false, so later moves are ignored until the next down.
                    finishDrag(layoutParams, view);
                    return false;
                }
            }
            // Moves with no active drag are not consumed.
            return false;
        case MotionEvent.ACTION_CANCEL:
            Logger.verbose("DragTrackTouchListener", "Cancel");
            finishDrag(layoutParams, view);
            break;
        }

        return true;
    }

}
