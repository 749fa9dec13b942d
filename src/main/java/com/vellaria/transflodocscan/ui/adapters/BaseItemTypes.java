package com.vellaria.transflodocscan.ui.adapters;

/**
 * An interface for containing constants for item type definitions
 *
 */
public interface BaseItemTypes {

    /**
     * Adapters tell rows apart by these ints, so other item types need values other than 0.
     */
    public static final int TYPE_HEADER = 0;
}
