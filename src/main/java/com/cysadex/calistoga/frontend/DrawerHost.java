package com.cysadex.calistoga.frontend;

import android.content.Intent;

import com.cysadex.calistoga.frontend.drawer.WindowResizer;

/**
 * Provides additional functionality to the host of a drawer
 */
public interface DrawerHost {
    /**
     * @return the drawer
     */
    public WindowResizer getDrawer();

    /**
     * Starts the specified intent, expected to come back with a result
     * 
     * @param intent
     *            the intent to start
     * @param i
     *            an arbitrary integer to distinguish between different results
     */
    public void startActivityForResult(Intent intent, int i);

    /**
     * Shows the settings
     */
    public void showSettings();
    
    /**
     * Opens the drawer
     */
    public void openDrawer();
    
    /**
     * Closes the drawer
     */
    public void closeDrawer();
    
    /**
     * Sets the name of the current activity to display on the drawer handle
     * 
     * @param name the new name of the activity
     */
    public void setActivityName(String name);
    
    /**
     * Shows the location panel
     */
    public void showLocation();
}
