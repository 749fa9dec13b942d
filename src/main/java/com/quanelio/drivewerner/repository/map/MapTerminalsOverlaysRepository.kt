/*
 * Builds fourteen map overlays when the object is created and keeps them in a HashMap keyed by a
 * place name. Each overlay has a centre point, a rectangular LatLngBounds, a float constant, a
 * drawable resource id and a list of labelled pins. Callers reach the shared object through the
 * companion's instance and ask one of two things: which overlay's bounds contain a given point, or
 * which centre belongs to a label that mentions one of the key names. Both lookups only read the
 * map, which is private and is not changed after construction. Adding a place takes a new builder
 * method plus a new entry in the map literal.
 */
package com.quanelio.drivewerner.repository.map

import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.quanelio.drivewerner.R
import com.quanelio.drivewerner.model.map.MapTerminalOverlay
import com.quanelio.drivewerner.model.map.MapTerminalOverlayPin

/**
 * Its only state is the overlay map, and every overlay, pin list and bounds object is built once
 * per instance. Each extra MapTerminalsOverlaysRepository() therefore repeats all fourteen builds.
 */
class MapTerminalsOverlaysRepository {

    /**
     * The companion's instance is created when the companion is initialised, so every builder
     * below runs at that moment rather than on the first lookup.
     */
    companion object {
        /**
         * The constructor stays public, so sharing this object is a convention only. Code that
         * calls the constructor itself gets a separate set of overlays built from the same
         * constants.
         */
        val instance = MapTerminalsOverlaysRepository()
    }

    //Terminal overlays keyed by terminal name
    private val terminalOverlayMap = hashMapOf(
        "Omaha" to retrieveOmahaTerminalOverlay(),
        "Laredo" to retrieveLaredoTerminalOverlay(),
        "Fontana" to retrieveFontanaTerminalOverlay(),
        "Dallas" to retrieveDallasTerminalOverlay(),
        "Atlanta" to retrieveAtlantaTerminalOverlay(),
        "Allentown" to retrieveAllentownTerminalOverlay(),
        "Indianapolis" to retrieveIndianapolisTerminalOverlay(),
        "Joliet" to retrieveJolietTerminalOverlay(),
        "Denver" to retrieveDenverTerminalOverlay(),
        "Lakeland" to retrieveLakelandTerminalOverlay(),
        "Phoenix" to retrievePhoenixTerminalOverlay(),
        "Springfield" to retrieveSpringfieldTerminalOverlay(),
        "Detroit" to retrieveDetroitTerminalOverlay(),
        "El Paso" to retrieveElPasoTerminalOverlay()
    )

    /**
     * Returns the overlay whose bounds contain the point, or null when no bounds does. Every entry
     * is tested, the matches are collected into a list, and the list's first element is returned.
     * If more than one box matched, the winner would follow HashMap iteration order, not the order
     * written in the map literal. With the boxes defined below no two overlap, so at most one
     * entry can match.
     */
    fun retrieveTerminalOverlayInLatLng(latLng: LatLng): MapTerminalOverlay? {
        // Filtering walks all fourteen entries even after a hit. The result is an empty list, not
        // null, when nothing matches, and the check below relies on that.
        val overlayList = terminalOverlayMap.filter { it.value.terminalBounds.contains(latLng) }.map { it.value }
        // Example: (41.16, -96.14) lies inside Omaha's box, which spans latitude
        // 41.007467..41.307467 and longitude -96.288055..-95.988055, so the Omaha overlay comes
        // back.
        if (overlayList.isNotEmpty())
            return overlayList[0]
        // A point outside every box, such as one far from all fourteen centres, ends here.
        return null
    }

    /** The centre of the terminal whose name the label contains (e.g. "Omaha, NE"), or null. */
    fun retrieveTerminalCenter(label: String?): LatLng? {
        // A null label returns null before any matching is tried.
        if (label == null) return null
        // Each key is tested as a case-insensitive substring of the label, and the first hit in
        // HashMap iteration order wins. So "omaha, ne" and "Omaha, NE" both give (41.157478,
        // -96.138078), and "El Paso, TX" matches the two-word key. A label that names none of the
        // keys gives null. A label containing two key names, such as both "Dallas" and "Denver",
        // resolves to whichever entry the HashMap yields first.
        return terminalOverlayMap.entries.firstOrNull { label.contains(it.key, ignoreCase = true) }?.value?.terminalLatLng
    }

    /**
     * Like every builder here, it creates new objects only from literal coordinates and drawable
     * ids. Because it reads no other member, it can run safely while terminalOverlayMap itself is
     * being initialised.
     */
    private fun retrieveOmahaTerminalOverlay(): MapTerminalOverlay {

        // This is the centre that retrieveTerminalCenter hands back for labels mentioning Omaha.
        val terminalLatLng = LatLng(41.157478, -96.138078)
        // LatLngBounds takes this corner first and needs it to be the south-west one. It has both
        // the smaller latitude and the smaller, more westerly longitude. Both corners sit 0.15
        // degrees from (41.157467, -96.138055), a point within a few metres of the centre above,
        // which gives a 0.3 by 0.3 degree box.
        val topLeftLatLng = LatLng(41.007467, -96.288055)
        // This is the north-east corner. Swapping latitudes with the line above would make
        // LatLngBounds throw, because its constructor rejects a south-west latitude greater than
        // the north-east one.
        val bottomRightLatLng = LatLng(41.307467, -95.988055)

        // Labels and icons may repeat. Four shuttle drop-offs, four smoking areas, two ATMs, two
        // fuel pumps and two guard shacks each get their own entry at a distinct coordinate. The
        // list keeps this written order.
        val pinsList = arrayListOf(
            MapTerminalOverlayPin("Orientation Center", R.drawable.mappin_poi_orientation_cbt,
                LatLng(41.1567629593998, -96.1436204762468)),
            MapTerminalOverlayPin("Store", R.drawable.mappin_poi_store,
                LatLng(41.1576687196347, -96.1433026978759)),
            MapTerminalOverlayPin("Showers", R.drawable.mappin_poi_showers,
                LatLng(41.1578203905262, -96.1434020036168)),
            MapTerminalOverlayPin("Equipment Pickup", R.drawable.mappin_poi_equipment,
                LatLng(41.1562037587599, -96.1426714221376)),
            MapTerminalOverlayPin("Food", R.drawable.mappin_poi_food,
                LatLng(41.1579929133355, -96.1423067794089)),

            MapTerminalOverlayPin("Shuttle Drop Off", R.drawable.mappin_poi_shuttle,
                LatLng(41.1575266613689, -96.1428359608936)),
            MapTerminalOverlayPin("Shuttle Drop Off", R.drawable.mappin_poi_shuttle,
                LatLng(41.157019307906, -96.143431795339)),
            MapTerminalOverlayPin("Shuttle Drop Off", R.drawable.mappin_poi_shuttle,
                LatLng(41.156304, -96.142840)),
            MapTerminalOverlayPin("Shuttle Drop Off", R.drawable.mappin_poi_shuttle,
                LatLng(41.156906, -96.130549)),

            MapTerminalOverlayPin("Smoking Area", R.drawable.mappin_poi_smoking,
                LatLng(41.156720, -96.144014)),
            MapTerminalOverlayPin("Smoking Area", R.drawable.mappin_poi_smoking,
                LatLng(41.157458, -96.143770)),
            MapTerminalOverlayPin("Smoking Area", R.drawable.mappin_poi_smoking,
                LatLng(41.157519, -96.143046)),
            MapTerminalOverlayPin("Smoking Area", R.drawable.mappin_poi_smoking,
                LatLng(41.1578828988585, -96.1412158349124)),

            MapTerminalOverlayPin("ATM", R.drawable.mappin_poi_atm,
                LatLng(41.1579715513155, -96.1419932569983)),
            MapTerminalOverlayPin("ATM", R.drawable.mappin_poi_atm,
                LatLng(41.1578609784517, -96.1431367154232)),

            MapTerminalOverlayPin("Fuel Pump", R.drawable.mappin_poi_fuelpumps,
                LatLng(41.156775, -96.143032)),
            MapTerminalOverlayPin("Fuel Pump", R.drawable.mappin_poi_fuelpumps,
                LatLng(41.155329, -96.132596)),

            MapTerminalOverlayPin("Guard Shack", R.drawable.mappin_poi_guardshack,
                LatLng(41.155968, -96.143965)),
            MapTerminalOverlayPin("Guard Shack", R.drawable.mappin_poi_guardshack,
                LatLng(41.154630, -96.134559)))

        // Arguments go in the order centre, bounds, float constant, drawable id, pin list. The
        // float is passed on exactly as written, and the bounds built here is the box the point
        // lookup tests.
        return MapTerminalOverlay(terminalLatLng, LatLngBounds(topLeftLatLng, bottomRightLatLng), 1330F, R.drawable.terminal_omaha, pinsList)
    }

    /**
     * Same shape as the Omaha builder but with eight pins, each under its own label.
     */
    private fun retrieveLaredoTerminalOverlay(): MapTerminalOverlay {

        // The box corners below are 0.15 degrees either side of (27.679394, -99.453156). That
        // point is slightly north-east of this centre, so the centre still lies well inside the
        // box.
        val terminalLatLng = LatLng(27.679079, -99.453190)
        val topLeftLatLng = LatLng(27.529394, -99.603156)
        val bottomRightLatLng = LatLng(27.829394, -99.303156)

        val pinsList = arrayListOf(
            MapTerminalOverlayPin("Orientation Center", R.drawable.mappin_poi_orientation_cbt,
                LatLng(27.6795748301647, -99.4547073294572)),
            MapTerminalOverlayPin("Showers", R.drawable.mappin_poi_showers,
                LatLng(27.6797220958884, -99.454431061915)),
            MapTerminalOverlayPin("Equipment Pickup", R.drawable.mappin_poi_equipment,
                LatLng(27.6787155781451, -99.4520802562663)),
            MapTerminalOverlayPin("Shuttle Drop Off", R.drawable.mappin_poi_shuttle,
                LatLng(27.6793077529732, -99.454486199174)),
            MapTerminalOverlayPin("Smoking Area", R.drawable.mappin_poi_smoking,
                LatLng(27.6794820228724, -99.4544253215519)),
            MapTerminalOverlayPin("ATM", R.drawable.mappin_poi_atm,
                LatLng(27.6795933051538, -99.4543889363569)),
            MapTerminalOverlayPin("Fuel Pump", R.drawable.mappin_poi_fuelpumps,
                LatLng(27.6790124869783, -99.452402121364)),
            MapTerminalOverlayPin("Guard Shack", R.drawable.mappin_poi_guardshack,
                LatLng(27.6803628850002, -99.4523826439144)))

        // This one uses the terminal_laredo_2 drawable and the float constant 325.
        return MapTerminalOverlay(terminalLatLng, LatLngBounds(topLeftLatLng, bottomRightLatLng), 325F, R.drawable.terminal_laredo_2, pinsList)
    }

    /**
     * Eight pins with distinct labels, including a grill entry that shares the food icon.
     */
    private fun retrieveFontanaTerminalOverlay(): MapTerminalOverlay {

        // The corners below are this point shifted exactly 0.15 degrees each way; for example,
        // 34.066197 - 0.15 = 33.916197 and -117.500329 - 0.15 = -117.650329.
        val terminalLatLng = LatLng(34.066197, -117.500329)
        val topLeftLatLng = LatLng(33.916197, -117.650329)
        val bottomRightLatLng = LatLng(34.216197, -117.350329)

        val pinsList = arrayListOf(
            MapTerminalOverlayPin("Orientation Center", R.drawable.mappin_poi_orientation_cbt,
                LatLng(34.0662169700878, -117.50079293081)),
            MapTerminalOverlayPin("Showers", R.drawable.mappin_poi_showers,
                LatLng(34.0661426330165, -117.501061939034)),
            MapTerminalOverlayPin("Equipment Pickup", R.drawable.mappin_poi_equipment,
                LatLng(34.066317, -117.499662)),
            MapTerminalOverlayPin("Food (Grill)", R.drawable.mappin_poi_food,
                LatLng(34.066269, -117.501005)),
            MapTerminalOverlayPin("Shuttle Drop Off", R.drawable.mappin_poi_shuttle,
                LatLng(34.0664538110196, -117.500373463992)),
            MapTerminalOverlayPin("ATM", R.drawable.mappin_poi_atm,
                LatLng(34.0662169700878, -117.501099503227)),
            MapTerminalOverlayPin("Fuel Pump", R.drawable.mappin_poi_fuelpumps,
                LatLng(34.0662999509275, -117.500352393173)),
            MapTerminalOverlayPin("Guard Shack", R.drawable.mappin_poi_guardshack,
                LatLng(34.066394, -117.500836)))

        // The box spans latitude 33.916197..34.216197, so a point at 34.0 north and -117.5 matches
        // this overlay in the point lookup.
        return MapTerminalOverlay(terminalLatLng, LatLngBounds(topLeftLatLng, bottomRightLatLng), 196F, R.drawable.terminal_fontana, pinsList)
    }

    /**
     * Eleven pins, three of them shuttle drop-offs at different coordinates.
     */
    private fun retrieveDallasTerminalOverlay(): MapTerminalOverlay {

        // Corners are this centre ±0.15 degrees: 32.494119..32.794119 in latitude and
        // -96.934018..-96.634018 in longitude.
        val terminalLatLng = LatLng(32.644119, -96.784018)
        val topLeftLatLng = LatLng(32.494119, -96.934018)
        val bottomRightLatLng = LatLng(32.794119, -96.634018)

        val pinsList = arrayListOf(
            MapTerminalOverlayPin("Orientation Center", R.drawable.mappin_poi_orientation_cbt,
                LatLng(32.6425776330417, -96.7849512265034)),
            MapTerminalOverlayPin("Store", R.drawable.mappin_poi_store,
                LatLng(32.6449693690356, -96.7830799289252)),
            MapTerminalOverlayPin("Showers", R.drawable.mappin_poi_showers,
                LatLng(32.645060, -96.782946)),
            MapTerminalOverlayPin("Equipment Pickup", R.drawable.mappin_poi_equipment,
                LatLng(32.645673, -96.783968)),
            MapTerminalOverlayPin("Food", R.drawable.mappin_poi_food,
                LatLng(32.644779654949, -96.7830316491606)),
            MapTerminalOverlayPin("Shuttle Drop Off", R.drawable.mappin_poi_shuttle,
                LatLng(32.6449603350406, -96.7833454676309)),
            MapTerminalOverlayPin("Shuttle Drop Off", R.drawable.mappin_poi_shuttle,
                LatLng(32.642926, -96.785014)),
            MapTerminalOverlayPin("Shuttle Drop Off", R.drawable.mappin_poi_shuttle,
                LatLng(32.6458953486962, -96.7824388809386)),
            MapTerminalOverlayPin("ATM", R.drawable.mappin_poi_atm,
                LatLng(32.645097, -96.783168)),
            MapTerminalOverlayPin("Fuel Pump", R.drawable.mappin_poi_fuelpumps,
                LatLng(32.644526, -96.784926)),
            MapTerminalOverlayPin("Guard Shack", R.drawable.mappin_poi_guardshack,
                LatLng(32.6417111289991, -96.7830033388796)))

        // The drawable id and the float 215 are passed on as written.
        return MapTerminalOverlay(terminalLatLng, LatLngBounds(topLeftLatLng, bottomRightLatLng), 215F, R.drawable.terminal_dallas, pinsList)
    }

    /**
     * Two pins, Orientation Center and CBT Center, share the orientation_cbt icon, and two food
     * pins share the food icon under different labels.
     */
    private fun retrieveAtlantaTerminalOverlay(): MapTerminalOverlay {

        val terminalLatLng = LatLng(33.773512, -84.621657)
        // Latitudes are the centre ±0.15, but longitudes are ±0.15 around -84.623512 rather than
        // the centre's -84.621657. The box therefore sits about 0.002 degrees further west than an
        // exact ±0.15 box, and the centre stays inside it either way.
        val topLeftLatLng = LatLng(33.623512, -84.773512)
        val bottomRightLatLng = LatLng(33.923512, -84.473512)

        val pinsList = arrayListOf(
            MapTerminalOverlayPin("Orientation Center", R.drawable.mappin_poi_orientation_cbt,
                LatLng(33.7740904328626, -84.6223854377612)),
            MapTerminalOverlayPin("CBT Center", R.drawable.mappin_poi_orientation_cbt,
                LatLng(33.7739299172882, -84.6220489247265)),
            MapTerminalOverlayPin("Showers", R.drawable.mappin_poi_showers,
                LatLng(33.773907, -84.622186)),
            MapTerminalOverlayPin("Equipment Pickup", R.drawable.mappin_poi_equipment,
                LatLng(33.773250, -84.621384)),
            MapTerminalOverlayPin("Food (Grill)", R.drawable.mappin_poi_food,
                LatLng(33.773946, -84.622441)),
            MapTerminalOverlayPin("Food (Vending Machine)", R.drawable.mappin_poi_food,
                LatLng(33.7741565274235, -84.6221227588101)),
            MapTerminalOverlayPin("Shuttle Drop Off", R.drawable.mappin_poi_shuttle,
                LatLng(33.7737328131936, -84.6221965928936)),
            MapTerminalOverlayPin("Smoking Area", R.drawable.mappin_poi_smoking,
                LatLng(33.7737646803534, -84.6223882775336)),
            MapTerminalOverlayPin("ATM", R.drawable.mappin_poi_atm,
                LatLng(33.773855560707, -84.6223754985576)),
            MapTerminalOverlayPin("Fuel Pump", R.drawable.mappin_poi_fuelpumps,
                LatLng(33.772638, -84.621319)),
            MapTerminalOverlayPin("Guard Shack", R.drawable.mappin_poi_guardshack,
                LatLng(33.772419, -84.621220)))

        // The float constant for this overlay is 315.
        return MapTerminalOverlay(terminalLatLng, LatLngBounds(topLeftLatLng, bottomRightLatLng), 315F, R.drawable.terminal_atlanta, pinsList)
    }

    /**
     * Twelve pins, with duplicate labels for the two lunch-wagon food pins and the two smoking
     * areas.
     */
    private fun retrieveAllentownTerminalOverlay(): MapTerminalOverlay {

        // Corners are this point ±0.15 degrees in both axes, for example 40.590937 - 0.15 =
        // 40.440937.
        val terminalLatLng = LatLng(40.590937, -75.584030)
        val topLeftLatLng = LatLng(40.440937, -75.734030)
        val bottomRightLatLng = LatLng(40.740937, -75.434030)

        val pinsList = arrayListOf(
            MapTerminalOverlayPin("Orientation Center", R.drawable.mappin_poi_orientation_cbt,
                LatLng(40.590815, -75.584595)), //Allentown
            MapTerminalOverlayPin("CBT Center", R.drawable.mappin_poi_orientation_cbt,
                LatLng(40.591489, -75.583565)),
            MapTerminalOverlayPin("Showers", R.drawable.mappin_poi_showers,
                LatLng(40.5912825158518, -75.5834578269187)),
            MapTerminalOverlayPin("Equipment Pickup", R.drawable.mappin_poi_equipment,
                LatLng(40.5914797222736, -75.5834776945011)),
            MapTerminalOverlayPin("Food (Lunch Wagon)", R.drawable.mappin_poi_food,
                LatLng(40.5909915544952, -75.5842298244066)),
            MapTerminalOverlayPin("Food (Lunch Wagon)", R.drawable.mappin_poi_food,
                LatLng(40.5912049262804, -75.5833613272328)),
            MapTerminalOverlayPin("Shuttle Drop Off", R.drawable.mappin_poi_shuttle,
                LatLng(40.591060, -75.584414)),
            MapTerminalOverlayPin("Smoking Area", R.drawable.mappin_poi_smoking,
                LatLng(40.5913148448132, -75.5837856420285)),
            MapTerminalOverlayPin("Smoking Area", R.drawable.mappin_poi_smoking,
                LatLng(40.591030, -75.584264)),
            MapTerminalOverlayPin("ATM", R.drawable.mappin_poi_atm,
                LatLng(40.591285, -75.583575)),
            MapTerminalOverlayPin("Fuel Pump", R.drawable.mappin_poi_fuelpumps,
                LatLng(40.590926, -75.584131)),
            MapTerminalOverlayPin("Guard Shack", R.drawable.mappin_poi_guardshack,
                LatLng(40.5914279960553, -75.5838693696972)))

        // The float constant for this overlay is 110.
        return MapTerminalOverlay(terminalLatLng, LatLngBounds(topLeftLatLng, bottomRightLatLng), 110F, R.drawable.terminal_allentown, pinsList)
    }

    /**
     * Seven pins and no fuel-pump entry. The list holds only what is written, and nothing fills in
     * missing pin kinds.
     */
    private fun retrieveIndianapolisTerminalOverlay(): MapTerminalOverlay {

        // Corners are this point ±0.15 degrees, giving latitude 39.582906..39.882906.
        val terminalLatLng = LatLng(39.732906, -86.169065)
        val topLeftLatLng = LatLng(39.582906, -86.319065)
        val bottomRightLatLng = LatLng(39.882906, -86.019065)

        val pinsList = arrayListOf(
            MapTerminalOverlayPin("Orientation Center", R.drawable.mappin_poi_orientation_cbt,
                LatLng(39.732526, -86.169121)),
            MapTerminalOverlayPin("Showers", R.drawable.mappin_poi_showers,
                LatLng(39.733115, -86.169558)),
            MapTerminalOverlayPin("Equipment Pickup", R.drawable.mappin_poi_equipment,
                LatLng(39.732417, -86.169284)),
            MapTerminalOverlayPin("Food", R.drawable.mappin_poi_food,
                LatLng(39.733525, -86.168730)),
            MapTerminalOverlayPin("Shuttle Drop Off", R.drawable.mappin_poi_shuttle,
                LatLng(39.732555, -86.168623)),
            MapTerminalOverlayPin("ATM", R.drawable.mappin_poi_atm,
                LatLng(39.733508, -86.168522)),
            MapTerminalOverlayPin("Guard Shack", R.drawable.mappin_poi_guardshack,
                LatLng(39.733207, -86.169851)))

        // The float constant for this overlay is 100.
        return MapTerminalOverlay(terminalLatLng, LatLngBounds(topLeftLatLng, bottomRightLatLng), 100F, R.drawable.terminal_indianapolis, pinsList)
    }

    /**
     * This pin set uses icons the other builders do not, such as parking, pets, quiet lounge,
     * laundry and arcade. Two parking pins share one icon under different labels.
     */
    private fun retrieveJolietTerminalOverlay(): MapTerminalOverlay {

        // The centre is not in the middle of the box below.
        val terminalLatLng = LatLng(41.489239, -88.137770)
        // These corners are typed in, not derived. The box reaches 0.063197 degrees south and
        // 0.110590 north of the centre, and 0.179256 west and 0.145527 east, so it is neither
        // square nor centred.
        val topLeftLatLng = LatLng(41.426042, -88.317026)
        val bottomRightLatLng = LatLng(41.599829, -87.992243)

        // Pin coordinates here carry five decimals, so several pins share the same latitude
        // 41.48740 and differ only in longitude.
        val pinsList = arrayListOf(
            MapTerminalOverlayPin("Company Store", R.drawable.mappin_poi_store,
                LatLng(41.48740, -88.13780)), //Joliet
            MapTerminalOverlayPin("Showers", R.drawable.mappin_poi_showers,
                LatLng(41.48740, -88.13800)),
            MapTerminalOverlayPin("Guard Shack", R.drawable.mappin_poi_guardshack,
                LatLng(41.49070, -88.13680)),
            MapTerminalOverlayPin("Driver Parking", R.drawable.mappin_poi_parking,
                LatLng(41.48720, -88.13680)),
            MapTerminalOverlayPin("Visitor Parking", R.drawable.mappin_poi_parking,
                LatLng(41.48720, -88.13780)),
            MapTerminalOverlayPin("Pet Exercise Area", R.drawable.mappin_poi_pets,
                LatLng(41.48740, -88.13700)),
            MapTerminalOverlayPin("Quiet Lounge", R.drawable.mappin_poi_quiet_lounge,
                LatLng(41.48740, -88.13770)),
            MapTerminalOverlayPin("Laundry", R.drawable.mappin_poi_laundry,
                LatLng(41.48740, -88.13810)),
            MapTerminalOverlayPin("Arcade", R.drawable.mappin_poi_arcade,
                LatLng(41.48740, -88.13760)))

        // The float constant for this overlay is 367.
        return MapTerminalOverlay(terminalLatLng, LatLngBounds(topLeftLatLng, bottomRightLatLng), 367F, R.drawable.terminal_joliet, pinsList)
    }

    /**
     * Eleven pins, two of them smoking areas a few metres apart.
     */
    private fun retrieveDenverTerminalOverlay(): MapTerminalOverlay {

        // Corners are exactly this point ±0.15, giving longitude -105.059421..-104.759421.
        val terminalLatLng = LatLng(39.864097, -104.909421)
        val topLeftLatLng = LatLng(39.714097, -105.059421)
        val bottomRightLatLng = LatLng(40.014097, -104.759421)

        val pinsList = arrayListOf(
            MapTerminalOverlayPin("Orientation Center", R.drawable.mappin_poi_orientation_cbt,
                LatLng(39.864357, -104.909316)),
            MapTerminalOverlayPin("CBT Center", R.drawable.mappin_poi_orientation_cbt,
                LatLng(39.864243, -104.909316)),
            MapTerminalOverlayPin("Showers", R.drawable.mappin_poi_showers,
                LatLng(39.864169, -104.909313)),
            MapTerminalOverlayPin("Equipment Pickup", R.drawable.mappin_poi_equipment,
                LatLng(39.863924, -104.909454)),
            MapTerminalOverlayPin("Food (Grill)", R.drawable.mappin_poi_food,
                LatLng(39.863485, -104.908870)),
            MapTerminalOverlayPin("Shuttle Drop Off", R.drawable.mappin_poi_shuttle,
                LatLng(39.864252, -104.909078)),
            MapTerminalOverlayPin("Smoking Area", R.drawable.mappin_poi_smoking,
                LatLng(39.864343, -104.909125)),
            MapTerminalOverlayPin("Smoking Area", R.drawable.mappin_poi_smoking,
                LatLng(39.864284, -104.909102)),
            MapTerminalOverlayPin("ATM", R.drawable.mappin_poi_atm,
                LatLng(39.864363, -104.909154)),
            MapTerminalOverlayPin("Fuel Pump", R.drawable.mappin_poi_fuelpumps,
                LatLng(39.863898, -104.909876)),
            MapTerminalOverlayPin("Guard Shack", R.drawable.mappin_poi_guardshack,
                LatLng(39.863877, -104.908738)))

        // The float constant here is 56, the smallest among the builders.
        return MapTerminalOverlay(terminalLatLng, LatLngBounds(topLeftLatLng, bottomRightLatLng), 56F, R.drawable.terminal_denver, pinsList)
    }

    /**
     * Eight pins, with orientation and CBT sharing a single combined entry.
     */
    private fun retrieveLakelandTerminalOverlay(): MapTerminalOverlay {

        // Corners are this point ±0.15 degrees, giving latitude 27.883815..28.183815. This box
        // lies far east of Laredo's box at a similar latitude, so the two do not overlap.
        val terminalLatLng = LatLng(28.033815, -81.907228)
        val topLeftLatLng = LatLng(27.883815, -82.057228)
        val bottomRightLatLng = LatLng(28.183815, -81.757228)

        val pinsList = arrayListOf(
            MapTerminalOverlayPin("Orientation / CBT Center", R.drawable.mappin_poi_orientation_cbt,
                LatLng(28.033922, -81.907102)),
            MapTerminalOverlayPin("Equipment Pickup", R.drawable.mappin_poi_equipment,
                LatLng(28.033193, -81.904836)),
            MapTerminalOverlayPin("Food (Convenience Store)", R.drawable.mappin_poi_food,
                LatLng(28.034368, -81.907655)),
            MapTerminalOverlayPin("Shuttle Drop Off", R.drawable.mappin_poi_shuttle,
                LatLng(28.034097, -81.906819)),
            MapTerminalOverlayPin("Smoking Area", R.drawable.mappin_poi_smoking,
                LatLng(28.034093, -81.906906)),
            MapTerminalOverlayPin("ATM", R.drawable.mappin_poi_atm,
                LatLng(28.034259, -81.907624)),
            MapTerminalOverlayPin("Fuel Pump", R.drawable.mappin_poi_fuelpumps,
                LatLng(28.034047, -81.907541)),
            MapTerminalOverlayPin("Guard Shack", R.drawable.mappin_poi_guardshack,
                LatLng(28.033057, -81.906703)))

        // The float constant for this overlay is 105.
        return MapTerminalOverlay(terminalLatLng, LatLngBounds(topLeftLatLng, bottomRightLatLng), 105F, R.drawable.terminal_lakeland, pinsList)
    }

    /**
     * Ten pins. Two fuel entries share the fuelpumps icon but keep separate labels, one of them
     * marked DEF.
     */
    private fun retrievePhoenixTerminalOverlay(): MapTerminalOverlay {

        // Corners are this point ±0.15 degrees, giving latitude 33.273166..33.573166 and longitude
        // -112.312273..-112.012273.
        val terminalLatLng = LatLng(33.423166, -112.162273)
        val topLeftLatLng = LatLng(33.273166, -112.312273)
        val bottomRightLatLng = LatLng(33.573166, -112.012273)

        val pinsList = arrayListOf(
            MapTerminalOverlayPin("Orientation / CBT Center", R.drawable.mappin_poi_orientation_cbt,
                LatLng(33.423233, -112.162125)),
            MapTerminalOverlayPin("Store", R.drawable.mappin_poi_store,
                LatLng(33.423255, -112.162173)),
            MapTerminalOverlayPin("Showers", R.drawable.mappin_poi_showers,
                LatLng(33.423152, -112.162113)),
            MapTerminalOverlayPin("Equipment Pickup", R.drawable.mappin_poi_equipment,
                LatLng(33.423290, -112.162542)),
            MapTerminalOverlayPin("Food (Grill)", R.drawable.mappin_poi_food,
                LatLng(33.422987, -112.162306)),
            MapTerminalOverlayPin("Shuttle Drop Off", R.drawable.mappin_poi_shuttle,
                LatLng(33.422976, -112.162304)),
            MapTerminalOverlayPin("Smoking Area", R.drawable.mappin_poi_smoking,
                LatLng(33.423026, -112.162174)),
            MapTerminalOverlayPin("Fuel Pump", R.drawable.mappin_poi_fuelpumps,
                LatLng(33.423656, -112.161896)),
            MapTerminalOverlayPin("Fuel Pump (DEF)", R.drawable.mappin_poi_fuelpumps,
                LatLng(33.423403, -112.161635)),
            MapTerminalOverlayPin("Guard Shack", R.drawable.mappin_poi_guardshack,
                LatLng(33.423882, -112.161926)))

        // The float constant for this overlay is 91.
        return MapTerminalOverlay(terminalLatLng, LatLngBounds(topLeftLatLng, bottomRightLatLng), 91F, R.drawable.terminal_phoenix, pinsList)
    }

    /**
     * Ten pins. The Orientation and CBT Center pins reuse one icon, and two food pins reuse
     * another.
     */
    private fun retrieveSpringfieldTerminalOverlay(): MapTerminalOverlay {

        // Corners are this point ±0.15, giving latitude 39.745054..40.045054 and longitude
        // -83.878731..-83.578731. That is south of the Detroit box on a nearby longitude, and the
        // two do not meet.
        val terminalLatLng = LatLng(39.895054, -83.728731)
        val topLeftLatLng = LatLng(39.745054, -83.878731)
        val bottomRightLatLng = LatLng(40.045054, -83.578731)

        val pinsList = arrayListOf(
            MapTerminalOverlayPin("Orientation", R.drawable.mappin_poi_orientation_cbt,
                LatLng(39.894705, -83.727618)), //Springfield
            MapTerminalOverlayPin("CBT Center", R.drawable.mappin_poi_orientation_cbt,
                LatLng(39.894769, -83.727812)),
            MapTerminalOverlayPin("Showers", R.drawable.mappin_poi_showers,
                LatLng(39.894416, -83.728098)),
            MapTerminalOverlayPin("Equipment Pickup", R.drawable.mappin_poi_equipment,
                LatLng(39.894622, -83.728006)),
            MapTerminalOverlayPin("Food (Grill)", R.drawable.mappin_poi_food,
                LatLng(39.894459, -83.728428)),
            MapTerminalOverlayPin("Food (Kitchen)", R.drawable.mappin_poi_food,
                LatLng(39.894391, -83.728104)),
            MapTerminalOverlayPin("Shuttle Drop Off", R.drawable.mappin_poi_shuttle,
                LatLng(39.894507, -83.728374)),
            MapTerminalOverlayPin("Smoking Area", R.drawable.mappin_poi_smoking,
                LatLng(39.894567, -83.728264)),
            MapTerminalOverlayPin("Fuel Pump", R.drawable.mappin_poi_fuelpumps,
                LatLng(39.894415, -83.727681)),
            MapTerminalOverlayPin("Guard Shack", R.drawable.mappin_poi_guardshack,
                LatLng(39.895113, -83.728520)))

        // The float constant for this overlay is 265.
        return MapTerminalOverlay(terminalLatLng, LatLngBounds(topLeftLatLng, bottomRightLatLng), 265F, R.drawable.terminal_springfield, pinsList)
    }

    /**
     * The map key for this builder is "Detroit", while the drawable below is terminal_brownstown.
     * A label that mentions only Brownstown therefore finds no centre in retrieveTerminalCenter.
     */
    private fun retrieveDetroitTerminalOverlay(): MapTerminalOverlay {

        val terminalLatLng = LatLng(42.173565, -83.236450) //Detroit/Brownstown
        // The corners are computed from the centre rather than typed in, so editing the centre
        // moves the box with it. Here the south-west corner is 42.023565, -83.386450.
        val topLeftLatLng = LatLng(terminalLatLng.latitude - 0.15, terminalLatLng.longitude - 0.15)
        // The north-east corner is 42.323565, -83.086450. Double arithmetic may add tiny rounding
        // digits, which does not affect the containment test.
        val bottomRightLatLng = LatLng(terminalLatLng.latitude + 0.15, terminalLatLng.longitude + 0.15)

        // The list holds a single pin. The trailing comma after it is accepted by Kotlin and adds
        // no element.
        val pinsList = arrayListOf(
            MapTerminalOverlayPin("Guard Shack", R.drawable.mappin_poi_guardshack,
                LatLng(42.173421, -83.234716)),
        )

        // The float constant for this overlay is 62.
        return MapTerminalOverlay(terminalLatLng, LatLngBounds(topLeftLatLng, bottomRightLatLng), 62F, R.drawable.terminal_brownstown, pinsList)
    }

    /**
     * Same derived-corner pattern as the Detroit builder, with one guard-shack pin.
     */
    private fun retrieveElPasoTerminalOverlay(): MapTerminalOverlay {

        val terminalLatLng = LatLng(31.619765, -106.212590) //El Paso
        // The south-west corner works out to 31.469765, -106.362590.
        val topLeftLatLng = LatLng(terminalLatLng.latitude - 0.15, terminalLatLng.longitude - 0.15)
        // The north-east corner works out to 31.769765, -106.062590. That stays clear of Phoenix's
        // box, which starts at 33.273166 latitude.
        val bottomRightLatLng = LatLng(terminalLatLng.latitude + 0.15, terminalLatLng.longitude + 0.15)

        // This is the only pin for this overlay.
        val pinsList = arrayListOf(
            MapTerminalOverlayPin("Guard Shack", R.drawable.mappin_poi_guardshack,
                LatLng(31.620614, -106.211443)),
        )

        // Its map key "El Paso" contains a space, so a label written as "ElPaso" would not match
        // it in retrieveTerminalCenter. The float constant for this overlay is 362.
        return MapTerminalOverlay(terminalLatLng, LatLngBounds(topLeftLatLng, bottomRightLatLng), 362F, R.drawable.terminal_el_paso, pinsList)
    }
}
