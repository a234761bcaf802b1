/*
 * Pairs a Compose-observed visibility flag, initially false, with a plain graphics layer
 * reference.
 */
package com.taltevex.app.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.graphics.layer.GraphicsLayer

/**
 * Holds an observable visibility flag and the current target.
 */
class VisibilityState {
    private val visible: MutableState<Boolean> = mutableStateOf(false)
    /**
     * Plain field rather than snapshot state, so changing the target alone never triggers
     * recomposition.
     */
    private var target: GraphicsLayer? = null

    var isVisible: Boolean
        get() = visible.value
        set(value) {
            visible.value = value
        }

    var currentTarget: GraphicsLayer?
        get() = target
        set(value) {
            target = value
        }
}
