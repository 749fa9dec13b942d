// Stand-in for the Maps SDK's GroundOverlayOptions: the Google Maps library needs Play services
// and isn't available here. A plain builder whose values GoogleMap.addGroundOverlay copies into a
// GroundOverlay.
package com.google.android.gms.maps.model;

public final class GroundOverlayOptions {

    BitmapDescriptor image;
    LatLng position;
    float widthMeters;
    float transparency;

    public GroundOverlayOptions() {
    }

    public GroundOverlayOptions image(BitmapDescriptor imageDescriptor) {
        if (imageDescriptor == null) {
            throw new NullPointerException("image must not be null");
        }
        image = imageDescriptor;
        return this;
    }

    /** Centres the image on location, widthMeters wide (the height follows the image). */
    public GroundOverlayOptions position(LatLng location, float widthMeters) {
        if (location == null) {
            throw new IllegalArgumentException("location must not be null");
        }
        if (widthMeters < 0) {
            throw new IllegalArgumentException("width must be non-negative");
        }
        position = location;
        this.widthMeters = widthMeters;
        return this;
    }

    /** 0 is opaque, 1 fully transparent; anything outside [0, 1] is refused. */
    public GroundOverlayOptions transparency(float transparency) {
        if (transparency < 0f || transparency > 1f) {
            throw new IllegalArgumentException("transparency must be in the range [0..1]");
        }
        this.transparency = transparency;
        return this;
    }
}
