/*
 * Drawer item carrying the user's full name and username, both required.
 */
package com.quanelio.drivewerner.model.navigation_drawer

data class NavigationDrawerItemHeader(
        val fullName: String,
        val username: String) : NavigationDrawerItem()
