/*
 * Disposal result that sets the host's focused flag to false when disposed.
 */
package com.taltevex.app.ui.edit

import androidx.compose.runtime.DisposableEffectResult

class DisposeHandle(private val host: EditorHost) : DisposableEffectResult {
    override fun dispose() {
        host.setFocused(false)
    }
}
