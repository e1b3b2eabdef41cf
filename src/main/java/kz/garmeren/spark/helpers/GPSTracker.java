/*
 * Reads a cached location once, in the constructor, and never asks for a fresh fix. The position
 * can therefore be stale, or absent when neither provider has one.
 */
package kz.garmeren.spark.helpers;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * The device's last known location from GPS, or else from the network provider.
 */
public class GPSTracker {

    private Location location;

    public GPSTracker(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location == null) {
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
        } catch (SecurityException e) {
            // Without the location permission there is no location.
        }
    }

    /**
     * This must return true before getLatitude or getLongitude is called, since both read the
     * location without a null check.
     */
    public boolean canGetLocation() {
        return location != null;
    }

    public double getLatitude() {
        return location.getLatitude();
    }

    public double getLongitude() {
        return location.getLongitude();
    }
}
