/*
 * Adapts an index callback into the editor model's preview call.
 */
package com.taltevex.app.ui.edit

internal class PreviewRef(private val model: EditorViewModel) : (Int) -> Unit {
    override operator fun invoke(index: Int) {
        model.preview(index)
    }
}
