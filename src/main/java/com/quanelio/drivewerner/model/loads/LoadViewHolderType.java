/*
 * Enum of six row kinds that a loads list item can report.
 */
package com.quanelio.drivewerner.model.loads;

public enum LoadViewHolderType {
    ROW_TYPE_ALERT,
    ROW_TYPE_STOP,
    ROW_TYPE_TRIP_ID,
    ROW_TYPE_STOPS,
    ROW_TYPE_HEADER,
    ROW_TYPE_TRAILER_RESERVATION
}
