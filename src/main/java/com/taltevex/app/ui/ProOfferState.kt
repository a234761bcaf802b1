/*
 * Keeps the offered feature and an optional message in Compose snapshot state, so readers of
 * selected recompose on each change.
 */
package com.taltevex.app.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/** Holds the Pro offer currently shown, if any. */
object ProOfferState {
    private var selectedFeature by mutableStateOf<ProFeature?>(null)
    private var selectedMessage by mutableStateOf<String?>(null)

    val selected: ProFeature? get() = selectedFeature

    /**
     * A later call replaces the current offer; omitting message resets it to null.
     */
    fun select(feature: ProFeature, message: String? = null) {
        selectedMessage = message
        selectedFeature = feature
    }

    fun clear() {
        selectedFeature = null
        selectedMessage = null
    }
}
