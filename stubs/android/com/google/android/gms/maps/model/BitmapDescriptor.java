// Stand-in for the Maps SDK's BitmapDescriptor: the Google Maps library needs Play services and
// isn't available here. Nothing is drawn, so this only remembers where the image came from.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

    final Bitmap bitmap;        // set by fromBitmap
    final int resourceId;       // set by fromResource, otherwise 0

    BitmapDescriptor(Bitmap bitmap, int resourceId) {
        this.bitmap = bitmap;
        this.resourceId = resourceId;
    }
}
