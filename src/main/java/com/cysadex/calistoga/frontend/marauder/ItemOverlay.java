/*
 * Holds overlay items in a list and hands them to the ItemizedOverlay base. Each addItem call runs
 * populate(), which makes the base read size() and createItem(i) again to rebuild its set of
 * items.
 */
package com.cysadex.calistoga.frontend.marauder;

import android.graphics.Canvas;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;

/**
 * Overlay to be used by the Marauder frontend.
 *
 */
public class ItemOverlay extends ItemizedOverlay
{
    // Instance variables
    
    private ArrayList items;

    public ItemOverlay()
    {
        // No default marker is supplied, so PinOverlayItem sets its own marker.
        super(null);
        items = new ArrayList();
        populate();
    }

    public final void addItem(OverlayItem item)
    {
        items.add(item);
        populate();
    }

    @Override
    protected OverlayItem createItem(int i)
    {
        return (OverlayItem)items.get(i);
    }

    @Override
    public void draw(Canvas c, MapView mapView, boolean shadow)
    {
        super.draw(c, mapView, shadow);
    }

    @Override
    protected boolean onTap(int position)
    {
        // Returning true marks every tap on an item as handled.
        return true;
    }

    @Override
    public int size()
    {
        return items.size();
    }
}
