/*
 * A () -> Float that calls notesBottom with the current layout size, note list and density each
 * time it is invoked, rather than caching a value.
 */
package com.taltevex.app.ui.edit

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.unit.IntSize

internal class NotesBottomLambda(
    private val state: MutableState<IntSize>,
    private val list: State<List<NoteKind>>,
    private val density: Float,
) : () -> Float {
    override fun invoke(): Float = notesBottom(state, list, density)
}
