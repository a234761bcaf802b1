/*
 * Compose effect cleanup that calls the listener's onEvent with null when disposed.
 */
package com.taltevex.app.ui.sing

import androidx.compose.runtime.DisposableEffectResult
import com.taltevex.app.Listener

class ClearOnDispose(private val listener: Listener) : DisposableEffectResult {

    override fun dispose() {
        listener.onEvent(null)
    }
}
