// Stand-in for the Maps SDK's VisibleRegion: the Google Maps library needs Play services and isn't
// available here. The four corners of what the camera shows (GoogleMap computes them from the
// camera and the view size) and the box around them.
package com.google.android.gms.maps.model;

public final class VisibleRegion {

    public final LatLng nearLeft;
    public final LatLng nearRight;
    public final LatLng farLeft;
    public final LatLng farRight;
    public final LatLngBounds latLngBounds;

    public VisibleRegion(LatLng nearLeft, LatLng nearRight, LatLng farLeft, LatLng farRight,
                         LatLngBounds latLngBounds) {
        this.nearLeft = nearLeft;
        this.nearRight = nearRight;
        this.farLeft = farLeft;
        this.farRight = farRight;
        this.latLngBounds = latLngBounds;
    }

    @Override
    public String toString() {
        return "VisibleRegion{farLeft=" + farLeft + ", farRight=" + farRight + ", nearLeft="
                + nearLeft + ", nearRight=" + nearRight + ", bounds=" + latLngBounds + "}";
    }
}
