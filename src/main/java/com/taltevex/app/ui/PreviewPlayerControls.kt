package com.taltevex.app.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalWindowInfo
import androidx.compose.ui.unit.dp
import com.taltevex.app.audio.PcmAudio

/** The preview player's state under the names its controls read. */
val PreviewPlayer.previewInProgress: Boolean get() = isLoading
val PreviewPlayer.durationSeconds: Double get() = duration
val PreviewPlayer.positionSeconds: Double get() = position
val PreviewPlayer.errorMessage: String? get() = error

fun PreviewPlayer.seekTo(seconds: Float) = seek(seconds.toDouble())

/** Pauses a playing preview, keeping what it loaded. */
fun PreviewPlayer.stop() {
    // With a loaded player, playAudio toggles it, so the loader is not called.
    if (isPlaying) playAudio { error("The preview is loaded") }
}

@Composable
fun rememberPreviewPlayer(selection: Any, createPlayer: (Int) -> com.taltevex.app.ui.share.AudioPreviewPlayer): PreviewPlayer =
    rememberAudioExportPreview(selection, createPlayer)

@Composable
fun PreviewPlayerControls(preview: PreviewPlayer, load: suspend () -> PcmAudio) = AudioExportPreviewControls(preview, load)

/** Where the preview's player is, in seconds. */
val com.taltevex.app.ui.share.AudioPreviewPlayer.position: Double get() = position()

/** Whether the preview's player has reached the end since it was last asked. */
val com.taltevex.app.ui.share.AudioPreviewPlayer.isEnded: Boolean get() = isEnded()

@Composable
fun AudioPreviewControls(preview: PreviewPlayer, load: suspend () -> PcmAudio) = AudioExportPreviewControls(preview, load)

/** A window whose shorter side is under 600 dp, the breakpoint of the roll's buttons. */
@Composable
fun isCompactScreen(): Boolean {
    val size = LocalWindowInfo.current.containerSize
    return with(LocalDensity.current) { minOf(size.width, size.height).toDp() } < 600.dp
}
