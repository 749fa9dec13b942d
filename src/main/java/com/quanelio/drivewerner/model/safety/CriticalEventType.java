/*
 * Lists the kinds of critical driving event: five named kinds plus OTHER.
 */
package com.quanelio.drivewerner.model.safety;

public enum CriticalEventType {

    OTHER, FORWARD_COLLISION, FOLLOWING_TIME, HARD_BRAKING, LANE_DEPARTURE, STABILITY_CONTROL

}
