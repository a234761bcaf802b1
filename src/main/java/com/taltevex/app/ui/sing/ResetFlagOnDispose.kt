/*
 * Compose effect cleanup that calls the given callback with false when disposed.
 */
package com.taltevex.app.ui.sing

import androidx.compose.runtime.DisposableEffectResult

class ResetFlagOnDispose(private val callback: (Boolean) -> Unit) : DisposableEffectResult {

    override fun dispose() {
        callback(false)
    }
}
