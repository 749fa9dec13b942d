package com.quanelio.drivewerner.helper;

import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.TableUtils;
import com.quanelio.drivewerner.DriveWernerApplication;
import com.quanelio.drivewerner.R;
import com.quanelio.drivewerner.model.map.Filters;
import com.quanelio.drivewerner.model.map.MapFilter;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Singleton class for handling methods related to the Map Filters (Map Page 2 menu)
 */
public class FiltersUtils {
    /**
     * The instance is created eagerly, and the supported filter set is fixed once in the
     * constructor.
     */
    private static FiltersUtils ourInstance = new FiltersUtils();

    // Store all the filters supported by the application in here
    // Change this as support for more filters is added over time, make sure to add matching assets to "drawables" folder
    private Map<String, Boolean> filterSupportMap;

    private FiltersUtils() {
        filterSupportMap = new HashMap<String, Boolean>();
        filterSupportMap.put("terminals", true);
        filterSupportMap.put("truckstops", true);
        filterSupportMap.put("truckwashes", true);
        filterSupportMap.put("fuelstops", true);
        filterSupportMap.put("scales", true);
        filterSupportMap.put("chainbanks", true);
        filterSupportMap.put("restareas", true);
        filterSupportMap.put("dropyards", true);

    }

    public static FiltersUtils getInstance() {
        return ourInstance;
    }

    public Boolean appDoesSupport(String filterString) {
        // Keys are lower-cased before lookup, so "Scales" and "scales" both match.
        return filterSupportMap.containsKey(filterString.toLowerCase());
    }

    public boolean getFilterDefaultValue(String key) {
        // Only "scales" is off by default. Any other key, including unknown ones, defaults to on.
        HashMap<String, Boolean> filtersHiddenByDefault = new HashMap<String, Boolean>() {{ put("scales", false); }};
        return !filtersHiddenByDefault.containsKey(key) || filtersHiddenByDefault.get(key);
    }

    /**
     * Retrieves the "all_filters" object from SharedPreferences
     *
     * @param username Username of the driver (to check if the filters are saved for the correct driver)
     * @param prefs    Instance of SharedPreferences for retrieving the all_filters object
     * @return Filters object if "all_filters" is present and matches the username; otherwise a Filters object for this username with an empty filterMap
     */
    public Filters getFiltersFromPrefs(String username, SharedPreferences prefs) {
        Gson gson = new Gson();
        String filtersPref = prefs.getString("all_filters", "");
        Filters out;

        // With nothing saved, a fresh Filters object is used.
        if (filtersPref.equals("")) {
            out = new Filters();
        } else {
            out = gson.fromJson(filtersPref, Filters.class);
        }

        if (!out.username.equals(username)) {
            // Filters are saved, but it was for another driver
            out.username = username;
            // The other driver's map is cleared only in the returned object. Stored prefs change
            // on the next saveFilterToPrefs call, which then drops the other driver's entries.
            out.filterMap.clear();
        }

        return out;
    }

    public int getIconForKey(String filterString) {
        switch (filterString.toLowerCase()) {
            case "terminals":
                return R.drawable.map_filter_terminal;
            case "truckstops":
                // Truck stops and rest areas share the same map icon.
                return R.drawable.map_filter_restarea;
            case "truckwashes":
                return R.drawable.map_filter_truckwash;
            case "fuelstops":
                return R.drawable.map_filter_fuelstop_werner;
            case "scales":
                return R.drawable.map_filter_scale;
            case "chainbanks":
                return R.drawable.map_filter_chainbank;
            case "restareas":
                return R.drawable.map_filter_restarea;
            case "dropyards":
                return R.drawable.map_filter_dropyard;
            default:
                // -1 marks a key with no icon, so callers must check for it before using it as a
                // resource.
                return -1;
        }
    }

    public String getLabelForKey(String filterString) {
        switch (filterString.toLowerCase()) {
            case "terminals":
                return "Werner Terminal";
            case "truckstops":
                return "Truck Stop";
            case "truckwashes":
                return "Truck Wash";
            case "fuelstops":
                return "Fuel Stop";
            case "scales":
                return "Scale";
            case "chainbanks":
                return "Chain Bank";
            case "restareas":
                return "Rest Area";
            case "dropyards":
                return "Drop Yard";
            default:
                // Unknown keys get an empty label.
                return "";
        }
    }

    public int getPopupForKey(String filterString) {
        // Spaces are also removed here, so "Truck Stops" matches "truckstops". The other lookups
        // only lower-case the key.
        switch (filterString.toLowerCase().replace(" ", "")) {
            case "terminals":
                return R.drawable.map_popup_terminal;
            case "truckstops":
                // Truck stops and rest areas share the same popup.
                return R.drawable.map_popup_rest_area;
            case "truckwashes":
                return R.drawable.map_popup_truckwash;
            case "fuelstops":
                return R.drawable.map_popup_fuelstop_werner;
            case "scales":
                return R.drawable.map_popup_scale;
            case "chainbanks":
                return R.drawable.map_popup_chainbank;
            case "restareas":
                return R.drawable.map_popup_rest_area;
            case "dropyards":
                return R.drawable.map_popup_dropyard;
            default:
                return -1;
        }
    }

    /**
     * Gets Details page title string resource identifier
     *
     * @param filterString String identifier of the filter
     * @return Details page title string resource identifier
     */
    public int getTitleForKey(String filterString) {
        switch (filterString.toLowerCase()) {
            case "terminals":
                return R.string.fragment_title_maps_werner_terminal_details;
            case "truckstops":
                return R.string.fragment_title_maps_truck_stop_details;
            case "truckwashes":
                return R.string.fragment_title_maps_truck_wash_details;
            case "fuelstops":
                return R.string.fragment_title_maps_fuel_stop_details;
            case "scales":
                return R.string.fragment_title_maps_scale_details;
            case "chainbanks":
                return R.string.fragment_title_maps_chain_bank_details;
            case "restareas":
                return R.string.fragment_title_maps_rest_area_details;
            case "dropyards":
                return R.string.fragment_title_maps_drop_yard_details;
            default:
                // -1 means there is no title resource for the key.
                return -1;
        }
    }

    /**
     * Checks if a filter is enabled by querying the "all_filters" object saved in SharePreferences.
     *
     * @param filterString Filter to check in the saved filters
     * @param username     Driver name (to check if the filters are saved for the correct driver)
     * @param prefs        Instance of SharedPreferences for retrieving the all_filters object
     * @return True if the filter is enabled, false otherwise. If the filter isn't present in the
     * all_filters object, return a default value from getFilterDefaultValue.
     */
    public Boolean isFilterEnabled(String filterString, String username, SharedPreferences prefs) {
        // If the saved filters don't exist, or if the filters are saved for the wrong driver, will return a Filters object with an empty filterMap
        Filters allFiltersFromPrefs = getInstance().getFiltersFromPrefs(username, prefs);

        // Check if the filterMap contains the filter and return the value... if it doesn't contain it, return the default value
        if (allFiltersFromPrefs.filterMap.containsKey(filterString)) {
            // This lookup uses filterString exactly as given, with no lower-casing. It must match
            // the key used when saving.
            return allFiltersFromPrefs.filterMap.get(filterString);
        } else {
            // A filter never saved for this driver falls back to its default.
            return getInstance().getFilterDefaultValue(filterString);
        }
    }

    public List<MapFilter> retrieveFiltersFromDatabase(DriveWernerApplication application) throws SQLException {
        Dao<MapFilter, String> mapFilterDao = application.getDAOConnection().getDAO(MapFilter.class);
        // This returns every stored row, or an empty list when the table is empty.
        return mapFilterDao.queryForAll();
    }

    /**
     * Saves a selected state of filters saved in SharedPreferences. Filters are saved as a Filter object in a JSON string
     * Saves to "all_filters"
     *
     * @param filterString Filter to be saved
     * @param enabled      Boolean for the enabled state of the filter
     * @param username     Driver name (to check if the filters are saved for the correct driver)
     * @param prefs        Instance of SharedPreferences for saving the all_filters object
     */
    public void saveFilterToPrefs(String filterString, boolean enabled, String username, SharedPreferences prefs) {
        SharedPreferences.Editor editor = prefs.edit();
        Gson gson = new Gson();

        // prepare an all_filters object to be saved as a JSON string
        Filters allFiltersFromPrefs = getInstance().getFiltersFromPrefs(username, prefs);

        // put the state of the new filter into the all_filters object
        allFiltersFromPrefs.filterMap.put(filterString, enabled);

        // The updated map is stored back under the same key that getFiltersFromPrefs reads.
        editor.putString("all_filters", gson.toJson(allFiltersFromPrefs));
        // apply() is asynchronous, but later reads through the same prefs see the new value at
        // once.
        editor.apply();
    }

    public void saveFiltersToDatabase(List<MapFilter> filters, DriveWernerApplication application) throws SQLException {
        Dao<MapFilter, String> mapFilterDao = application.getDAOConnection().getDAO(MapFilter.class);

        // The table is emptied first, so the stored rows end up as exactly the given list.
        TableUtils.clearTable(mapFilterDao.getConnectionSource(), MapFilter.class);
        for (MapFilter mapFilter : filters) {
            // These writes are not wrapped in a transaction. If one throws, the earlier rows are
            // already gone and only the filters written so far remain.
            mapFilterDao.createOrUpdate(mapFilter);
        }
    }
}
