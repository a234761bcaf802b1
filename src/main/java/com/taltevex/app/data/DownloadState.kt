/*
 * Sealed set of states a downloadable model can be in; the progress and failure states carry their
 * progress value or reason.
 */
package com.taltevex.app.data

/** Where a downloadable model stands. */
sealed interface DownloadState {
    data object Missing : DownloadState
    data class Paused(val progress: Float) : DownloadState
    data class Downloading(val progress: Float) : DownloadState
    data object Ready : DownloadState
    data class Failed(val reason: String) : DownloadState
}
