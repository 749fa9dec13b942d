/*
 * Gets one coarse, low-power location fix, turns it into an address through the Geocoder, and
 * opens the urgent care page for it; also reports whether location services are switched on. The
 * page is opened only from the listener's callback, so nothing opens if no fix arrives or location
 * permission is missing.
 */
package com.quanelio.drivewerner.helper;

import android.content.Context;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;

import com.quanelio.drivewerner.activity.MainActivity;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class LocationUtils {
    public static void fetchCurrentLocationAndShowUrgentCare(final MainActivity activity) {
        LocationListener locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                Geocoder gcd = new Geocoder(activity, Locale.getDefault());
                List<Address> addressCurrent = null;
                try {
                    // Asks for a single address; an I/O failure is logged and leaves the list
                    // null.
                    addressCurrent = gcd.getFromLocation(
                            location.getLatitude(), location.getLongitude(), 1);
                } catch (IOException e) {
                    WLog.e("Fetch Current Location for Health Tile", e.getMessage());
                }
                // No result, or a first result without a postal code, opens the default search
                // instead.
                if (addressCurrent == null || addressCurrent.size() <= 0 ||
                        StringUtils.isNullOrEmpty(addressCurrent.get(0).getPostalCode())) {
                    IntentHelper.showDefaultUrgentCare(activity);
                    return;
                }

                IntentHelper.showUrgentCareWithZipcode(activity, addressCurrent.get(0));
            }

            @Override
            public void onProviderEnabled(String provider) {
                WLog.d("Provider Enabled", provider);
            }

            @Override
            public void onProviderDisabled(String provider) {
                WLog.d("Provider Disabled", provider);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
                WLog.d("Status Changed", String.valueOf(status));
            }
        };

        // Asks only for a coarse, low-power fix with no altitude, bearing or speed.
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_COARSE);
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        criteria.setAltitudeRequired(false);
        criteria.setBearingRequired(false);
        criteria.setSpeedRequired(false);
        criteria.setCostAllowed(true);
        criteria.setHorizontalAccuracy(Criteria.ACCURACY_LOW);
        criteria.setVerticalAccuracy(Criteria.ACCURACY_LOW);

        LocationManager locationManager = (LocationManager)
                activity.getSystemService(Context.LOCATION_SERVICE);
        try {
            // A null Looper delivers the callback on the calling thread's Looper; without location
            // permission the SecurityException is logged and no page opens.
            locationManager.requestSingleUpdate(criteria, locationListener, null);
        } catch (SecurityException e) {
            WLog.e("LocationsUtils", e.getMessage());
        }
    }

    public static boolean isLocationsEnabled(Context context) {
        int locationMode;
        try {
            locationMode = Settings.Secure.getInt(
                    context.getContentResolver(),
                    Settings.Secure.LOCATION_MODE);
        } catch (Settings.SettingNotFoundException e) {
            WLog.e("LocationsUtils", e.getMessage());
            // A missing setting counts as disabled; any mode other than off counts as enabled.
            return false;
        }
        return locationMode != Settings.Secure.LOCATION_MODE_OFF;
    }
}
