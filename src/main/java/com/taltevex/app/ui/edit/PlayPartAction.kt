/*
 * Plays a track part from zero through the preview player for the model's active editor.
 */
package com.taltevex.app.ui.edit

import com.taltevex.app.ui.share.AudioPreviewPlayer
import kotlinx.coroutines.CoroutineScope

internal class PlayPartAction(
    private val player: AudioPreviewPlayer,
    private val track: TrackState,
    private val model: EditorViewModel,
    private val editor: TrackEditor,
    private val source: TrackSource,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Stops if the file fails to probe or this editor is not active; only an active editor
        // shows the message.
        if (!player.probeFile(track.path) || model.activeEditor() !== editor) {
            if (model.activeEditor() === editor) model.showMessage("This part cannot play here.")
            return
        }
        player.playFrom(0.0)
        // Kind is null if the player is not playing right after playFrom.
        editor.setKind(if (player.isPlaying()) source else null)
    }
}
