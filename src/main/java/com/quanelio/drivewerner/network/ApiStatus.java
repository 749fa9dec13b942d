/*
 * A status value with just two states, UNKNOWN and OK, and no behavior of its own.
 */
package com.quanelio.drivewerner.network;

public enum ApiStatus {
    UNKNOWN,
    OK
}
