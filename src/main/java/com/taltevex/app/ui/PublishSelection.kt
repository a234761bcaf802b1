/*
 * Groups the chosen track and workspace strings; each set keeps a value at most once.
 */
package com.taltevex.app.ui

data class PublishSelection(
    val tracks: Set<String>,
    val workspaces: Set<String>,
)
