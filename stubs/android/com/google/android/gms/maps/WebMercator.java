// Part of the Maps SDK stand-ins (the Google Maps library needs Play services and isn't available
// here): the Web Mercator arithmetic GoogleMap uses to turn a camera and a view size into a visible
// region, and a box into a camera. Coordinates are fractions of the world square, x growing east
// from -180°, y growing south from the top of the map; the world is 256 dp wide at zoom 0.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

final class WebMercator {

    static final float MIN_ZOOM = 2f;
    static final float MAX_ZOOM = 21f;
    private static final double MAX_LATITUDE = 85.05112878;

    private WebMercator() {
    }

    static float clampZoom(float zoom) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }

    static double x(double longitude) {
        return (longitude + 180.0) / 360.0;
    }

    static double y(double latitude) {
        double lat = Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude));
        double sin = Math.sin(Math.toRadians(lat));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static double longitude(double x) {
        return x * 360.0 - 180.0;
    }

    static double latitude(double y) {
        return Math.toDegrees(2 * Math.atan(Math.exp((0.5 - y) * 2 * Math.PI)) - Math.PI / 2);
    }

    /** Width of the whole world in pixels at this zoom. */
    static double worldPixels(float zoom, float density) {
        return 256.0 * density * Math.pow(2.0, zoom);
    }

    static VisibleRegion visibleRegion(CameraPosition camera, int widthPx, int heightPx, float density) {
        double world = worldPixels(camera.zoom, density);
        double cx = x(camera.target.longitude);
        double cy = y(camera.target.latitude);
        double halfWidth = widthPx / (2 * world);
        double halfHeight = heightPx / (2 * world);

        double north = latitude(Math.max(0.0, cy - halfHeight));
        double south = latitude(Math.min(1.0, cy + halfHeight));
        double west;
        double east;
        if (halfWidth >= 0.5) {
            // The view is wider than the world: every longitude is visible.
            west = -180.0;
            east = 179.999999;
        } else {
            west = longitude(cx - halfWidth);
            east = longitude(cx + halfWidth);
        }
        LatLng farLeft = new LatLng(north, west);
        LatLng farRight = new LatLng(north, east);
        LatLng nearLeft = new LatLng(south, west);
        LatLng nearRight = new LatLng(south, east);
        return new VisibleRegion(nearLeft, nearRight, farLeft, farRight, new LatLngBounds(nearLeft, farRight));
    }

    /** The camera that shows the whole box inside a widthPx x heightPx area less paddingPx each side. */
    static CameraPosition fit(LatLngBounds bounds, int widthPx, int heightPx, int paddingPx, float density) {
        double westX = x(bounds.southwest.longitude);
        double dx = x(bounds.northeast.longitude) - westX;
        if (dx < 0) {
            dx += 1.0; // the box crosses the 180th meridian
        }
        double northY = y(bounds.northeast.latitude);
        double southY = y(bounds.southwest.latitude);
        double dy = southY - northY;

        double availableWidth = Math.max(1, widthPx - 2 * paddingPx);
        double availableHeight = Math.max(1, heightPx - 2 * paddingPx);
        double scale = Double.POSITIVE_INFINITY; // world pixels that make the box fit
        if (dx > 0) {
            scale = Math.min(scale, availableWidth / dx);
        }
        if (dy > 0) {
            scale = Math.min(scale, availableHeight / dy);
        }
        float zoom = Double.isInfinite(scale)
                ? MAX_ZOOM
                : clampZoom((float) (Math.log(scale / (256.0 * density)) / Math.log(2.0)));

        LatLng center = new LatLng(latitude((northY + southY) / 2), longitude(westX + dx / 2));
        return new CameraPosition(center, zoom);
    }
}
