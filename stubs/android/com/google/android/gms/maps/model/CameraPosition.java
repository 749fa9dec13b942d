// Stand-in for the Maps SDK's CameraPosition: the Google Maps library needs Play services and
// isn't available here. Where the camera points and how far it is zoomed (no tilt or bearing: the
// app never sets them).
package com.google.android.gms.maps.model;

public final class CameraPosition {

    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        if (target == null) {
            throw new NullPointerException("camera target must not be null");
        }
        this.target = target;
        this.zoom = zoom;
    }

    @Override
    public String toString() {
        return "CameraPosition{target=" + target + ", zoom=" + zoom + "}";
    }
}
