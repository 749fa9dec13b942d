/*
 * Builds the content of Google Maps info windows for tapped markers, using one of two layouts.
 * getInfoContents picks the layout by the marker tag: markers tagged "Overlay" show only their
 * title, and all others get a stop layout with title, snippet, subtitle and icon. The stop layout
 * depends on the stops and currentStop fields, which the caller must set before the window opens.
 * Building a stop window also records analytics through trackMarkerTap.
 */
package com.quanelio.drivewerner.adapter.maps

import android.app.Application
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Marker
import com.quanelio.drivewerner.R
import com.quanelio.drivewerner.helper.FiltersUtils
import com.quanelio.drivewerner.helper.analytics.AnalyticsUtils
import com.quanelio.drivewerner.model.analytics.Event
import com.quanelio.drivewerner.model.map.RestArea
import com.quanelio.drivewerner.model.map.Stop

/**
 * Draw an info contents of a selected stop
 */
class StopInfoWindowAdapter(
    private val applicationContext: Application
) : GoogleMap.InfoWindowAdapter {

    /**
     * Candidate stops searched for the nearest fuel stop when the current stop is a scale.
     */
    var stops: List<Stop>? = null
    /**
     * Drives the icon, the subtitle and the rest-area analytics event. When it is null, both icon
     * views are hidden.
     */
    var currentStop: Stop? = null

    // Distance in miles from the given stop to the closest fuel stop
    private fun distanceToNearestFuelStop(source: Stop): Double {
        val sourceLocation = source.location
        var distance = 0.0
        var first = true
        stops?.forEach {
            if (it.isType("fuelstops")) {
                val stopLocation = it.location
                if (first) {
                    distance = sourceLocation.distanceTo(stopLocation).toDouble()
                    first = false
                } else {
                    val newDistance = sourceLocation.distanceTo(stopLocation).toDouble()
                    if (newDistance < distance) {
                        distance = newDistance
                    }
                }
            }
        }
        // distanceTo gives metres, and 1609.34 metres make a mile, so 3218.68 metres becomes 2.0.
        return distance / 1609.34
    }

    private fun getOverlayInfoContent(marker: Marker): View {
        val inflater = applicationContext.getSystemService(
            Context.LAYOUT_INFLATER_SERVICE
        ) as LayoutInflater
        // Inflated with no parent because Maps draws the returned view itself.
        val view = inflater.inflate(R.layout.map_info_overlay_window, null)

        val tvTitle: TextView = view.findViewById(R.id.tvTitle)
        tvTitle.text = marker.title

        return view
    }

    private fun getStopInfoContent(marker: Marker): View {
        // Getting view from the layout file map_info_stop_window
        val inflater = applicationContext.getSystemService(
            Context.LAYOUT_INFLATER_SERVICE
        ) as LayoutInflater
        val view = inflater.inflate(R.layout.map_info_stop_window, null)
        // Getting reference to the TextView to set title
        var tv = view.findViewById<View>(R.id.title) as TextView
        tv.text = marker.title

        // Getting reference to the TextView to set snippet
        if (marker.snippet == null || marker.snippet!!.isEmpty()) {
            tv = view.findViewById<View>(R.id.snippet) as TextView
            tv.visibility = View.GONE
        } else {
            tv = view.findViewById<View>(R.id.snippet) as TextView
            tv.visibility = View.VISIBLE
            tv.text = marker.snippet
        }

        // Fires each time stop content is built for a marker that is not an overlay.
        trackMarkerTap(marker)
        currentStop?.let { stop ->
            if (stop.isType("scales")) {
                val dist = distanceToNearestFuelStop(stop)
                tv = view.findViewById<View>(R.id.tvSubtitle) as TextView
                tv.visibility = View.VISIBLE
                // The distance in miles fills the nearest_fuel_stop string resource.
                tv.text = view.resources.getString(R.string.nearest_fuel_stop, dist)
            } else {
                tv = view.findViewById<View>(R.id.tvSubtitle) as TextView
                tv.visibility = View.GONE
            }

            view.findViewById<View>(R.id.ivIcon).visibility = View.VISIBLE
            view.findViewById<View>(R.id.icon).visibility = View.VISIBLE

            val iv = view.findViewById<View>(R.id.ivIcon) as ImageView
            val popupDrawable = FiltersUtils.getInstance().getPopupForKey(stop.type)
            iv.setImageResource(popupDrawable)
        } ?: run {
            view.findViewById<View>(R.id.ivIcon).visibility = View.GONE
            view.findViewById<View>(R.id.icon).visibility = View.GONE
        }

        return view
    }

    private fun trackMarkerTap(marker: Marker) {
        val params = hashMapOf<String, String?>()
        params["id"] = marker.id
        params["title"] = marker.title
        // The screen path embeds the marker id, for example "/maps/fuel_stops/marker/m3". The path
        // is the same whatever the stop type.
        val path = "/maps/fuel_stops/marker/${marker.id}"

        AnalyticsUtils.getInstance().trackScreenView(path, params)

        (currentStop as? RestArea)?.let {
            val type = FiltersUtils.getInstance().getLabelForKey(it.type)
            val event = Event(type, "UX", "")
            event.action = "Tapped on Map POI"
            AnalyticsUtils.getInstance().trackEvent(event)
        }
    }

    override fun getInfoContents(marker: Marker): View {
        return if (marker.tag == "Overlay") getOverlayInfoContent(marker)
        else getStopInfoContent(marker)
    }

    /**
     * Returning null makes Maps use its default window frame, filled with the view from
     * getInfoContents.
     */
    override fun getInfoWindow(marker: Marker): View? {
        return null
    }
}
