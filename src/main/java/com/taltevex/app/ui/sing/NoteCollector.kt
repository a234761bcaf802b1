/*
 * Turns taps into callbacks: each tap is matched to a track by SingScreen.buildTimeline, and its x
 * is compared with the value read from scaleState to choose between submitting, selecting or
 * dragging.
 */
package com.taltevex.app.ui.sing

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

internal class NoteCollector(
    private val playback: State<PlaybackState>,
    private val scaleState: State<Float>,
    private val scrollState: RollScrollState,
    private val tracksState: State<List<SingConfig>>,
    private val tracks: List<SingConfig>,
    private val startPx: Float,
    private val onSubmit: State<(String) -> Unit>,
    private val onSelect: State<((String) -> Unit)?>,
    private val onDrag: State<(Double) -> Unit>,
    private val pixelsState: State<Float>
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        detectTapGestures(onTap = { pos -> handleFrame(pos) })
    }

    private fun handleFrame(pos: Offset) {
        val scale = SingScreen.readScale(scaleState)
        val track = SingScreen.buildTimeline(scrollState, tracksState, tracks, startPx, pos.packedValue)
        // A tap at or left of the scale that hits a track submits that track's name and returns,
        // so selection and dragging never run for it.
        if (track != null && pos.x <= scale) { SingScreen.readOnSubmit(onSubmit).invoke(track.trackName); return }
        // Otherwise a Voice track is selected if a select callback exists; failing that, a tap
        // past the scale passes scroll + (x − scale) / pixels to the drag callback, e.g. x 150,
        // scale 50, pixels 20 gives scroll + 5.
        if (track?.source == MixChannel.Voice && SingScreen.readOnSelect(onSelect) != null) SingScreen.readOnSelect(onSelect)?.invoke(track.trackName)
        else if (pos.x > scale) SingScreen.readOnDrag(onDrag).invoke(playback.value.scroll + (pos.x - scale) / SingScreen.readPixels(pixelsState))
    }
}
