package com.cysadex.calistoga.frontend.central;

import android.graphics.drawable.Drawable;

import com.cysadex.calistoga.util.Logger;

/** 
 * Holds an image location together with the drawable loaded for it.
 */
public final class ImageTask {
    private final ImageLocation location;
    
    private Drawable drawable;
    
    /**
     * Constructor
     * @param loc Location information for the image
     */
    public ImageTask(ImageLocation loc) {
        this.location = loc;
        // loc must not be null; its display address may still be null until setLocation is called.
        Logger.verbose("GetImageTask", "New image at " + location.getDisplayUri());
    }
    
    /**
     * Return the path of the URL
     */
    public final String getPath() {
        // Throws if the location has no address yet.
        return location.getDisplayUri().getPath(); 
    }
    
    /**
     * Method to set the drawable for this task
     * @param image        Image that image view is using
     */
    public final void setDrawable(Drawable image) {
        drawable = image;
    }

    /**  
     * Get the drawable behind this request
     */
    public final Drawable getDrawable() {
        return drawable;
    }
    
    /**
     * Get the the image location behind this request
     */
     public final ImageLocation getLocation() {
         return location;
     }

}
