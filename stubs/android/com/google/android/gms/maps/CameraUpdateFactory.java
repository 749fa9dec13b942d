// Stand-in for the Maps SDK's CameraUpdateFactory: the Google Maps library needs Play services and
// isn't available here. Zoom levels are kept within [2, 21].
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLngZoom(final LatLng latLng, final float zoom) {
        return new CameraUpdate((current, w, h, density) ->
                new CameraPosition(latLng, WebMercator.clampZoom(zoom)));
    }

    public static CameraUpdate zoomTo(final float zoom) {
        return new CameraUpdate((current, w, h, density) ->
                new CameraPosition(current.target, WebMercator.clampZoom(zoom)));
    }

    /** Fits the box inside the map view, leaving paddingPx pixels free on every side. */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int paddingPx) {
        return new CameraUpdate((current, w, h, density) ->
                WebMercator.fit(bounds, w, h, paddingPx, density));
    }

    /** Fits the box inside a widthPx x heightPx area centred on the map, less paddingPx each side. */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int widthPx, final int heightPx,
                                               final int paddingPx) {
        return new CameraUpdate((current, w, h, density) ->
                WebMercator.fit(bounds, widthPx, heightPx, paddingPx, density));
    }
}
