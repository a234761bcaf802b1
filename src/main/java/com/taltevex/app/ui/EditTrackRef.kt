/*
 * Function object that takes a string idx and passes it to edit, together with the captured
 * services, navigation controller and editor windows.
 */
package com.taltevex.app.ui

import androidx.navigation.NavHostController
import com.taltevex.app.AppServices
import com.taltevex.app.ui.edit.EditorWindows

internal class EditTrackRef(
    private val container: AppServices,
    private val controller: NavHostController,
    private val editor: EditorWindows,
) : (String) -> Unit {
    override fun invoke(idx: String) = edit(container, controller, editor, idx)
}
