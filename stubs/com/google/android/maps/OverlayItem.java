// Stand-in for Google Maps API v1 (com.google.android.maps.OverlayItem).
package com.google.android.maps;

import android.graphics.drawable.Drawable;

/**
 * One marked point of an ItemizedOverlay.
 */
public class OverlayItem
{
    protected final GeoPoint mPoint;
    protected final String mTitle;
    protected final String mSnippet;
    protected Drawable mMarker;

    public OverlayItem(GeoPoint point, String title, String snippet)
    {
        mPoint = point;
        mTitle = title;
        mSnippet = snippet;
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
