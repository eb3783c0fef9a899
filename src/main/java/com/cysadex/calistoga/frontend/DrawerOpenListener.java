package com.cysadex.calistoga.frontend;

import com.cysadex.calistoga.frontend.drawer.ExpansionListener;

/**
 * Saves the drawer position when notified
 */
final class DrawerOpenListener implements ExpansionListener {
    private PopupService service;

    /**
     * Constructor
     * 
     * @param service
     *            the parent
     */
    DrawerOpenListener(PopupService service) {
        this.service = service;
    }

    @Override
    public final void onExpansionChanged() {
        // Runs on every expansion change and saves position value 1, whatever the new state.
        service.saveDrawerPosition(1);
    }
}
