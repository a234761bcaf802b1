package com.taltevex.app.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

/**
 * Holds an observable visibility flag and the current target.
 */
class VisibilityState {
    /**
     * Starts hidden; reads of this flag are observed by Compose.
     */
    private val visible: MutableState<Boolean> = mutableStateOf(false)
    /**
     * The target is a plain field, so changing it alone triggers no recomposition.
     */
    private var target: androidx.compose.e.i.d.c? = null

    var isVisible: Boolean
        get() = visible.value
        set(value) {
            visible.value = value
        }

    var currentTarget: androidx.compose.e.i.d.c?
        get() = target
        set(value) {
            target = value
        }
}
