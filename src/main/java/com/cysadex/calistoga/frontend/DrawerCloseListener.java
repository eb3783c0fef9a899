package com.cysadex.calistoga.frontend;

import com.cysadex.calistoga.frontend.drawer.OpenListener;

/**
 * Saves the drawer position when notified
 */
final class DrawerCloseListener implements OpenListener {
    /**
     * The parent
     */
    private PopupService service;

    /**
     * Constructor
     * 
     * @param service
     *            the parent
     */
    DrawerCloseListener(PopupService service) {
        this.service = service;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.cysadex.calistoga.frontend.drawer.OpenListener#onOpen()
     */
    @Override
    public final void onOpen() {
        // Runs on the drawer's open event and saves position value 3 each time.
        service.saveDrawerPosition(3);
    }
}
