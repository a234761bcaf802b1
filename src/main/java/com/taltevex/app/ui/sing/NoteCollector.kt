package com.taltevex.app.ui.sing

import androidx.compose.d.bQ
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

internal class NoteCollector(
    private val playback: bQ<PlaybackState>,
    private val scaleState: bQ<Float>,
    private val scrollState: RollScrollState,
    private val tracksState: bQ<List<SingConfig>>,
    private val tracks: List<SingConfig>,
    private val startPx: Float,
    private val onSubmit: bQ<(String) -> Unit>,
    private val onSelect: bQ<((String) -> Unit)?>,
    private val onDrag: bQ<(Double) -> Unit>,
    private val pixelsState: bQ<Float>
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        detectTapGestures(onTap = { pos -> handleFrame(pos) })
    }

    private fun handleFrame(pos: Offset) {
        val scale = SingScreen.readScale(scaleState)
        val track = SingScreen.buildTimeline(scrollState, tracksState, tracks, startPx, pos.packedValue)
        // A tap inside the left label column, at x up to the scale width, on a track submits that
        // track's name and stops there.
        if (track != null && pos.x <= scale) { SingScreen.readOnSubmit(onSubmit).invoke(track.trackName); return }
        // Tapping a voice track selects it only when a select handler is set; otherwise the tap
        // falls through to seeking.
        if (track?.source == MixChannel.Voice && SingScreen.readOnSelect(onSelect) != null) SingScreen.readOnSelect(onSelect)?.invoke(track.trackName)
        else if (pos.x > scale) SingScreen.readOnDrag(onDrag).invoke(playback.b().scroll + (pos.x - scale) / SingScreen.readPixels(pixelsState))
    }
}
