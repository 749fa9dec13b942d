// Stand-in for the Maps SDK's Marker: the Google Maps library needs Play services and isn't
// available here. Holds what the app set on it; remove() and showInfoWindow() are passed to the
// owning map (GoogleMap) through the callbacks it supplies.
package com.google.android.gms.maps.model;

import java.util.function.Consumer;

public final class Marker {

    private final String id;
    private final LatLng position;
    private final String title;
    private final String snippet;
    private final Consumer<Marker> onRemove;
    private final Consumer<Marker> onShowInfoWindow;
    private Object tag;
    private boolean removed;

    /** Made by GoogleMap.addMarker; throws IllegalArgumentException when options has no position. */
    public Marker(String id, MarkerOptions options, Consumer<Marker> onRemove, Consumer<Marker> onShowInfoWindow) {
        if (options.position == null) {
            throw new IllegalArgumentException("no position in MarkerOptions");
        }
        this.id = id;
        this.position = options.position;
        this.title = options.title;
        this.snippet = options.snippet;
        this.onRemove = onRemove;
        this.onShowInfoWindow = onShowInfoWindow;
    }

    public String getId() {
        return id;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    /** Does nothing once the marker has been removed. */
    public void showInfoWindow() {
        if (!removed) {
            onShowInfoWindow.accept(this);
        }
    }

    public void remove() {
        if (!removed) {
            removed = true;
            onRemove.accept(this);
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Marker && ((Marker) o).id.equals(id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }
}
