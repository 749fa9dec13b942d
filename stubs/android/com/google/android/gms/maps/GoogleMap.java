// Stand-in for the Maps SDK's GoogleMap: the Google Maps library needs Play services and renders
// tiles on the device's GPU, neither of which exists here. This map draws nothing; it keeps the
// markers, ground overlays, camera, map type, listeners and UI switches the app sets, works out the
// visible region from the camera and the MapView's size (Web Mercator), and calls the listeners
// as a map would: camera idle after each camera change (posted to the main looper), info window
// close when another marker's window opens or the marker goes away. A test can read the state back
// and stand in for the user's taps with performMarkerClick / performInfoWindowClick.
package com.google.android.gms.maps;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GoogleMap {

    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnMarkerClickListener {
        /** Return true to stop the map's default centring and info window. */
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnInfoWindowCloseListener {
        void onInfoWindowClose(Marker marker);
    }

    /**
     * Supplies a marker's info window. A View from getInfoWindow is used as the whole window; null
     * falls through to getInfoContents.
     */
    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private final MapView mapView;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<GroundOverlay> groundOverlays = new ArrayList<>();

    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), WebMercator.MIN_ZOOM);
    private int mapType = MAP_TYPE_NORMAL;
    private boolean myLocationEnabled;
    private int nextMarkerId;
    private int nextOverlayId;

    private OnCameraIdleListener onCameraIdleListener;
    private OnMarkerClickListener onMarkerClickListener;
    private OnInfoWindowClickListener onInfoWindowClickListener;
    private OnInfoWindowCloseListener onInfoWindowCloseListener;
    private InfoWindowAdapter infoWindowAdapter;

    private Marker infoWindowMarker;
    private View infoWindowView;
    private boolean cameraIdlePending;

    GoogleMap(MapView mapView) {
        this.mapView = mapView;
    }

    // ---- camera ----

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void moveCamera(CameraUpdate update) {
        int[] size = viewSizePx();
        cameraPosition = update.move.apply(cameraPosition, size[0], size[1], density());
        postCameraIdle();
    }

    /** No animation is run: the camera lands at once, exactly as moveCamera. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public Projection getProjection() {
        int[] size = viewSizePx();
        return new Projection(WebMercator.visibleRegion(cameraPosition, size[0], size[1], density()));
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        onCameraIdleListener = listener;
    }

    // ---- settings ----

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public int getMapType() {
        return mapType;
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    /** Turning the my-location layer on needs a location permission, else SecurityException. */
    public void setMyLocationEnabled(boolean enabled) {
        if (enabled) {
            Context context = mapView.getContext();
            if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                throw new SecurityException("my location requires ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION");
            }
        }
        myLocationEnabled = enabled;
    }

    // ---- markers and overlays ----

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker("m" + nextMarkerId++, options, this::removeMarker, this::showInfoWindow);
        markers.add(marker);
        return marker;
    }

    public GroundOverlay addGroundOverlay(GroundOverlayOptions options) {
        GroundOverlay overlay = new GroundOverlay("go" + nextOverlayId++, options, groundOverlays::remove);
        groundOverlays.add(overlay);
        return overlay;
    }

    /** Removes every marker and ground overlay. */
    public void clear() {
        for (Marker marker : new ArrayList<>(markers)) {
            marker.remove();
        }
        for (GroundOverlay overlay : new ArrayList<>(groundOverlays)) {
            overlay.remove();
        }
    }

    // ---- info windows and clicks ----

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        onInfoWindowClickListener = listener;
    }

    public void setOnInfoWindowCloseListener(OnInfoWindowCloseListener listener) {
        onInfoWindowCloseListener = listener;
    }

    // ---- read-back and simulated taps for tests (not called by the app) ----

    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(new ArrayList<>(markers));
    }

    public List<GroundOverlay> getGroundOverlays() {
        return Collections.unmodifiableList(new ArrayList<>(groundOverlays));
    }

    /** The marker whose info window is open, or null. */
    public Marker getInfoWindowMarker() {
        return infoWindowMarker;
    }

    /** The view the adapter gave for the open info window (null without an adapter). */
    public View getInfoWindowView() {
        return infoWindowView;
    }

    /**
     * A tap on the marker: the click listener runs and, unless it returns true, the camera centres
     * on the marker and its info window opens.
     */
    public void performMarkerClick(Marker marker) {
        if (onMarkerClickListener != null && onMarkerClickListener.onMarkerClick(marker)) {
            return;
        }
        moveCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), cameraPosition.zoom));
        marker.showInfoWindow();
    }

    /** A tap on the open info window of the marker. */
    public void performInfoWindowClick(Marker marker) {
        if (onInfoWindowClickListener != null) {
            onInfoWindowClickListener.onInfoWindowClick(marker);
        }
    }

    // ---- internals ----

    private void showInfoWindow(Marker marker) {
        if (infoWindowMarker != null && !infoWindowMarker.equals(marker)) {
            closeInfoWindow();
        }
        infoWindowMarker = marker;
        infoWindowView = null;
        if (infoWindowAdapter != null) {
            View window = infoWindowAdapter.getInfoWindow(marker);
            infoWindowView = window != null ? window : infoWindowAdapter.getInfoContents(marker);
        }
    }

    private void closeInfoWindow() {
        Marker closed = infoWindowMarker;
        infoWindowMarker = null;
        infoWindowView = null;
        if (closed != null && onInfoWindowCloseListener != null) {
            onInfoWindowCloseListener.onInfoWindowClose(closed);
        }
    }

    private void removeMarker(Marker marker) {
        markers.remove(marker);
        if (marker.equals(infoWindowMarker)) {
            closeInfoWindow();
        }
    }

    private void postCameraIdle() {
        if (cameraIdlePending) {
            return;
        }
        cameraIdlePending = true;
        mainHandler.post(() -> {
            cameraIdlePending = false;
            if (onCameraIdleListener != null) {
                onCameraIdleListener.onCameraIdle();
            }
        });
    }

    /** The MapView's size, or the screen's while the view hasn't been laid out. */
    private int[] viewSizePx() {
        int width = mapView.getWidth();
        int height = mapView.getHeight();
        if (width <= 0 || height <= 0) {
            DisplayMetrics metrics = mapView.getResources().getDisplayMetrics();
            width = metrics.widthPixels;
            height = metrics.heightPixels;
        }
        return new int[] {width, height};
    }

    private float density() {
        return mapView.getResources().getDisplayMetrics().density;
    }
}
