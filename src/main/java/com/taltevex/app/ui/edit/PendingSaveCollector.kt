package com.taltevex.app.ui.edit

import androidx.compose.b.c.X
import androidx.compose.e.g.B
import androidx.compose.e.k.d.a_2
import androidx.compose.e.k.d.o
import androidx.compose.e.k.d.y

/**
 * Waits until the pointer that went down is released, then requests focus
 * unless the editor reports that input should stay where it is.
 */
internal class PendingSaveCollector(
    private val viewModel: EditorViewModel,
    private val focusRequester: B,
) : suspend (a_2) -> Unit {
    override suspend fun invoke(collector: a_2) {
        // Waits for the first down in the initial pass, ignoring whether it was consumed.
        val down = X.a(collector, false, o.c)
        while (true) {
            val envelope = collector.a(o.c)
            // Tracks only the pointer from the initial down; other pointers are ignored.
            val lastSave = envelope.a().firstOrNull { y.a(it.a(), down.a()) }
            // Stops when that pointer leaves the event or is released.
            if (lastSave == null || !lastSave.d()) break
        }
        if (!viewModel.isInputLocked() && viewModel.pendingInput() == null) {
            // Focus request failures are swallowed so the gesture handler never throws.
            runCatching { focusRequester.a() }
        }
    }
}
