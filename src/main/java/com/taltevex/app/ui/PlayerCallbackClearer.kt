/*
 * Acts as a disposable-effect result that, on dispose, replaces the tabs' open-file and tab-closed
 * callbacks with empty lambdas.
 */
package com.taltevex.app.ui

import androidx.compose.runtime.DisposableEffectResult
import com.taltevex.app.ui.edit.EditorTabs

class PlayerCallbackClearer(
    private val tabs: EditorTabs,
) : DisposableEffectResult {
    override fun dispose() {
        tabs.setOnOpenFile { }
        tabs.setOnTabClosed {}
    }
}
