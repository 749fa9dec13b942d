/*
 * Two constants, TOTAL and AVAILABLE, for choosing which memory figure to use.
 */
package com.quanelio.drivewerner.model;

public enum MemoryType {
    TOTAL,
    AVAILABLE
}
