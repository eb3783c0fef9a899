/*
 * Contract that lets DragView draw a dragged item enlarged and forward touches to it.
 */
package com.cysadex.calistoga.frontend.central;

import android.graphics.Canvas;
import android.view.MotionEvent;

public interface DraggableView {
    void handleTouch(MotionEvent m);

    void draw(Canvas canvas);

    int getWidth();

    int getHeight();
}
