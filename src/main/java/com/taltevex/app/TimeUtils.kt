/*
 * Reads the system clock as epoch milliseconds or a local ISO date, and formats epoch times for
 * display in the system time zone.
 */
package com.taltevex.app

import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale

fun currentTimeMillis(): Long = System.currentTimeMillis()

fun today(): String = LocalDate.now().toString()

/**
 * Day unpadded, English month abbreviation, 24-hour time.
 */
private val timestampFormatter: DateTimeFormatter =
    DateTimeFormatter.ofPattern("d MMM yyyy, HH:mm", Locale.ENGLISH)

fun formatEpochMillis(epochMillis: Long): String =
    Instant.ofEpochMilli(epochMillis)
        .atZone(ZoneId.systemDefault())
        .format(timestampFormatter)

/** The current time in milliseconds, under the name the editor's history uses. */
fun now(): Long = currentTimeMillis()
