package com.cysadex.calistoga.frontend.drawer;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;

import com.cysadex.calistoga.util.Logger;

/**
 * Derivative of Gallery which controls its threshold at which flings have more
 * than one page of motion, and provides helper methods to scroll to exact pages
 */
public class CalistogaGallery extends Gallery {
    /** The width of each Gallery page, including padding */
    private int pageWidth;

    /** The max velocity that a fling will move the Gallery */
    private int maxFlingVelocity;

    /** Used to increment to the target page. */
    Handler handler = new Handler();

    /** Runnable called to move towards the target Gallery page. */
    Runnable pageRunnable = new PageScroller(this);

    /** The target page to animate to */
    int targetPage;

    /** If true, the Gallery will never pass touch events onto its children */
    private boolean capturingTouch = false;

    /**
     * Constructor. Initialises the thresholds of the Gallery.
     * @param context the current Context
     * @param attrs the default Gallery attributes
     */
    public CalistogaGallery(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Compute the required threshold values
        float density = this.getResources().getDisplayMetrics().density;
        // Page width in pixels, from 620 dp. At density 1.5 this is 930 px. scrollByPages passes
        // it as the fling velocity for one page.
        this.pageWidth = Math.round(620.0f * density);
        // Fling speed cap in pixels, from 333 dp. At density 2.0 this is 666. scrollByPages calls
        // super.onFling directly, so it is not held to this cap.
        this.maxFlingVelocity = Math.round(333.0f * density);
        this.setSelection(0);
    }

    /**
     * Animated scroll to a particular Gallery page
     * @param page - the page to scroll to
     */
    public final void animateToPage(final int page) {
        // Asking for the current page does nothing. Otherwise PageScroller moves one page per run
        // until the target is reached.
        if (page != this.getSelectedItemPosition()) {
            Logger.verbose("CalistogaGallery", "Animating from page " + this.getSelectedItemPosition() + " to " + page);
            this.targetPage = page;
            this.handler.post(pageRunnable);
        }
    }

    /**
     * Animate to a particular page immediately.
     * @param numberOfPages - the magnitude and direction of the horizontal scroll.
     * A positive number represents a leftward scroll. A negative number represents a
     * rightward scroll.
     */
    public final void scrollByPages(final int numberOfPages) {
        // Don't scroll before the first page or past the last one
        int potentialPage = this.getSelectedItemPosition() + numberOfPages;
        // PageScroller only ever passes -1 or 1, so the step can only leave the range by landing
        // on -1 or on the page count.
        if (potentialPage == -1 || potentialPage == this.getAdapter().getCount()) {
            return;
        }
        // Take the inverse; a fling velocity moves the Gallery the other way around
        super.onFling(null, null, -numberOfPages * this.pageWidth, 0f);
    }

    /**
     * @see android.widget.Gallery#onFling(android.view.MotionEvent, android.view.MotionEvent, float, float)
     */
    @Override
    public boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX, final float velocityY) {
        float interpretedVelocity;
        // Clamp the speed but keep its sign. With a cap of 666, 2000 becomes 666 and -2000 becomes
        // -666.
        if (velocityX > 0) {
            interpretedVelocity = Math.min(velocityX, this.maxFlingVelocity);
        } else {
            interpretedVelocity = Math.max(velocityX, -this.maxFlingVelocity);
        }
        return super.onFling(e1, e2, interpretedVelocity, velocityY);
    }

    /**
     * Intercept every event, so children never receive touches directly. onTouchEvent forwards
     * them only while capturingTouch is set, and each new intercept sets it again.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        this.capturingTouch = true;

        return true;
    }

    /**
     * The Gallery always handles the event first. Its result is returned whatever the children do
     * with the forwarded copy.
     */
    @Override
    public boolean onTouchEvent(final MotionEvent ev) {
        boolean handled = super.onTouchEvent(ev);
        // If the selected view is no longer positioned at 0, the Gallery has
        // scrolled: send the selected view an ACTION_CANCEL event and stop
        // passing touch events onto the children. Otherwise forward the event
        // to the selected view.
        View selectedView = this.getSelectedView();
        if (selectedView != null) {
            int left = selectedView.getLeft();
            // A non-zero left means the page has left its resting position. The cancel is sent
            // once, and forwarding stops until the next intercept.
            if (this.capturingTouch && left != 0) {
                this.capturingTouch = false;
                Logger.verbose("CalistogaGallery", "Gallery capturing touch, will no longer pass onto children");
                MotionEvent cancelEvent = MotionEvent.obtain(ev);
                cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
                selectedView.dispatchTouchEvent(cancelEvent);
            }
            if (this.capturingTouch) {
                selectedView.dispatchTouchEvent(ev);
            }
        }
        return handled;
    }
}
