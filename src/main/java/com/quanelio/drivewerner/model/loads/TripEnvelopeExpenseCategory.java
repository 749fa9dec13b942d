/*
 * Lists the trip envelope expense categories, each paired with a fixed number.
 */
package com.quanelio.drivewerner.model.loads;

import java.io.Serializable;

/**
 * Trip Envelope expense categories.
 */
public enum TripEnvelopeExpenseCategory implements Serializable {

    /**
     * Numbers run 0 to 18 in declaration order, so each getCategory value currently equals
     * ordinal(); inserting a constant mid-list would separate the two.
     */
    NONE(0), TOLLS(1), SCALE(2), PERMIT(3), MAINTENANCE(4), PARTS(5), EMERGENCY_FUEL(6), FEE(7), SHAG(8), LAYOVER(9), TARP(
            10), OTHER(11),
    DRIVER_LOAD(12), DRIVER_UNLOAD(13), LUMPER_LOAD(14), LUMPER_UNLOAD(15),
    CUSTOM1(16), CUSTOM2(17), CUSTOM3(18);

    private final int category;

    TripEnvelopeExpenseCategory(int category) {
        this.category = category;
    }

    /**
     * Returns the category assigned number.
     *
     * @return category number.
     */
    public final int getCategory() {
        return category;
    }
}
