/*
 * Function object that calls closeTrack with its captured editor windows and navigation controller
 * on every invoke.
 */
package com.taltevex.app.ui

import androidx.navigation.NavHostController
import com.taltevex.app.ui.edit.EditorWindows

internal class CloseTrackRefB(
    private val editor: EditorWindows,
    private val controller: NavHostController,
) : () -> Unit {
    override fun invoke() = closeTrack(editor, controller)
}
