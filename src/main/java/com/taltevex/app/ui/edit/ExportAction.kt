/*
 * Forwards the chosen export format to the view model's export call.
 */
package com.taltevex.app.ui.edit

import com.taltevex.app.ui.SongExport

internal class ExportAction(private val viewModel: EditorViewModel) : (SongExport) -> Unit {
    override fun invoke(format: SongExport) = viewModel.export(format)
}
