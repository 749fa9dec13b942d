/*
 * Declares ten named status constants whose ordinals follow the order they are declared in,
 * starting with NONE at 0.
 */
package com.quanelio.drivewerner.model.messages;

public enum MessageStatus {
    NONE,
    NEW,
    ROUTED,
    OPENED,
    PEND,
    REPLIED,
    RESPONSE,
    NOTIFY,
    CLOSED,
    DELETE
}
