package com.cysadex.calistoga.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * Class to manage tracking the location of the user.
 * Applications create an instance of this class to tracking the current location
 * and get a callback on significant changes.
 *
 */
final public class LocationTracker implements LocationListener {
    private final LocationManager locationManager;
    private final LocationCallback listener;
    private Location lastLocation;

    /**
     * Constructor
     *
     * @param context any context
     * @param callback called with each location that is kept
     */
    public LocationTracker(Context context, LocationCallback callback) {
        listener = callback;
        locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Start monitoring location
     */
    public void start() {
        Logger.info("LocationTracker", "start");
        // Passing false includes disabled providers in the list.
        for (String provider : locationManager.getProviders(false)) {
            Logger.info("LocationTracker", "Request location from " + provider);
            // Minimum time of 0 ms and minimum distance of 1 metre between updates.
            locationManager.requestLocationUpdates(provider, 0, 1, this);
            Location loc = locationManager.getLastKnownLocation(provider);
            if (loc != null) {
                Logger.info("LocationTracker", "Initial location " + loc);
                // Cached fixes go through the same filter as live ones, so the callback may fire
                // during start().
                onLocationChanged(loc);
            }
        }
    }

    /**
     * Stop monitoring location
     */
    public void stop() {
        Logger.info("LocationTracker", "stop");
        // Removes the registrations that start() made for every provider.
        locationManager.removeUpdates(this);
    }

    // LocationListener interface methods
    
    @Override
    public void onLocationChanged(Location location) {
        // Filter the locations returned
        boolean keep = true;
        // The first location seen is always kept.
        if (lastLocation != null) {
            long timeDiff = location.getTime() - lastLocation.getTime();
            // A gap of more than two minutes in either direction decides on time alone. Example: a
            // fix three minutes newer is kept whatever its accuracy.
            boolean significantlyNewer = timeDiff > 2 * 60 * 1000;
            boolean significantlyOlder = timeDiff < -2 * 60 * 1000;
            boolean newer = timeDiff > 0;

            // If it's been a while, the location is more likely to have changed
            if (significantlyNewer) {
                // Use it - we are probably in a new location
            } else if (significantlyOlder) {
                // Ignore - last check was recent
                keep = false;
            } else {
                // Accuracy is a radius in metres, so a larger value is less accurate. The
                // difference is truncated to an int.
                int accuracyDiff = (int) (location.getAccuracy() - lastLocation.getAccuracy());
                boolean significantlyLessAccurate = accuracyDiff > 200;
                boolean moreAccurate = accuracyDiff < 0;
                boolean lessAccurate = accuracyDiff > 0;
                String newProvider = location.getProvider();
                String oldProvider = lastLocation.getProvider();
                boolean sameProvider = newProvider == null ? oldProvider == null
                                                           : newProvider.equals(oldProvider);
                // Within two minutes, a fix is kept if it is more accurate; or newer and not less
                // accurate; or newer, at most 200 m worse and from the same provider.
                if (moreAccurate) {
                    // Use it, more accurate
                } else if (newer && !lessAccurate) {
                    // Use it, not less accurate and more recent
                } else if (newer && !significantlyLessAccurate && sameProvider) {
                    // Use it, slightly less accurate newer location from same location provider
                } else {
                    // Ignore
                    keep = false;
                }
            }
        }

        // Only kept locations become the reference for later comparisons.
        if (keep) {
            lastLocation = location;
            listener.onLocation(location);
        }
    }

    @Override
    public void onProviderDisabled(java.lang.String provider) {}
    @Override
    public void onProviderEnabled(java.lang.String provider) {}
    @Override
    public void onStatusChanged(java.lang.String provider, int status, Bundle extras) {}
}
