// Stand-in for Play services' FusedLocationProviderClient: the fused provider runs inside the
// device's Google Play services, which doesn't exist here. The last known location comes from
// system properties instead, read on every call:
//   stubs.location.lat / stubs.location.lng  (degrees; default 41.2565, -95.9345, Omaha, NE)
//   stubs.location=none                       -> no last known location (the Task's result is null)
// The answer is a real, already-completed play-services Task.
package com.google.android.gms.location;

import android.location.Location;
import android.os.SystemClock;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FusedLocationProviderClient {

    private static final double DEFAULT_LATITUDE = 41.2565;
    private static final double DEFAULT_LONGITUDE = -95.9345;

    FusedLocationProviderClient() {
    }

    public Task<Location> getLastLocation() {
        if ("none".equals(System.getProperty("stubs.location"))) {
            return Tasks.forResult(null);
        }
        Location location = new Location("fused");
        location.setLatitude(degrees("stubs.location.lat", DEFAULT_LATITUDE, 90));
        location.setLongitude(degrees("stubs.location.lng", DEFAULT_LONGITUDE, 180));
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return Tasks.forResult(location);
    }

    /** A malformed or out-of-range property is an IllegalArgumentException, not a silent default. */
    private static double degrees(String property, double fallback, double limit) {
        String text = System.getProperty(property);
        if (text == null || text.trim().isEmpty()) {
            return fallback;
        }
        double value;
        try {
            value = Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException(property + " is not a number: " + text, e);
        }
        if (Double.isNaN(value) || Math.abs(value) > limit) {
            throw new IllegalArgumentException(property + " must be within ±" + limit + ": " + text);
        }
        return value;
    }
}
