package com.cysadex.calistoga.frontend;

import com.cysadex.calistoga.frontend.drawer.CloseListener;

/**
 * Shows a dialog of the PopupService when notified.
 */
final class DrawerStateListener implements CloseListener {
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
    DrawerStateListener(PopupService service) {
        this.service = service;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.cysadex.calistoga.frontend.drawer.CloseListener#onClose()
     */
    @Override
    public final void onClose() {
        // Dialog id 1 of the service's dialog manager is shown each time the drawer reports a
        // close.
        service.dialogManager.showDialog(1);
    }
}
