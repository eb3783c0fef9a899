/*
 * After each map draw, logs the zoom level and, while the activity shows at least one location,
 * passes the map's overlay list to the activity's addOverlays.
 */
package com.cysadex.calistoga.frontend;

import com.cysadex.calistoga.frontend.marauder.ZoomListener;
import com.cysadex.calistoga.util.Logger;

import java.util.List;

/**
 * Re-adds the location overlays when the map zoom level changes.
 */
final class ZoomChangeListener implements ZoomListener {
    private MarauderActivity activity;

    ZoomChangeListener(MarauderActivity a) {
        activity = a;
    }

    @Override
    public final void onMapDrawn() {
        Logger.verbose("MarauderActivity", "Zoom level changed to " +
                activity.mapView.getZoomLevel());

        // With no shown locations, the overlay list is left as it is.
        if (activity.shownLocationCount > 0) {
            List overlays = activity.mapView.getOverlays();
            activity.addOverlays(overlays);
        }
    }
}
