package com.taltevex.app.ui

import androidx.compose.d.bI

/**
 * State holder for one model panel.
 */
internal class ModelPanelState(
    content: androidx.compose.d.x,
    contentBuilder: Function2<androidx.compose.d.o, Int, Unit>,
) {
    /**
     * Each property is backed by observable state, so any reader of content, contentBuilder or
     * expanded sees updates on the next read.
     */
    private val contentState: androidx.compose.d.aB<androidx.compose.d.x> = bI.a(content, null, 2, null)

    private val contentBuilderState: androidx.compose.d.aB<Function2<androidx.compose.d.o, Int, Unit>> =
        bI.a(contentBuilder, null, 2, null)

    /**
     * Panels always start collapsed.
     */
    private val expandedState: androidx.compose.d.aB<Boolean> = bI.a(false, null, 2, null)

    /**
     * Setting a new value replaces the stored state value; readers pick up the change on their
     * next read.
     */
    var content: androidx.compose.d.x
        get() = contentState.b()
        set(value) {
            contentState.a(value)
        }

    var contentBuilder: Function2<androidx.compose.d.o, Int, Unit>
        get() = contentBuilderState.b()
        set(value) {
            contentBuilderState.a(value)
        }

    var expanded: Boolean
        get() = expandedState.b()
        set(value) {
            expandedState.a(value)
        }
}
