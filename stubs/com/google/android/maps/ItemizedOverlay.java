// Stand-in for Google Maps API v1 (com.google.android.maps.ItemizedOverlay): keeps the items read
// by populate() and draws each item's marker (or the default one) at its projected point.
package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/**
 * An overlay made of a list of OverlayItems.
 */
public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay
{
    private final Drawable defaultMarker;
    private final List<Item> items = new ArrayList<Item>();

    public ItemizedOverlay(Drawable defaultMarker)
    {
        this.defaultMarker = defaultMarker;
    }

    protected abstract Item createItem(int i);

    public abstract int size();

    /**
     * Reads the items through size() and createItem(); to be called after every change.
     */
    protected final void populate()
    {
        items.clear();
        int count = size();
        for (int i = 0; i < count; i++)
        {
            items.add(createItem(i));
        }
    }

    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow)
    {
        if (shadow)
        {
            return;
        }
        Point point = new Point();
        for (Item item : items)
        {
            Drawable marker = item.mMarker != null ? item.mMarker : defaultMarker;
            if (marker == null)
            {
                continue;
            }
            mapView.getProjection().toPixels(item.getPoint(), point);
            canvas.save();
            canvas.translate(point.x, point.y);
            marker.draw(canvas);
            canvas.restore();
        }
    }

    protected boolean onTap(int index)
    {
        return false;
    }
}
