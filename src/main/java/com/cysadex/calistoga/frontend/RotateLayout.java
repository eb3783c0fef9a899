/*
 * Draws its children rotated 270 degrees about its centre and maps touches back through the
 * inverse of that rotation, so touch coordinates match the rotated drawing. dispatchDraw records
 * both matrices, and dispatchTouchEvent depends on it having run; before the first draw the
 * inverse is the identity and touches pass through unchanged.
 */
package com.cysadex.calistoga.frontend;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class RotateLayout extends FrameLayout {

    public RotateLayout(Context context) {
        super(context);
    }

    public RotateLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        canvas.rotate(270, getWidth() / 2, getHeight() / 2);
        // Read after rotate, so the matrix includes the rotation; the inverse is refreshed on
        // every draw.
        forwardMatrix = canvas.getMatrix();
        forwardMatrix.invert(inverseMatrix);
        canvas.save();
        canvas.setMatrix(forwardMatrix);
        super.dispatchDraw(canvas);
        canvas.restore();
    }

    private Matrix forwardMatrix = new Matrix();
    private Matrix inverseMatrix = new Matrix();

    private float[] touchPoints = new float[2];

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        float[] points = this.touchPoints;
        points[0] = event.getX();
        points[1] = event.getY();
        this.inverseMatrix.mapPoints(points);       // touch coordinates go through the inverse matrix
        event.setLocation(points[0], points[1]);
        return super.dispatchTouchEvent(event);
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }
}
