/*
 * Wraps the editor's cut-selected command as a no-argument callback.
 */
package com.taltevex.app.ui.edit

internal class CutSelectedAction(private val editor: EditorHost) : () -> Unit { override fun invoke() = editor.cutSelected() }
