/*
 * Connects a pointer-input block to a drag gesture loop. Each run of the block passes the points,
 * start position, slop and the shared drag, zoom, note, editor and pointer-icon states to
 * DragGestureLoop, which handles the event stream.
 */
package com.taltevex.app.ui.edit

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.unit.IntSize
import kotlin.jvm.internal.Ref

internal class GestureDragHandler(
    private val points: Array<Offset>, private val startX: Float, private val startY: Float,
    private val slop: Float, private val dragOffset: MutableState<Offset>,
    private val editor: EditorHost, private val notes: State<List<NoteKind>>,
    private val zoomState: MutableState<IntSize>,
    private val editorSource: State<EditorHost>,
    private val scrollState: MutableState<PointerIcon>,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // The float holder is created anew on each invocation, so state the loop keeps in it does
        // not carry over when the pointer-input block restarts.
        val ref = Ref.FloatRef()
        awaitPointerEventScope(DragGestureLoop(points, startX, startY, slop, ref, dragOffset, editor, notes, zoomState, editorSource, scrollState))
    }
}
