// Stand-in for Google Maps API v1 (com.google.android.maps.MapController): moves the centre and
// picks the zoom level of a stand-in MapView.
package com.google.android.maps;

/**
 * Controls the centre and zoom of a MapView.
 */
public class MapController
{
    private final MapView mapView;

    MapController(MapView mapView)
    {
        this.mapView = mapView;
    }

    public void setCenter(GeoPoint point)
    {
        mapView.setMapCenter(point);
    }

    /**
     * Picks the closest zoom level at which the given span (microdegrees) fits the view.
     */
    public void zoomToSpan(int latSpanE6, int lonSpanE6)
    {
        int zoom = MapView.MAX_ZOOM;
        int width = Math.max(mapView.getWidth(), 1);
        int height = Math.max(mapView.getHeight(), 1);
        while (zoom > MapView.MIN_ZOOM
                && (latSpanE6 * MapView.pixelsPerMicrodegree(zoom) > height
                    || lonSpanE6 * MapView.pixelsPerMicrodegree(zoom) > width))
        {
            zoom--;
        }
        mapView.setZoomLevel(zoom);
    }
}
