package com.cysadex.calistoga.frontend.central;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import com.cysadex.calistoga.util.Logger;

/** 
 * Overlay that receives all touch events from the press until the release.
 * While nothing is being dragged the events are passed to the view underneath;
 * while a view is dragged it is drawn enlarged under the finger and receives
 * the events itself.
 */
public class DragView extends View {
    /**
     * Copy of the last ACTION_DOWN, replayed to the view when a drag starts.
     */
    private MotionEvent lastEvent;
    private DraggableView dragged;
    private PointF dragOffset;
    /** View underneath, which receives the touch events when nothing is dragged */
    private View shadowView;

    public DragView(Context context, View shadowView) {
        super(context);
        Logger.verbose("DragView", "DragView created with shadowView: " + shadowView);
        this.shadowView = shadowView;
    }
    
    private static PointF toPointF(MotionEvent e) {
        return new PointF(e.getX(), e.getY());
    }
    
    private void clearDrag() {
        Logger.verbose("DragView", "Removing view: " + dragged);
        dragged = null;
        dragOffset = null;
        invalidate();
    }

    private void setDragOffset(PointF pointF) {
        dragOffset = pointF;
        invalidate();
    }
    
    /**
     * Must follow a press: the saved ACTION_DOWN is replayed so the dragged view sees where the
     * drag began.
     */
    public final void startDrag(DraggableView draggable) {
        Logger.verbose("DragView", "Adding view: " + draggable);
        dragged = draggable;
        dragged.handleTouch(lastEvent);
        setDragOffset(toPointF(lastEvent));
    }
    
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (dragged != null) {
            canvas.save();
            // The view is drawn 1.8 times larger and centred on the finger, since 1.8 × w / 2 =
            // 0.9 × w. A 100 px view is drawn 180 px wide, starting 90 px left of the finger.
            float xAdjust = -0.9f * dragged.getWidth();
            float yAdjust = -0.9f * dragged.getHeight();
            
            canvas.translate(dragOffset.x + xAdjust, dragOffset.y + yAdjust);
            canvas.scale(1.8f, 1.8f);
            dragged.draw(canvas);
            canvas.restore();
        }
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent m) {
        final int action = m.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            // Clear any pending drag and record the press
            clearDrag();
            Logger.verbose("DragView", "Saving event: " + m);
            // The framework may reuse m after dispatch, so a copy is kept.
            lastEvent = MotionEvent.obtainNoHistory(m);
        }
        
        if (dragged == null) {
            shadowView.dispatchTouchEvent(m);
        } else {
            if (action == MotionEvent.ACTION_MOVE) {
                setDragOffset(toPointF(m));
                dragged.handleTouch(m);
            }
            // Up and cancel are forwarded before clearing so the view sees the drag end. Other
            // actions are not forwarded while dragging.
            if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
                dragged.handleTouch(m);
                clearDrag();
            }
        }
        // Always consumes the event, so the overlay keeps receiving the whole gesture.
        return true;
    }
}
