/*
 * Disposing this effect result passes its stored value to KeyOrder.release.
 */
package com.taltevex.app.ui

import androidx.compose.runtime.DisposableEffectResult

class ReleaseHandle(private val value: Any) : DisposableEffectResult {
    override fun dispose() {
        KeyOrder.release(value)
    }
}
