/*
 * Adapts newSheet on the held view model into a no-argument function value.
 */
package com.taltevex.app.ui.edit

/** Reference to [EditorViewModel.newSheet]. */
internal class NewSheetFunction(
    private val receiver: EditorViewModel,
) : () -> NoteSheet {

    override fun invoke(): NoteSheet = receiver.newSheet()
}
