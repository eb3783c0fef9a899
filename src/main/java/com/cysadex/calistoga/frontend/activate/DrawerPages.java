package com.cysadex.calistoga.frontend.activate;

import android.content.Context;
import android.widget.TextView;

import com.cysadex.calistoga.frontend.drawer.CalistogaDrawer;

/**
 * Drawer page controller. This binds the StartupPage items to buttons in the drawer UI.
 * 
 */
public final class DrawerPages extends AbstractDrawerController {

    /**
     * All binding and navigation come from AbstractDrawerController; this class only supplies the
     * page mapping.
     */
    public DrawerPages( Context context, CalistogaDrawer drawer, PageStateManager pageManager, TextView infoText ) {
        super( context, drawer, pageManager, infoText );
    }

    @Override
    protected final void populateButtons() {
        // Bind buttons to the Drawer Panel
        bindButton( mapButton, StartupPage.MAP );
        // Each button is tied to one StartupPage constant.
        bindButton( picturesButton, StartupPage.GALLERY );
        bindButton( prodButton, StartupPage.PROD );
        bindButton( cameraButton, StartupPage.CAMERA );
        bindButton( contactsButton, StartupPage.CONTACT );
        bindButton( doodleButton, StartupPage.DOODLE );
    }

    @Override
    protected final PageState currentPage() {
        // Always reports DRAWER, whatever page the manager currently holds.
        return StartupPage.DRAWER;
    }
}
