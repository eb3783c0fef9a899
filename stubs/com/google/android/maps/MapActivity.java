// Stand-in for Google Maps API v1 (com.google.android.maps.MapActivity): an Activity that hosts a
// MapView.
package com.google.android.maps;

import android.app.Activity;

/**
 * Base class of activities showing a MapView.
 */
public abstract class MapActivity extends Activity
{
    protected abstract boolean isRouteDisplayed();
}
