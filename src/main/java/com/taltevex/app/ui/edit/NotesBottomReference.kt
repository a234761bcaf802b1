/*
 * A () -> Float that recomputes notesBottom from the held layout-size state, note list state and
 * density on every invocation, so readers see current values.
 */
package com.taltevex.app.ui.edit

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.unit.IntSize

internal class NotesBottomReference(
    private val state: MutableState<IntSize>,
    private val list: State<List<NoteKind>>,
    private val density: Float,
) : () -> Float {
    override fun invoke(): Float = notesBottom(state, list, density)
}
