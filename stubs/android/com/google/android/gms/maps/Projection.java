// Stand-in for the Maps SDK's Projection: the Google Maps library needs Play services and isn't
// available here. A snapshot, taken by GoogleMap.getProjection(), of what the camera shows.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {

    private final VisibleRegion visibleRegion;

    Projection(VisibleRegion visibleRegion) {
        this.visibleRegion = visibleRegion;
    }

    public VisibleRegion getVisibleRegion() {
        return visibleRegion;
    }
}
