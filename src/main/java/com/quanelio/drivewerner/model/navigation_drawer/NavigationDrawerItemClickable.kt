/*
 * Drawer item data whose fields all default to empty strings or zero, so it can be built with no
 * arguments.
 */
package com.quanelio.drivewerner.model.navigation_drawer

data class NavigationDrawerItemClickable(
        var navId: String = "",
        var imageId: Int = 0,
        var title: String = "",
        var url: String = "",
        var notificationCount: Int = 0) : NavigationDrawerItem()
