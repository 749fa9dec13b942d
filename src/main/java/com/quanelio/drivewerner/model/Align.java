/*
 * Two-value enum naming a horizontal side, left or right.
 */
package com.quanelio.drivewerner.model;

public enum Align {
	LEFT, RIGHT;
}
