/*
 * Holds a single value of any type in Compose state, so composables that read value recompose when
 * setValue replaces it.
 */
package com.taltevex.app.ui

import androidx.compose.runtime.mutableStateOf

internal object SharedStateHolder {
    private val state = mutableStateOf<Any?>(null)
    val value: Any? get() = state.value
    fun setValue(value: Any?) { state.value = value }
}
