package com.taltevex.app.ui

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.snapshots.SnapshotStateList

/**
 * State holder for the list of model panels and the selected index.
 */
internal class ModelListState {
    /**
     * This list is created once per ModelListState. Callers add panels to this list instead of
     * replacing it.
     */
    val items: SnapshotStateList<ModelPanelState> = mutableStateListOf()

    /**
     * The selection starts at 0. Nothing here keeps it within the bounds of items, so an empty
     * list still reports index 0.
     */
    private val selectionState: MutableIntState = mutableIntStateOf(0)

    var selection: Int
        get() = selectionState.intValue
        set(value) {
            selectionState.intValue = value
        }
}
