/*
 * Acts as a disposable-effect result that releases the given PreviewPlayer on dispose, so any
 * later playAudio calls do nothing.
 */
package com.taltevex.app.ui

import androidx.compose.runtime.DisposableEffectResult

class PreviewPlayerReleaser(
    private val preview: PreviewPlayer,
) : DisposableEffectResult {
    override fun dispose() {
        preview.release()
    }
}
