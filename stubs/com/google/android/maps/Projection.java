// Stand-in for Google Maps API v1 (com.google.android.maps.Projection). The real one projects with
// Mercator over map tiles; without a map renderer this one projects linearly around the map centre.
package com.google.android.maps;

import android.graphics.Point;

/**
 * Translates between geographic points and pixels of a MapView.
 */
public class Projection
{
    private final MapView mapView;

    Projection(MapView mapView)
    {
        this.mapView = mapView;
    }

    public Point toPixels(GeoPoint in, Point out)
    {
        if (out == null)
        {
            out = new Point();
        }
        double pixelsPerE6 = mapView.pixelsPerMicrodegree();
        GeoPoint centre = mapView.getMapCenter();
        out.x = (int) Math.round(mapView.getWidth() / 2.0
                + (in.getLongitudeE6() - centre.getLongitudeE6()) * pixelsPerE6);
        out.y = (int) Math.round(mapView.getHeight() / 2.0
                - (in.getLatitudeE6() - centre.getLatitudeE6()) * pixelsPerE6);
        return out;
    }
}
