package com.cysadex.calistoga.frontend.drawer;

import android.view.View;
import android.view.WindowManager;

import com.cysadex.calistoga.util.Logger;

/**
 * A WindowResizer for a View that has been added to a WindowManager. The View
 * must have a LayoutParams of type WindowManager.LayoutParams.
 * 
 */
public final class ViewWindowResizer extends WindowResizer {

    /**
     * Constructor.
     * 
     * @param windowManager
     *            The WindowManager the View has been added to
     * @param usefulView
     *            The View whose window is moved
     */
    public ViewWindowResizer(WindowManager windowManager, View usefulView) {
        super();
        this.view = usefulView;
        this.windowManager = windowManager;
    }

    /**
     * Assigned once in the constructor and never replaced.
     */
    private final View view;

    private final WindowManager windowManager;

    /**
     * The view must already carry WindowManager.LayoutParams; otherwise this cast throws
     * ClassCastException.
     */
    @Override
    protected final WindowManager.LayoutParams createLayoutParams() {
        // Return the params the View is already using
        return (WindowManager.LayoutParams) this.view.getLayoutParams();
    }

    @Override
    protected final void applyLayoutParams(WindowManager.LayoutParams params) {
        // This actually updates the positioning of the window that holds the
        // view
        try {
            // Repositioning a view that is not attached is logged and skipped, not thrown.
            this.windowManager.updateViewLayout(this.view, params);
        } catch (IllegalArgumentException ex) {
            // The View is not attached to the WindowManager
            Logger.verbose("ViewWindowResizer", "updateLayout when view not attached");
        }
    }
}
