package com.cysadex.calistoga.frontend.marauder;

import android.graphics.Bitmap;

import com.cysadex.calistoga.util.ContactInfo;

/**
 * Wrapper for the elements required to make a Marauder's Map marker.
 *
 */
public final class MarkerInfo
{
    /**
     * Wrap the data from a ContactInfo structure.
     */
    public MarkerInfo(ContactInfo contact, boolean remote)
    {
        // The name becomes the text label and the loaded photo becomes the icon. A null photo
        // makes PinMarker draw the name instead.
        this(contact.getName(), contact.loadPhoto(), remote);
    }

    /**
     * Constructor.
     */
    private MarkerInfo(String label, Bitmap icon, boolean remote)
    {
        this.label = label;
        this.icon = icon;
        this.remote = remote;
    }

    public final String label;
    public final Bitmap icon;
    /**
     * When remote is true, PinMarker uses green artwork; otherwise it uses blue.
     */
    public final boolean remote;
}
