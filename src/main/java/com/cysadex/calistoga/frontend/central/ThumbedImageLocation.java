package com.cysadex.calistoga.frontend.central;

import android.net.Uri;
import android.os.Parcel;

/**
 * A sub-type of {@link ImageLocation} which may have a separate thumbnail address. 
 */
public class ThumbedImageLocation extends ImageLocation {
    /**
     * The address to fetch the thumbnail from, or null if it is the same as the key.
     */
    private final Uri thumbUri;

    /**
     * Construct a new image depiction without an address.
     * Call {@link #setLocation(Uri, String)} to give it an address.
     *  
     * @param key The key for this image
     * @param thumbLocation The thumbnail address
     */
    public ThumbedImageLocation(String key, String thumbLocation) {
        super(key);
        // thumbLocation must not be null. When it equals key, no separate thumbnail is kept and
        // getUri returns the image address.
        if ((thumbLocation.equals(key))) {
            thumbUri = null;
        } else {
            thumbUri = Uri.parse(thumbLocation);
        }
    }
    
    /**
     * Recreates an image location from a Parcel.
     *  
     * @param parcel The parcel describing this object
     */
    public ThumbedImageLocation(Parcel parcel) {
        super(parcel);
        // Read after the base fields, matching writeToParcel.
        thumbUri = Uri.CREATOR.createFromParcel(parcel);
    }
    
    /** 
     * {@inheritDoc}
     * <p>If the image location was set with a thumbnail address, we use that in preference
     *    to the image address
     */
    @Override
    public final Uri getUri() {
        return thumbUri != null ? thumbUri : super.getUri();
    }
        
    /* Implement Parcelable
     * (Writes the thumbnail address after the base fields, as read by the Parcel constructor)
     */
    
    @Override
    public void writeToParcel(Parcel p, int flags) {
        super.writeToParcel(p, flags);
        Uri.writeToParcel(p, thumbUri);
    }
    
}
