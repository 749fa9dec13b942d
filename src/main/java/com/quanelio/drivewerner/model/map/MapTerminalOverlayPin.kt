/*
 * Immutable pin holding a title, icon drawable id and LatLng, compared by value.
 */
package com.quanelio.drivewerner.model.map

import com.google.android.gms.maps.model.LatLng

data class MapTerminalOverlayPin(val title: String,
                                 val iconDrawableId: Int,
                                 val latLng: LatLng)
