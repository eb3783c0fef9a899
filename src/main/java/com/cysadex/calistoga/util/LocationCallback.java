package com.cysadex.calistoga.util;

import android.location.Location;

/**
 * Receives the locations a LocationTracker picks.
 */
public interface LocationCallback {
    void onLocation(Location location);
}
