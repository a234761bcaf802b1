/*
 * Holds one panel's composition locals, its content builder and an expanded flag. Each is backed
 * by its own snapshot MutableState, so composables that read a property recompose when it is
 * reassigned. The properties are only plain get/set wrappers over those states.
 */
package com.taltevex.app.ui

import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.CompositionLocalContext
import androidx.compose.runtime.mutableStateOf


/**
 * State holder for one model panel.
 */
internal class ModelPanelState(
    content: CompositionLocalContext,
    contentBuilder: Function2<Composer, Int, Unit>,
) {
    private val contentState: MutableState<CompositionLocalContext> = mutableStateOf(content)

    private val contentBuilderState: MutableState<Function2<Composer, Int, Unit>> =
        mutableStateOf(contentBuilder)

    /**
     * Every panel starts collapsed. Only code that sets expanded changes this.
     */
    private val expandedState: MutableState<Boolean> = mutableStateOf(false)

    var content: CompositionLocalContext
        get() = contentState.value
        set(value) {
            contentState.value = value
        }

    var contentBuilder: Function2<Composer, Int, Unit>
        get() = contentBuilderState.value
        set(value) {
            contentBuilderState.value = value
        }

    var expanded: Boolean
        get() = expandedState.value
        set(value) {
            expandedState.value = value
        }
}
