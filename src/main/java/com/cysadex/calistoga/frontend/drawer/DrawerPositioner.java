/*
 * Holds the drawer's vertical position in pixels, computed once at construction from screen
 * density and returned unchanged by getDrawerY.
 */
package com.cysadex.calistoga.frontend.drawer;

import android.content.Context;

import com.cysadex.calistoga.util.Logger;

public final class DrawerPositioner {
    private Context context;

    private int drawerY;

    public DrawerPositioner(final Context initContext) {
        this.context = initContext;

        // A fixed offset in dp, converted to pixels
        this.drawerY = Math.round(149 * this.context.getResources().getDisplayMetrics().density);
        Logger.verbose("DrawerPositioner", "Drawer y position is " + this.drawerY);
    }

    /**
     * At density 1.5, 149 × 1.5 = 223.5, which rounds to 224.
     */
    public final int getDrawerY() {
        return this.drawerY;
    }
}
