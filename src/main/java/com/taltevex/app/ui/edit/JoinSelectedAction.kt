/*
 * Wraps the editor's join-selected command as a no-argument callback.
 */
package com.taltevex.app.ui.edit

internal class JoinSelectedAction(private val editor: EditorHost) : () -> Unit { override fun invoke() = editor.joinSelected() }
