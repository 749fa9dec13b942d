/*
 * Lists the kinds of rows or groups a payroll list can show, from headers and info items to trip
 * lines and trip totals.
 */
package com.quanelio.drivewerner.model.payroll;

public enum GroupType {

    LONG_HEADER, COLUMN_HEADER, EXPANDABLE_HEADER, NON_EXPANDABLE_HEADER, INFO_ITEM, TRIP, TRIP_TOTALS;

}
