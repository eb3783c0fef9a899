package com.cysadex.calistoga.frontend.drawer;

import android.view.WindowManager;

import com.cysadex.calistoga.util.Logger;

/**
 * Moves a window by updating its WindowManager.LayoutParams. Subclasses supply
 * the current params and apply the updated ones.
 */
public abstract class WindowResizer {

    public WindowResizer() {
        Logger.verbose("WindowResizer", "Initialized resizer");
    }

    /**
     * May return the view's own live params, as ViewWindowResizer does. Changes to the result then
     * alter those params directly.
     */
    protected abstract WindowManager.LayoutParams createLayoutParams();

    protected abstract void applyLayoutParams(WindowManager.LayoutParams params);

    /**
     * Sets the position of the View/Window inside the WindowManager
     * 
     * @param x
     *            The X-Pos on the screen, with the origin at the top left
     * @param y
     *            The Y-Pos on the screen, with the origin at the top left
     */
    public final void reposition(final int x, final int y) {
        Logger.debug("WindowResizer", "Repositioning window to " + x + ", " + y);
        // Only x and y are overwritten. Size, flags and gravity keep whatever createLayoutParams
        // returned.
        WindowManager.LayoutParams params = this.createLayoutParams();
        params.x = x;
        params.y = y;
        this.applyLayoutParams(params);
    }
}
