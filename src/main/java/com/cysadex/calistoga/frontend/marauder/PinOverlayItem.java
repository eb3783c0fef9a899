/*
 * Map item whose marker is the precomposed PinMarker image, placed so that the pin's anchor point
 * sits on the item's geographic location.
 */
package com.cysadex.calistoga.frontend.marauder;

import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;

/**
 * Overlay item for a Marauder's Map marker in the frontend.
 *
 */
public final class PinOverlayItem extends OverlayItem
{
    /**
     * Constructor.
     */
    public PinOverlayItem(GeoPoint location, PinMarker pin)
    {
        super(location, "Title", "Snippet");

        pin_ = pin;

        Drawable drawable = pin_.getDrawable();
        Point anchor = pin_.getAnchor();
        Rect bounds = new Rect(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        // Moving the bounds makes the anchor the drawing origin. For example, anchor (32, 138)
        // turns bounds (0, 0, w, h) into (-32, -138, w-32, h-138).
        bounds.offsetTo(-anchor.x, -anchor.y);
        drawable.setBounds(bounds);
        this.setMarker(drawable);
    }

    private final PinMarker pin_;
}
