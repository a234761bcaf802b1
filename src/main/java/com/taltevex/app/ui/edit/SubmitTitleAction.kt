/*
 * Key handler that submits the trimmed title text when Enter goes down and the text is not blank.
 */
package com.taltevex.app.ui.edit

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

internal class SubmitTitleAction(
    private val onSubmit: (String) -> Unit,
    private val nameText: MutableState<String>,
) : (KeyEvent) -> Boolean {
    /**
     * True marks the event consumed; key-up, other keys or text like "  " return false and let the
     * event pass on.
     */
    override fun invoke(event: KeyEvent): Boolean =
        if (
            event.key == Key.Enter &&
            event.type == KeyEventType.KeyDown &&
            nameText.value.isNotBlank()
        ) {
            // For example, "  Notes " is submitted as "Notes".
            onSubmit(nameText.value.trim())
            true
        } else {
            false
        }
}
