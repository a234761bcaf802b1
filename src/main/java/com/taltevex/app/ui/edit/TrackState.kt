package com.taltevex.app.ui.edit

import androidx.compose.d.aB
import androidx.compose.d.bI
import okio.Path

/**
 * Per-track editor UI state (title text + enabled toggle), held in observable state.
 */
class TrackState(val track: TrackSource, val path: Path, title: String, enabled: Boolean) {
    /**
     * Backed by observable state so that edits to title or enabled are seen by the UI reading
     * them.
     */
    private val titleState: aB = bI.a(title, null, 2, null)
    private val enabledState: aB = bI.a(enabled, null, 2, null)

    var title: String
        get() = titleState.b() as String
        set(value) {
            titleState.a(value)
        }
    var enabled: Boolean
        get() = enabledState.b() as Boolean
        set(value) {
            enabledState.a(value)
        }

    /**
     * Stability marker read by composable callers.
     */
    companion object { const val stable = 8 }
}
