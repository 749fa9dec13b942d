/*
 * Groups a terminal's LatLng, LatLngBounds, width, drawable id and MapTerminalOverlayPin list;
 * data class equality compares every field, pins included.
 */
package com.quanelio.drivewerner.model.map

import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds

data class MapTerminalOverlay(val terminalLatLng: LatLng,
                              val terminalBounds: LatLngBounds,
                              val terminalWidth: Float,
                              val terminalDrawableId: Int,
                              val terminalPins: List<MapTerminalOverlayPin>)
