package com.quanelio.drivewerner.model;

/**
 * States whether a section is currently being shown or hidden.
 */
public enum Expander {
	SHOW, HIDE;
}
