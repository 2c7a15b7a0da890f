// Stand-in for com.google.firebase.Timestamp of Firebase, which no registry serves. Written from
// the app's callers: a point in time (millisecond precision) made by now() or from a Date, and
// read back with toDate().
package com.google.firebase

import java.util.Date

class Timestamp(date: Date) {
    private val millis = date.time

    fun toDate(): Date = Date(millis)

    override fun equals(other: Any?): Boolean = other is Timestamp && other.millis == millis

    override fun hashCode(): Int = millis.hashCode()

    override fun toString(): String = "Timestamp(${toDate()})"

    companion object {
        @JvmStatic
        fun now(): Timestamp = Timestamp(Date())
    }
}
