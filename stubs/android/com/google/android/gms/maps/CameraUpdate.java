// Stand-in for the Maps SDK's CameraUpdate: the Google Maps library needs Play services and isn't
// available here. A recipe (made by CameraUpdateFactory) for the next camera, worked out by
// GoogleMap from the current camera and the map's size when it is applied.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {

    interface Move {
        CameraPosition apply(CameraPosition current, int widthPx, int heightPx, float density);
    }

    final Move move;

    CameraUpdate(Move move) {
        this.move = move;
    }
}
