// Stand-in for Google Maps API v1 (com.google.android.maps.OverlayItem).
package com.google.android.maps;

import android.graphics.drawable.Drawable;

/**
 * One marked point of an ItemizedOverlay.
 */
public class OverlayItem
{
    protected final GeoPoint mPoint;
    protected Drawable mMarker;

    public OverlayItem(GeoPoint point, String title, String snippet)
    {
        // No info windows are shown, so title and snippet are not kept.
        mPoint = point;
    }

    public void setMarker(Drawable marker)
    {
        mMarker = marker;
    }

    public GeoPoint getPoint()
    {
        return mPoint;
    }
}
