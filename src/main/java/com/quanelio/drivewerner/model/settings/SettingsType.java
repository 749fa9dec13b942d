/*
 * Lists the two kinds of value a setting can hold: text or boolean.
 */
package com.quanelio.drivewerner.model.settings;

@SuppressWarnings("UnusedDeclaration")
public enum SettingsType {
	STRING,
	BOOLEAN
}
