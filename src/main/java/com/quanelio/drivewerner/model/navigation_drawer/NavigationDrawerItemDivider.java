/*
 * A final subclass of NavigationDrawerItem with no members, so a divider entry carries no data.
 */
package com.quanelio.drivewerner.model.navigation_drawer;

public final class NavigationDrawerItemDivider extends NavigationDrawerItem {
}
