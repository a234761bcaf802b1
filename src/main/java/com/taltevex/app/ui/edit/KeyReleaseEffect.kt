/*
 * Effect result that releases every held piano key when disposed.
 */
package com.taltevex.app.ui.edit

class KeyReleaseEffect(private val keyState: PianoKeyState) : androidx.compose.runtime.DisposableEffectResult {
    override fun dispose() {
        keyState.releaseAll()
    }
}
