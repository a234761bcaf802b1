/*
 * Flow collector that passes each emitted Float to applyRollState, anchored at the pointer
 * position in element 0 of the array. Values emitted while that slot is null are dropped. The
 * notes bottom is passed as a NotesBottomReference, so it is recomputed from the current layout
 * size and notes when read.
 */
package com.taltevex.app.ui.edit

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.unit.IntSize
import kotlinx.coroutines.flow.FlowCollector

internal class DragFlowCollector(
    private val pointers: Array<Offset?>,
    private val host: EditorHost,
    private val keyboardWidth: Float,
    private val rollTop: Float,
    private val density: Float,
    private val state: MutableState<IntSize>,
    private val list: State<List<NoteKind>>,
) : FlowCollector<Float> {
    override suspend fun emit(value: Float) {
        val p = pointers[0]
        if (p != null) applyRollState(host, p, value, keyboardWidth, rollTop, NotesBottomReference(state, list, density), density)
    }
}
