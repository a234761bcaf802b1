/*
 * Pairs a TrackSource and a path, both fixed at construction, with a title and an enabled flag.
 * Their accessors read and write the backing MutableState objects.
 */
package com.taltevex.app.ui.edit

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import okio.Path

/**
 * Per-track editor UI state (title text + enabled toggle), held in observable state.
 */
class TrackState(val track: TrackSource, val path: Path, title: String, enabled: Boolean) {
    /**
     * The title and enabled properties only forward to these states. Composables that read them
     * are therefore tracked and recompose when a new value is assigned.
     */
    private val titleState: MutableState<String> = mutableStateOf(title)
    private val enabledState: MutableState<Boolean> = mutableStateOf(enabled)

    var title: String
        get() = titleState.value
        set(value) {
            titleState.value = value
        }
    var enabled: Boolean
        get() = enabledState.value
        set(value) {
            enabledState.value = value
        }

    companion object { const val stable = 8 }
}
