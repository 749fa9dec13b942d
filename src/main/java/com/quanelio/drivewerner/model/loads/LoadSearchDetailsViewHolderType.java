/*
 * Enum of two row kinds: pickup/dropoff rows and stop rows.
 */
package com.quanelio.drivewerner.model.loads;

public enum LoadSearchDetailsViewHolderType {
    ROW_TYPE_PICKUP_DROPOFF,
    ROW_TYPE_STOP
}
