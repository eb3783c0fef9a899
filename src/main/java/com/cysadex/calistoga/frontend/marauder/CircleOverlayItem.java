package com.cysadex.calistoga.frontend.marauder;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;

/**
 * Wrapper class for a circle drawn on the map.
 *
 */
public final class CircleOverlayItem extends OverlayItem
{
    public final float radius;
    public final GeoPoint location;

    public CircleOverlayItem(GeoPoint location, float radius)
    {
        // Circles carry no title or snippet. The location is also kept in its own field so
        // CircleOverlay can read it directly.
        super(location, "", "");
        this.location = location;
        this.radius = radius;
    }
}
