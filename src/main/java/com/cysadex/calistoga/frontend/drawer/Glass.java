package com.cysadex.calistoga.frontend.drawer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.cysadex.calistoga.util.Logger;

/**
 * A Glass is a window placed over an area of the screen. Touch Events it
 * receives are offset by the position of that area and forwarded to a target
 * View hierarchy. It can optionally draw a translucent tint over its area.
 */
public class Glass extends ViewGroup {

    /**
     * The destination for the Touch events and the thing that this Glass sits
     * in front of
     */
    private ViewGroup target;

    /** The area of the screen covered by the Glass */
    private Rect rect;

    /** Whether to draw a translucent tint over the Glass */
    private boolean tint = false;

    /** The window */
    private WindowManager windowManager;

    /**
     * Added to the Rect's top-left when placing the window. It starts at zero, so the first
     * setRect places the window exactly at the Rect.
     */
    private Point offset = new Point(0, 0);

    public Glass(Context context, ViewGroup target, Rect drawerRect) {
        super(context);

        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        // NOT_FOCUSABLE leaves key input with other windows. NOT_TOUCH_MODAL lets touches outside
        // this window reach the windows behind it. LAYOUT_NO_LIMITS allows the window to extend
        // past the screen edges.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_DITHER,
                PixelFormat.TRANSLUCENT);
        // Put this view into its own window, positioned from the top left
        params.gravity = Gravity.TOP | Gravity.LEFT;

        Logger.verbose("Glass", "add View to WindowManager");
        // This must come before setRect. updateLayout reads the params attached here and calls
        // updateViewLayout, which needs the view to be added already.
        this.windowManager.addView(this, params);
        this.target = target;
        this.setRect(drawerRect);
    }

    /**
     * Updates the Size and Location of the Glass layer
     */
    private void updateLayout() {
        this.invalidate();

        // Example: a Rect at (10, 200) with an offset of (0, -50) puts the window at (10, 150).
        Point layoutPos = new Point(this.rect.left, this.rect.top);
        layoutPos.offset(this.offset.x, this.offset.y);

        WindowManager.LayoutParams newParams = (WindowManager.LayoutParams) this.getLayoutParams();
        newParams.x = layoutPos.x;
        newParams.y = layoutPos.y;
        newParams.width = this.rect.width();
        newParams.height = this.rect.height();

        this.windowManager.updateViewLayout(this, newParams);
    }

    /**
     * Detach this View from the WindowManager, which makes it visually vanish
     */
    protected final void dismiss() {
        Logger.verbose("Glass", "finish");

        // removeView throws IllegalArgumentException for a view that is not attached, so calling
        // dismiss twice only logs. After dismiss, setRect, setOffset and setTint must not be
        // called, because windowManager is null.
        try {
            this.windowManager.removeView(this);
        } catch (IllegalArgumentException ex) {
            Logger.verbose("Glass", "finish - view was not attached");
        }

        this.windowManager = null;
        this.target = null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The Glass is the size of its Rect
        this.setMeasuredDimension(this.rect.width(), this.rect.height());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Nothing to lay out; the Glass has no children.
    }

    @Override
    public void draw(Canvas canvas) {
        // Fill the whole Glass with the translucent tint, or with a clear colour
        Paint paint = new Paint();
        paint.setColor(this.tint ? 0x9900FF66 : 0x00000000);

        Rect drawRect = new Rect(this.rect);
        // Canvas coordinates are relative to the window. A Rect of (10, 200, 110, 300) therefore
        // draws as (0, 0, 100, 100).
        drawRect.offsetTo(0, 0);

        canvas.drawRect(drawRect, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Now need to offset the Motion Event so that position will get
        // correct, if the Drawer is not located in the top left.
        ev.offsetLocation(this.rect.left, this.rect.top);

        // If we do have a target, send the event to the target, and send out
        // the value the target returns. Otherwise, just return false.
        return (this.target != null ? this.target.dispatchTouchEvent(ev) : false);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Intercept every event so that onTouchEvent alone offsets it and
        // forwards it to the target.
        return true;
    }

    /**
     * Moves the Glass to a new Offset without changing its dimensions.
     * 
     * @param offset
     *            Where to move the Glass on the Screen from the top left of its
     *            screen real estate.
     */
    public void setOffset(Point offset) {
        this.offset = offset;
        this.updateLayout();
    }

    /**
     * Moves the Glass to a new Offset and Size of that of the Rectangle.
     * 
     * @param rect
     *            The new Rectangle which contains the size of our Glass
     */
    public void setRect(Rect rect) {
        this.rect = rect;
        this.updateLayout();
    }

    /**
     * Sets whether we tint the Glass in a translucent green.
     * 
     * @param tint
     *            Tint the Glass?
     */
    public void setTint(boolean tint) {
        this.tint = tint;
        // updateLayout invalidates the view, so the new tint is redrawn.
        this.updateLayout();
    }
}
