/*
 * Person categories, each with a fixed numeric code. The codes skip values, so NON_WERNER_DRIVER
 * is 15.
 */
package com.quanelio.drivewerner.model;

public enum PersonType {
    UNKNOWN(0),
    DRIVER(1),
    EMPLOYEE(2),
    SYSTEM(3),
    ALL(4),
    NON_WERNER_DRIVER(15);
    private int type;

    PersonType(int type) {
        this.type = type;
    }

    public int getNumericType() {
        return type;
    }
}
