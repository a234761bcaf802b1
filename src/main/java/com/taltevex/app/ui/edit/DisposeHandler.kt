/*
 * Marks the host unfocused when the effect is disposed, via setFocused(false).
 */
package com.taltevex.app.ui.edit

class DisposeHandler(private val host: EditorHost) : androidx.compose.runtime.DisposableEffectResult {
    override fun dispose() {
        host.setFocused(false)
    }
}
