/*
 * Keeps key-press handlers per owner and decides which handler answers a press. register and
 * unregister add and remove priority–handler pairs. updatePressed is fed press and release events
 * and keeps the first result for the whole hold, so repeated press events don't run handlers
 * again. release clears a hold without reporting a result.
 */
package com.taltevex.app.ui

object PressRegistry {
    private val states = HashMap<Any, PressState>()

    fun register(
        shouldPress: () -> Boolean,
        owner: Any,
        priority: Int,
    ) {
        val state = states.getOrPut(owner) { PressState() }
        state.callbacks.add(priority to shouldPress)
    }

    fun unregister(
        shouldPress: () -> Boolean,
        owner: Any,
    ) {
        val state = states[owner] ?: return
        // Matching is by identity, so unregister must be passed the same lambda instance that was
        // registered.
        state.callbacks.removeAll { it.second === shouldPress }
        if (state.callbacks.isEmpty()) {
            states.remove(owner)
        }
    }

    // A press runs the newest handler whose priority reaches the owner's order;
    // the result is kept until the key is released.
    fun updatePressed(
        isPressed: Boolean,
        owner: Any,
    ): Boolean {
        val state = states[owner] ?: return false

        if (!isPressed) {
            state.isHeld = false
            val handled = state.isHandled
            state.isHandled = false
            return handled
        }

        // A repeated press during a hold returns the stored result without calling any handler.
        if (state.isHeld) {
            return state.isHandled
        }

        state.isHeld = true
        val minPriority = KeyOrder.order(owner)
        // The newest handler at or above minPriority wins. With handlers at 0 then 1 and a minimum
        // of 1, only the second is tried; if no handler qualifies, the press counts as unhandled.
        val handled =
            state.callbacks
                .reversed()
                .firstOrNull { it.first >= minPriority }
                ?.second
                ?.invoke()
                ?: false
        state.isHandled = handled
        return state.isHandled
    }

    fun release(owner: Any) {
        val state = states[owner] ?: return
        state.isHeld = false
        state.isHandled = false
    }

    fun isPressed(owner: Any): Boolean = states[owner]?.isHandled ?: false

    private class PressState {
        val callbacks = mutableListOf<Pair<Int, () -> Boolean>>()
        var isHeld = false
        var isHandled = false
    }
}
