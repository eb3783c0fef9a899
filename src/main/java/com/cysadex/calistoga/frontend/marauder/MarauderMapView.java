/*
 * Map view that calls a registered ZoomListener after every draw pass, not only after a zoom.
 */
package com.cysadex.calistoga.frontend.marauder;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.google.android.maps.MapView;

/**
 * Map view that notifies a listener each time it has been drawn.
 *
 */
public class MarauderMapView extends MapView
{
    private ZoomListener zoomListener;
    
    public MarauderMapView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public MarauderMapView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    public void dispatchDraw(Canvas c)
    {
        // The children are drawn first, so the listener runs only after the frame has been drawn.
        super.dispatchDraw(c);
        if (zoomListener != null)
        {
            zoomListener.onMapDrawn();
        }
    }
    
    /**
     * Replaces any earlier listener, and passing null stops the notifications.
     */
    public void setOnZoomListener(ZoomListener listener)
    {
        zoomListener = listener;
    }
}
