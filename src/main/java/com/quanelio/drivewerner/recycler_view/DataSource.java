/*
 * Abstract base whose subclasses each report an integer row type through getType.
 */
package com.quanelio.drivewerner.recycler_view;

public abstract class DataSource {

    public abstract int getType();
}
