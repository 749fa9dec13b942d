/*
 * Kinds of user; UserProfile maps JSON integers to these by position.
 */
package com.quanelio.drivewerner.model;

public enum UserType {
    UNKNOWN,
    DRIVER,
    ONBOARDING,
    NONWERNERDRIVER,
    EXWERNERDRIVER,
    EMPLOYEE,
    SYSTEM,
    PUBLIC
}
