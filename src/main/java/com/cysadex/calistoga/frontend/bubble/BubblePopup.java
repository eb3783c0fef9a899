package com.cysadex.calistoga.frontend.bubble;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.cysadex.calistoga.util.Logger;

/**
 * A popup window showing a help bubble, anchored to a view. The bubble's text,
 * arrow and shadow are drawn by its BubbleView content view.
 */
public final class BubblePopup extends PopupWindow {

    // Private implementation details
    /**
     * The handler used to post the show and refresh tasks
     */
    private final Handler handler;
    
    /**
     * The runnable for showing this bubble 
     */
    private final Runnable showTask = new ShowTask(this);

    /**
     * Alternative task just for refreshing the position of the bubble
     */
    private Runnable refreshTask = new RefreshTask(this);
    
    // Public implementation details
    /**
     * Stored context
     */
    final Context context;
    
    /**
     * A string representation of the key associated with this bubble
     */
    final String key;
    
    /**
     * The view which this bubble should appear anchored to
     */
    final View anchor;
    
    /**
     * The content view of this bubble
     */
     final BubbleView bubbleView;
     
     /**
      * Vertical offset to show this bubble at
      */
     int verticalOffset;
     
     /**
      * Whether this bubble is closed
      */
     boolean closed;

    /**
     * Constructor.
     * 
     * @param appl the context
     * @param thekey the key associated with this bubble
     * @param text the string to display
     * @param anchor the view which this bubble should be anchored to
     */
    public BubblePopup(final Context appl, final String thekey, final String text, final View anchor) {
        // The empty View is replaced by setContentView below. The 120 dp height is overridden by
        // the wrap-content window layout mode.
        super(new View(appl), WindowManager.LayoutParams.WRAP_CONTENT,
                (int)(appl.getResources().getDisplayMetrics().density * 120),
                false);
        setWindowLayoutMode(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        context = appl;
        key = thekey;
        this.anchor = anchor;

        // Bound to the constructing thread's looper, so the tasks run on that thread.
        handler = new Handler();
        bubbleView = new BubbleView(context, this, text);
        bubbleView.setLayoutParams(new ViewGroup.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(bubbleView);
    }

    /**
     * Redraw, if we're shown
     */
    public final void refreshPosition() {
        Logger.verbose("Bubble", "refreshPosition " + key);
        // Clears closed, so a refresh can bring back a bubble that was closed.
        closed = false;
        handler.post(refreshTask);
    }

    /**
     * Show the Bubble anchored on its anchor view
     * 
     * @param y a Y offset for the bubble, in device independent pixels
     */
    public final void showWithAnchor(final int y) {
        Logger.verbose("Bubble", "showWithAnchor " + key);
        verticalOffset = y;
        closed = false;
        // Showing is deferred to ShowTask, which checks closed and the anchor's window token only
        // when it runs.
        handler.post(showTask);
    }

    /**
     * Ensure that the popup is not shown and won't be in the future
     */
    public final void close() {
        Logger.verbose("Bubble", "close " + key);
        closed = true;
        // Pending tasks are removed so that a queued show or refresh cannot reopen the bubble.
        handler.removeCallbacks(showTask);
        handler.removeCallbacks(refreshTask);
        dismissWithAnimation(false);
    }

    /**
     * Closes the bubble and tells it to stop showing in future
     */
    public final void hide() {
        Logger.verbose("Bubble", "hide " + key);
        dismiss();
        // Unlike close, this stores false for the key, so later create calls will not show it
        // again.
        BubbleManager.hideBubble(context, key);
    }
    
    @Override
    public final void dismiss() {
        dismissWithAnimation(true);
    }

    /**
     * -1 selects the default animation and 0 selects none. update() applies the new style to the
     * showing window before it is dismissed; if the style already matches, nothing is changed.
     */
    void dismissWithAnimation(boolean animate) {
        // Resync the animation style
        if (animate
                && getAnimationStyle() == 0) {
            setAnimationStyle(-1);
            update();
        } else if (!animate
                && getAnimationStyle() != 0) {
            setAnimationStyle(0);
            update();
        }
        // Dismiss will use the updated animation style
        super.dismiss();
    }
}
