package com.taltevex.app.ui

import androidx.compose.d.bI
import androidx.compose.d.bw

/**
 * State holder for the list of model panels and the selected index.
 */
internal class ModelListState {
    /**
     * This list is created once per ModelListState. Callers add panels to this list instead of
     * replacing it.
     */
    val items: androidx.compose.d.g.u<ModelPanelState> = bI.e()

    /**
     * The selection starts at 0. Nothing here keeps it within the bounds of items, so an empty
     * list still reports index 0.
     */
    private val selectionState: androidx.compose.d.az = bw.a(0)

    var selection: Int
        get() = selectionState.d()
        set(value) {
            selectionState.b(value)
        }
}
