/*
 * Empty base type that the drawer's entry classes, such as the divider, extend.
 */
package com.quanelio.drivewerner.model.navigation_drawer;

public class NavigationDrawerItem {
}
