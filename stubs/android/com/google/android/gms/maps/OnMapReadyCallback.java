// Stand-in for the Maps SDK's OnMapReadyCallback: the Google Maps library needs Play services and
// isn't available here. MapView.getMapAsync calls it once the map exists.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
