package com.taltevex.app.ui.edit

import androidx.compose.e.k.b.b_2
import androidx.compose.e.k.b.d
import androidx.compose.e.k.b.e
import com.taltevex.app.ui.KeyCodeMapper

/**
 * Tracks which keyboard keys hold which voice slot so each press is released exactly once.
 */
class PianoKeyState(private val host: EditorHost) {
    private val lock: Any = Any()
    private val heldKeys = HashMap<b_2, Int>()

    fun setSustain(sustain: Boolean) {
        // The private lock object is passed as the owner of the sustain request.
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
        val keyNum = KeyCodeMapper.getKeyCode(event)
        // Release is handled even when blocked, so keys pressed before blocking never stay stuck.
        if (d.a(e.d(event), d.a.b())) {
            val released = heldKeys.remove(b_2.d(keyNum))
            if (released != null) {
                host.viewModel.setKeyHeld(released, false)
                return true
            }
        }
        // Presses with any modifier are ignored so shortcuts pass through.
        if (!blocked && !host.isBlocked && host.dragState == null
            && d.a(e.d(event), d.a.c()) && !e.g(event) && !e.f(event) && !e.e(event)
        ) {
            return if (b_2.a(keyNum, decrementKey)) {
                host.viewModel.shiftPitch(-1)
                true
            } else if (b_2.a(keyNum, incrementKey)) {
                host.viewModel.shiftPitch(1)
                true
            } else {
                val index = KEY_INDICES[b_2.d(keyNum)]
                if (index != null) {
                    // Auto-repeat presses of a held key take no new slot but are still consumed.
                    if (!heldKeys.containsKey(b_2.d(keyNum))) {
                        // The slot from takeSlot, not the key index, is stored and later released.
                        val slot = host.viewModel.takeSlot(index)
                        heldKeys.put(b_2.d(keyNum), slot)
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
