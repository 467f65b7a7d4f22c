/*
 * Records the freshest last-known fix across the enabled location providers, but only when fine or
 * coarse location permission is held. init reads the fixes synchronously and stores latitude and
 * longitude in a static field, which getLastLocation returns. No location updates are requested,
 * so the stored value changes only when init runs again and finds a fix.
 */
package com.obbevel.mygold.common;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.obbevel.mygold.utils.LocationItem;

import ad.util.PermissionUtils;

/**
 * The device's last known location, read once location permission has been granted.
 */
public final class LocationHelper {
    private static LocationItem lastLocation;

    @SuppressLint("MissingPermission")
    public static void init(Activity activity) {
        // Either permission is enough. With neither, init returns early and lastLocation keeps
        // whatever it held before.
        if (!PermissionUtils.hasPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)
                && !PermissionUtils.hasPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            return;
        }
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return;
        }
        Location best = null;
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            // The fix with the larger getTime wins. For example, a provider fix at time 1000 and
            // another at 2000 keeps the one at 2000.
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        // When no provider has a fix, the previously stored location is left untouched.
        if (best != null) {
            LocationItem item = new LocationItem();
            item.Latitude = best.getLatitude();
            item.Longitude = best.getLongitude();
            lastLocation = item;
        }
    }

    /** null until init found a location. */
    public static LocationItem getLastLocation() {
        return lastLocation;
    }
}
