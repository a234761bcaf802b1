/*
 * Wraps a nullable string in Compose state, so composables that read text recompose when it is
 * set.
 */
package com.taltevex.app.ui

import androidx.compose.runtime.mutableStateOf

class TextHolder(
    id: String?,
) {
    private val state = mutableStateOf(id)

    var text: String?
        get() = state.value
        set(value) {
            state.value = value
        }
}
