/*
 * Draws a translucent filled circle with a darker outline on the map for each item passed to
 * addCircle. The circles are kept in their own list, and draw() paints them only on the non-shadow
 * pass. It does not call the parent's draw, so items added through addItem are not drawn here.
 */
package com.cysadex.calistoga.frontend.marauder;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import com.google.android.maps.MapView;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Extension of the ItemOverlay that knows how to draw circles.
 *
 */
public final class CircleOverlay extends ItemOverlay
{
    public CircleOverlay(Context context)
    {
    }

    // Instance attributes
    
    private ArrayList circles;

    public final void addCircle(CircleOverlayItem item)
    {
        circles.add(item);
        populate();
    }

    @Override
    public final void draw(Canvas canvas, MapView mapView, boolean shadow)
    {
        if (!shadow)
        {
            Iterator i = circles.iterator();
            while (i.hasNext())
            {
                CircleOverlayItem overlay = (CircleOverlayItem)i.next();

                Point screenCentre = new Point();
                mapView.getProjection().toPixels(overlay.location, screenCentre);
                // The radius is used directly as a length in screen pixels, so a circle keeps the
                // same on-screen size at every zoom level.
                float screenRadius = overlay.radius;

                Paint paint = new Paint();
                paint.setAntiAlias(true);
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(0x183399ff);
                canvas.drawCircle(screenCentre.x, screenCentre.y, screenRadius, paint);
                paint.setColor(0x441f8fff);
                paint.setStyle(Paint.Style.STROKE);
                canvas.drawCircle(screenCentre.x, screenCentre.y, screenRadius, paint);
            }
        }
    }

    {
        // This runs after the superclass constructor and before the constructor body, so the list
        // exists before any addCircle call.
        circles = new ArrayList();
    }
}
