// Stand-in for Play services' LocationServices entry point: the real one connects to the device's
// Google Play services, which doesn't exist here. Hands out the property-driven
// FusedLocationProviderClient stand-in (the context, an Activity in the app, isn't needed).
package com.google.android.gms.location;

import android.content.Context;

public final class LocationServices {

    private LocationServices() {
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient();
    }
}
