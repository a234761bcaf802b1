/*
 * Wraps the editor's copy-selected command as a no-argument callback.
 */
package com.taltevex.app.ui.edit

internal class CopySelectedAction(private val editor: EditorHost) : () -> Unit { override fun invoke() = editor.copySelected() }
