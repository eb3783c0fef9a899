package com.cysadex.calistoga.frontend.central;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Represents an image or thumbnail to be displayed in the interface
 */
public class ImageLocation implements Parcelable {
    /** The identifier for this image */
    private final String key;
    
    /** The address to retrieve the image itself from */
    private Uri uri;

    private String title;
    
    /**
     * Construct a new image descriptor without an address.
     * Call {@link #setLocation(Uri, String)} to give it an address.
     *  
     * @param key The key for this image
     */
    public ImageLocation(String key) {
        this.key = key;
    }
    
    /**
     * Recreates an image location from a Parcel.
     *  
     * @param parcel The parcel describing this object
     */
    public ImageLocation(Parcel parcel) {
        // Reads in the order writeToParcel writes: key, uri, title.
        key = parcel.readString();
        // A null uri written by Uri.writeToParcel reads back as null.
        uri = Uri.CREATOR.createFromParcel(parcel);
        title = parcel.readString();
    }

    public final String getKey() {
        return key;
    }
    
    /**
     * Sets the address of the image and its title
     *  
     * @param title   The name to display on the image
     */
    public final void setLocation(Uri thumbLocation, String title) {
        this.uri = thumbLocation;
        this.title = title; 
    }


    /**
     * @return The address of the image itself
     */
    public final Uri getDisplayUri() {
        // Always the full image address, even in subclasses; getUri may return a thumbnail
        // instead.
        return uri;
    }
    

    /**
     * @return The address to load this image from
     */
    public Uri getUri() {
        return uri;
    }
    
    /**
     * @return The title of the associated image
     */
    public final String getTitle() {
        return title;
    }
    
    /* Implement Parcelable
     * NB: A subclass that adds fields must override writeToParcel
     *     and write them after calling super
     */
    
    @Override
    public int describeContents() {
        // No file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel p, int flags) {
        // The order must match the Parcel constructor; subclass fields come after these.
        p.writeString(key);
        Uri.writeToParcel(p, uri);
        p.writeString(title);
    }
    
    /** Define the static parcelable creator which will create these image locations */
    public static final Parcelable.Creator CREATOR = new ThumbedImageLocationCreator();
}
