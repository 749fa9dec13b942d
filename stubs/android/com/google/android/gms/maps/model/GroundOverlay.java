// Stand-in for the Maps SDK's GroundOverlay: the Google Maps library needs Play services and isn't
// available here. Holds the position it was added with; remove() is passed to the owning map.
package com.google.android.gms.maps.model;

import java.util.function.Consumer;

public final class GroundOverlay {

    private final String id;
    private final LatLng position;
    private final Consumer<GroundOverlay> onRemove;
    private boolean removed;

    /**
     * Made by GoogleMap.addGroundOverlay; throws IllegalArgumentException when options lacks an
     * image or a position.
     */
    public GroundOverlay(String id, GroundOverlayOptions options, Consumer<GroundOverlay> onRemove) {
        if (options.image == null) {
            throw new IllegalArgumentException("ground overlay options need an image");
        }
        if (options.position == null) {
            throw new IllegalArgumentException("ground overlay options need a position");
        }
        this.id = id;
        this.position = options.position;
        this.onRemove = onRemove;
    }

    public LatLng getPosition() {
        return position;
    }

    public void remove() {
        if (!removed) {
            removed = true;
            onRemove.accept(this);
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof GroundOverlay && ((GroundOverlay) o).id.equals(id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }
}
