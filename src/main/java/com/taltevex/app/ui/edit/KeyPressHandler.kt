/*
 * Handles a key event by flushing the host on Escape key-down. It returns true only then, which
 * marks the event as consumed.
 */
package com.taltevex.app.ui.edit

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

internal class KeyPressHandler(private val host: EditorHost) : Function1<KeyEvent, Boolean> {
    fun handleKey(o: Any): Boolean {
        // Key-up events and every key other than Escape return false and leave the host untouched.
        return if ((
                KeyEvent(o).type ==
                KeyEventType.KeyDown
            ) &&
            (
                KeyEvent(o).key ==
                Key.Escape
            )
        ) {
            host.flush()
            true
        } else false
    }

    override fun invoke(event: KeyEvent): Boolean {
        // The native event is passed on and wrapped again in KeyEvent inside handleKey.
        return handleKey(event.nativeKeyEvent)
    }
}
