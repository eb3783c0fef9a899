// Stand-in for Google Maps API v1 (com.google.android.maps.Overlay).
package com.google.android.maps;

import android.graphics.Canvas;

/**
 * Something drawn over a MapView.
 */
public abstract class Overlay
{
    /**
     * Draws the overlay; called twice per frame, first with shadow true, then with shadow false.
     */
    public void draw(Canvas canvas, MapView mapView, boolean shadow)
    {
    }
}
