package com.taltevex.app.ui.edit

import androidx.compose.d.aB
import androidx.compose.d.bQ
import androidx.compose.e.h.e
import androidx.compose.e.k.d.D
import androidx.compose.e.k.d.J
import androidx.compose.e.k.d.u
import androidx.compose.e.z.q
import kotlin.jvm.internal.Ref

internal class GestureDragHandler(
    private val points: Array<e>, private val startX: Float, private val startY: Float,
    private val slop: Float, private val dragOffset: aB<e>,
    private val editor: EditorHost, private val notes: bQ<List<NoteKind>>,
    private val zoomState: aB<q>,
    private val editorSource: bQ<EditorHost>,
    private val scrollState: aB<u>,
) : D {
    /**
     * A fresh float holder is made on each gesture, so state from a finished drag never carries
     * into the next one.
     */
    override suspend fun a(scope: J) {
        val ref = Ref.FloatRef()
        scope.a(DragGestureLoop(points, startX, startY, slop, ref, dragOffset, editor, notes, zoomState, editorSource, scrollState))
    }
}
