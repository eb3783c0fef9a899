package com.cysadex.calistoga.frontend.drawer;

import android.os.Handler;
import android.os.Message;

/**
 * Handler that asks a CalistogaDrawer to return to its current state when
 * asked to by a message
 * 
 */
final class DrawerHandler extends Handler {

    /** The CalistogaDrawer to handle */
    private CalistogaDrawer drawer;

    /**
     * Constructor
     * 
     * @param currentDrawer
     *            The CalistogaDrawer to handle
     */
    DrawerHandler(CalistogaDrawer currentDrawer) {

        // Holds the drawer for as long as this Handler lives.
        this.drawer = currentDrawer;
    }

    /**
     * Handles the request to return the Drawer to its current state
     * 
     * @see android.os.Handler#handleMessage(android.os.Message)
     */
    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
        // 1000 is the only message code acted on; all others are ignored.
        case 1000:
            // Advance the drawer animation by one frame
            this.drawer.doAnimation();
            break;
        default:
            break;
        }
    }
}
