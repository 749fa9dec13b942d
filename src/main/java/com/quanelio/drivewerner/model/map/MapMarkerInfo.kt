/*
 * Pairs a marker title with its LatLng position; data class equality compares both.
 */
package com.quanelio.drivewerner.model.map

import com.google.android.gms.maps.model.LatLng

data class MapMarkerInfo(val markerTitle: String,
                         val markerPosition: LatLng)
