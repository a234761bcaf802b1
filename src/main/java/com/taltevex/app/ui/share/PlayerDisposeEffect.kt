/*
 * Ties the player's lifetime to a Compose effect, releasing it when that effect leaves
 * composition.
 */
package com.taltevex.app.ui.share

import androidx.compose.runtime.DisposableEffectResult

/** Releases [player] when disposed. */
class PlayerDisposeEffect(
    private val player: ShortsPlayer,
) : DisposableEffectResult {
    override fun dispose() {
        player.release()
    }
}
