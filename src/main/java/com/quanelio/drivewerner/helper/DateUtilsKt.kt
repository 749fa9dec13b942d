/*
 * Adds a check to Joda DateTime that tells whether at least the given number of whole minutes has
 * passed between it and now.
 */
@file:JvmName("DateUtilsKt")

package com.quanelio.drivewerner.helper

import java.util.Date

import org.joda.time.DateTime
import org.joda.time.Minutes

fun DateTime.didMinutesPass(minutes: Int): Boolean {
    val interval = Minutes.minutesBetween(this, DateTime(Date()))
    if (interval.minutes >= minutes) {
        return true
    }
    return false
}
