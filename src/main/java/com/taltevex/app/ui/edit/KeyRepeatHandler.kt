/*
 * Handles key-down events for one row. Enter or NumPadEnter moves the host's selection from that
 * row, and Escape flushes the host. Each of these returns true to consume the event.
 */
package com.taltevex.app.ui.edit

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.isShiftPressed
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

internal class KeyRepeatHandler(private val host: EditorHost, private val row: Int) : Function1<KeyEvent, Boolean> {
    fun handleKey(o: Any): Boolean {
        if (!(
                KeyEvent(o).type ==
                KeyEventType.KeyDown
            )
        ) {
            // Key-up and other non-down events are never consumed.
            return false
        }
        val key = KeyEvent(o).key
        return when {
            (
                key ==
                Key.Enter
            ) ||
                    (
                        key ==
                        Key.NumPadEnter
                    ) -> {
                // Shift+Enter moves by -1 and plain Enter by +1. For example, on row 3 it calls
                // moveSelection(3, -1) or moveSelection(3, 1).
                host.moveSelection(
                    row,
                    if (KeyEvent(o).isShiftPressed) -1 else 1
                )
                true
            }

            key == Key.Escape -> {
                host.flush()
                true
            }

            else -> false
        }
    }

    override fun invoke(event: KeyEvent): Boolean {
        return handleKey(event.nativeKeyEvent)
    }
}
