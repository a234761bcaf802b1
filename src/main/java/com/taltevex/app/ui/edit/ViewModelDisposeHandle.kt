/*
 * Disposal result that sets the view model's focused flag to false when disposed.
 */
package com.taltevex.app.ui.edit

import androidx.compose.runtime.DisposableEffectResult

class ViewModelDisposeHandle(private val model: EditorViewModel) : DisposableEffectResult {
    override fun dispose() {
        model.setFocused(false)
    }
}
