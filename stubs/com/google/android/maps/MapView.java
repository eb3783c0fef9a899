// Stand-in for Google Maps API v1 (com.google.android.maps.MapView). A map renderer (tiles from the
// map service) is a host this machine lacks: this view draws no tiles, only its overlays, keeps the
// centre and zoom level set through its MapController and projects points linearly.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A view showing a map with overlays.
 */
public class MapView extends ViewGroup
{
    static final int MIN_ZOOM = 1;
    static final int MAX_ZOOM = 21;

    private final List<Overlay> overlays = new ArrayList<Overlay>();
    private final MapController controller = new MapController(this);
    private final Projection projection = new Projection(this);
    private GeoPoint centre = new GeoPoint(0, 0);
    private int zoomLevel = MIN_ZOOM;

    public MapView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        setWillNotDraw(false);
    }

    /**
     * Pixels per microdegree at a zoom level: 256 pixels span 360 degrees at level 0, doubling
     * with each level.
     */
    static double pixelsPerMicrodegree(int zoom)
    {
        return 256.0 * (1 << zoom) / 360e6;
    }

    double pixelsPerMicrodegree()
    {
        return pixelsPerMicrodegree(zoomLevel);
    }

    GeoPoint getMapCenter()
    {
        return centre;
    }

    void setMapCenter(GeoPoint point)
    {
        centre = point;
        invalidate();
    }

    void setZoomLevel(int zoom)
    {
        zoomLevel = zoom;
        invalidate();
    }

    public MapController getController()
    {
        return controller;
    }

    public List<Overlay> getOverlays()
    {
        return overlays;
    }

    public Projection getProjection()
    {
        return projection;
    }

    public void setBuiltInZoomControls(boolean on)
    {
        // No zoom controls: zoom changes only through the MapController.
    }

    public void setSatellite(boolean on)
    {
        // No tiles are drawn, so there is no satellite imagery to switch to.
    }

    public int getZoomLevel()
    {
        return zoomLevel;
    }

    @Override
    protected void dispatchDraw(Canvas canvas)
    {
        for (Overlay overlay : new ArrayList<Overlay>(overlays))
        {
            overlay.draw(canvas, this, true);
            overlay.draw(canvas, this, false);
        }
        super.dispatchDraw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        for (int i = 0; i < getChildCount(); i++)
        {
            getChildAt(i).layout(0, 0, r - l, b - t);
        }
    }
}
