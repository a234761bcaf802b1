/*
 * Detects macOS from the os.name system property and returns the cached answer.
 */
package com.taltevex.app.ui

/**
 * This is read once, when the file is initialised; a missing property becomes an empty string,
 * which gives false.
 */
private val runningOnMac = System.getProperty("os.name").orEmpty().startsWith("Mac")

fun isMacOs(): Boolean = runningOnMac
