/*
 * Copies the newest last-known fix among the enabled providers into the LocationData already held
 * in LocationHolder. The object is never created here, so LocationHolder.locationData must be set
 * first or requestLocation does nothing. Only latitude, longitude and time are written.
 */
package lib.base.common.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import androidx.core.content.ContextCompat;

/**
 * Finds the device's position from the most recent fix of any location provider, and puts it in
 * LocationHolder.locationData. Without a location permission nothing is read.
 */
public class Locator {

    private final Context context;

    public Locator(Context context) {
        // Only the application context is kept, so a Locator stored in the static LocationHolder
        // holds no activity.
        this.context = context.getApplicationContext();
    }

    public void requestLocation() {
        // Either the fine or the coarse permission is enough to go on.
        if (LocationHolder.locationData == null
                || (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
            return;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return;
        }
        Location latest = null;
        try {
            // getProviders(true) lists enabled providers only, and the newest fix wins: a gps fix
            // at time 1000 loses to a network fix at 1500.
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (latest == null || location.getTime() > latest.getTime())) {
                    latest = location;
                }
            }
        } catch (SecurityException e) {
            // A permission withdrawn after the check lands here and leaves the held data
            // unchanged.
            return;
        }
        // When no provider has a fix, the earlier values stay as they were.
        if (latest != null) {
            LocationHolder.locationData.latitude = latest.getLatitude();
            LocationHolder.locationData.longitude = latest.getLongitude();
            LocationHolder.locationData.time = latest.getTime();
        }
    }
}
