/*
 * Wraps the editor's delete-selected command as a no-argument callback.
 */
package com.taltevex.app.ui.edit

internal class DeleteSelectedAction(private val editor: EditorHost) : () -> Unit { override fun invoke() = editor.deleteSelected() }
