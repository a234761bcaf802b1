/*
 * Pointer input handler that runs NoteDragCoroutine for each gesture through awaitEachGesture. It
 * passes the coroutine the editor geometry, the host, the state holders and two atomic cells. The
 * cells are created each time the handler body starts. They therefore carry values from one
 * gesture to the next, and are reset to their initial values only when the pointer input block
 * restarts.
 */
package com.taltevex.app.ui.edit

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.unit.IntSize
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import java.util.concurrent.atomic.AtomicReference

internal class PointerInputHandler(
    private val rollTop: Float,
    private val keyboardWidth: Float,
    private val density: Float,
    private val noteHeight: Float,
    private val hostState: State<EditorHost>,
    private val notes: State<List<NoteKind>>,
    private val layoutState: MutableState<IntSize>,
    private val selection: State<List<Int>>,
    private val host: EditorHost,
    private val pressPosition: MutableState<Offset>,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // The cells start at 0L and Offset.Zero. Every gesture in this run receives the same two
        // instances.
        val pointers = AtomicReference<Long?>(0L)
        val sync = AtomicReference<Offset?>(Offset.Zero)
        awaitEachGesture(
            NoteDragCoroutine(
                pointers, sync, rollTop, keyboardWidth, density, noteHeight,
                hostState, notes, layoutState, selection, host, pressPosition,
            ),
        )
    }
}
