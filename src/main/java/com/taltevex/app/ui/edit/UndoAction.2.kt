/*
 * Wraps the editor's undo command as a no-argument callback.
 */
package com.taltevex.app.ui.edit

internal class UndoAction(private val editor: EditorHost) : () -> Unit { override fun invoke() = editor.undo() }
