/*
 * Wraps the editor's select-all command as a no-argument callback.
 */
package com.taltevex.app.ui.edit

internal class SelectAllAction(private val editor: EditorHost) : () -> Unit { override fun invoke() = editor.selectAll() }
