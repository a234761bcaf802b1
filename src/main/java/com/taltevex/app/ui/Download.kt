/*
 * Holds a title, a progress value and a stop callback, visible only within this file.
 */
package com.taltevex.app.ui

private data class Download(
    val title: String,
    val progress: Float,
    val stop: () -> Unit,
)
