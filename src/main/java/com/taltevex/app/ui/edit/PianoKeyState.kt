/*
 * Tracks which computer keys are holding piano notes and turns key events into view-model calls. A
 * key-down on a mapped key takes a slot from the view model, stores it under that key and marks it
 * held; the matching key-up releases that slot. The bracket keys shift pitch instead of playing.
 * releaseAll empties the map and turns sustain off; rememberRollPianoKeys calls it when input is
 * disabled and when its effect is disposed.
 */
package com.taltevex.app.ui.edit

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.isAltPressed
import androidx.compose.ui.input.key.isCtrlPressed
import androidx.compose.ui.input.key.isMetaPressed
import androidx.compose.ui.input.key.type
import com.taltevex.app.ui.KeyCodeMapper

class PianoKeyState(private val host: EditorHost) {
    /**
     * The same object goes with every setSustain call from this instance.
     */
    private val lock: Any = Any()
    private val heldKeys = HashMap<Key, Int>()

    fun setSustain(sustain: Boolean) {
        host.viewModel.setSustain(sustain, lock)
    }

    fun releaseAll() {
        for (slot in heldKeys.values) {
            host.viewModel.setKeyHeld(slot, false)
        }
        heldKeys.clear()
        setSustain(false)
    }

    fun handleKey(event: Any, blocked: Boolean): Boolean {
        val keyNum = KeyCodeMapper.getKeyCode(KeyEvent(event))
        if (KeyEvent(event).type == KeyEventType.KeyUp) {
            // Key-ups are handled before the blocked checks, so a note started before a block is
            // still released.
            val released = heldKeys.remove(Key(keyNum))
            if (released != null) {
                host.viewModel.setKeyHeld(released, false)
                return true
            }
        }
        if (!blocked && !host.isBlocked && host.dragState == null
            && KeyEvent(event).type == KeyEventType.KeyDown && !KeyEvent(event).isMetaPressed && !KeyEvent(event).isCtrlPressed && !KeyEvent(event).isAltPressed
        ) {
            return if (keyNum == decrementKey) {
                host.viewModel.shiftPitch(-1)
                true
            } else if (keyNum == incrementKey) {
                host.viewModel.shiftPitch(1)
                true
            } else {
                val index = KEY_INDICES[Key(keyNum)]
                if (index != null) {
                    // An auto-repeated key-down finds its key already held and is consumed without
                    // taking another slot.
                    if (!heldKeys.containsKey(Key(keyNum))) {
                        val slot = host.viewModel.takeSlot(index)
                        heldKeys.put(Key(keyNum), slot)
                        host.viewModel.setKeyHeld(slot, true)
                    }
                    true
                } else {
                    false
                }
            }
        } else {
            return false
        }
    }
}
