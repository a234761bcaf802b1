/*
 * Models app-update progress as a sealed set of states, where every state except UpToDate carries
 * its Release.
 */
package com.taltevex.app.data

/** App-update lifecycle state. */
sealed interface UpdateState {
    data object UpToDate : UpdateState
    data class Available(val release: Release) : UpdateState
    data class Downloading(val release: Release, val progress: Float) : UpdateState
    data class Installing(val release: Release) : UpdateState
}
