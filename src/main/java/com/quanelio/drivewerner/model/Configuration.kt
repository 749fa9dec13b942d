package com.quanelio.drivewerner.model

import com.j256.ormlite.field.DataType
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable
import com.quanelio.drivewerner.helper.WernerUtils
import com.quanelio.drivewerner.model.profile.BannerMessage
import java.util.Arrays
import org.json.JSONObject

/**
 *
 * Model containing the status configuration of the app
 */
@DatabaseTable(tableName = "configuration")
data class Configuration(@DatabaseField(dataType = DataType.SERIALIZABLE) var tileItems: Array<HomeItem?> = emptyArray(),
                         @DatabaseField(dataType = DataType.SERIALIZABLE) var drawerItems: Array<HomeItem?> = emptyArray(),
                         @DatabaseField(dataType = DataType.SERIALIZABLE) var bannerMessages: Array<BannerMessage?> = emptyArray(),
                         @DatabaseField(canBeNull = false) var hasNotification: Boolean = false) {
    /**
     * ORMLite assigns this id on insert, so it stays 0 until the row is saved.
     */
    @DatabaseField(generatedId = true)
    private var id: Long = 0

    /**
     * A null JSON leaves the defaults in place (empty arrays, no notification) and leaves the
     * shared feature map untouched.
     */
    constructor(json: JSONObject?) : this() {
        // Check if the response is null
        json?.let {
            // Parse out the tile items
            var array = json.optJSONArray("tileAndDrawerItems")
            // If the key is missing, tileItems stays empty; if it is present, the parsed list
            // replaces it.
            if (array != null) {
                val homeItems = ArrayList<HomeItem?>()
                // Iterate through the array of tile items
                val size = array.length()
                for (index in 0 until size) {
                    // Parse out the home item
                    val itemJSON = array.optJSONObject(index)
                    // Entries that are not objects are skipped, so positions in tileItems can
                    // differ from positions in the JSON array.
                    if (itemJSON != null) {
                        // Update the image id
                        val homeItem = HomeItem(itemJSON)
                        homeItem.imageId = WernerUtils.getImageId(homeItem.identifier, true)
                        // Add it to the list
                        homeItems.add(homeItem)

                        // Check if there is a notification for this item
                        if (homeItem.notificationCount > 0) {
                            // This only ever sets the flag to true. One item with a count above
                            // zero in either list is enough.
                            hasNotification = true
                        }
                    }
                }

                // Set the tile items
                tileItems = homeItems.toArray(tileItems)
            }

            // Parse out the drawer items
            array = json.optJSONArray("drawerItems")
            if (array != null) {
                // Fill the drawer items in the configuration
                val homeItems = ArrayList<HomeItem?>()
                // Iterate through the array of drawer items
                val size = array.length()
                for (index in 0 until size) {
                    // Parse out the home item
                    val itemJSON = array.optJSONObject(index)
                    if (itemJSON != null) {
                        // Update the image id
                        val homeItem = HomeItem(itemJSON)
                        homeItem.imageId = WernerUtils.getImageId(homeItem.identifier, true)
                        // Add it to the list
                        homeItems.add(homeItem)

                        // Check if there is a notification for this item
                        if (homeItem.notificationCount > 0) {
                            hasNotification = true
                        }
                    }
                }

                // Passing the empty default array makes toArray allocate a new array of the list's
                // size.
                drawerItems = homeItems.toArray(drawerItems)
            }

            // Parse out the banner messages
            array = json.optJSONArray("messages")
            if (array != null) {
                // Grab the list of banner messages off of the server response
                val bannerMessages = ArrayList<BannerMessage?>()
                // Iterate through the banner messages and create objects out of them
                val size = array.length()
                for (index in 0 until size) {
                    // Parse out the banner message
                    val messageJSON = array.optJSONObject(index)
                    if (messageJSON != null) {
                        bannerMessages.add(BannerMessage.mapFromJson(messageJSON))
                    }
                }

                // Set the banner messages for the configuration
                this.bannerMessages = bannerMessages.toArray(this.bannerMessages)
            }

            // Clear out the feature list
            features.clear()

            // Fill out the feature list
            array = json.optJSONArray("features")
            if (array != null) {
                // Iterate through the features and map them
                val size = array.length()
                for (index in 0 until size) {
                    // Get the feature
                    val feature = array.optString(index)

                    // Add the feature if present
                    if (feature != null) {
                        // Repeated names collapse to one key. The map is shared by every
                        // Configuration, so parsing any non-null JSON replaces the features seen
                        // by all instances.
                        features[feature] = true
                    }
                }
            }
        }
    }

    /**
     * Method to get the message with the highest priority
     */
    val highestPriorityBanner: BannerMessage?
        get() = Arrays.asList(*bannerMessages.clone()).filterNotNull().minOrNull()

    /**
     * Method to get the index of an item
     */
    fun indexOf(identifier: String): Int {
        // Only tileItems are searched, and the first match wins. -1 means no tile has that
        // identifier; null entries never match.
        for (i in tileItems.indices) {
            if (tileItems[i]?.identifier == identifier) {
                return i
            }
        }
        return -1
    }

    /**
     * Features live in the companion, so they belong to the class rather than to any one
     * configuration.
     */
    companion object {
        /**
         * Features enabled for the app, shared across configurations
         */
        @DatabaseField(canBeNull = false, dataType = DataType.SERIALIZABLE)
        var features: HashMap<String, Boolean> = HashMap()
    }
}
