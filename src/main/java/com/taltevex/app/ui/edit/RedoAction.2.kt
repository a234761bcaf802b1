/*
 * Wraps the editor's redo command as a no-argument callback.
 */
package com.taltevex.app.ui.edit

internal class RedoAction(private val editor: EditorHost) : () -> Unit { override fun invoke() = editor.redo() }
