/*
 * Builds a preview player that is kept across recompositions and the Compose controls that drive
 * it: a play/pause button, a seek bar and a time label. rememberAudioExportPreview makes one
 * PreviewPlayer per selection, handing it a shared coroutine scope and mutex. It releases that
 * player when it is replaced or leaves composition, and stops it on lifecycle stop. The controls
 * read the player's state and call playAudio, seek and seekTo, and a launched effect polls the
 * position while playback runs.
 */
package com.taltevex.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.progressBarRangeInfo
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.setProgress
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import com.taltevex.app.audio.PcmAudio
import com.taltevex.app.music.formatTime
import com.taltevex.app.ui.components.AppIconButton
import com.taltevex.app.ui.share.AudioPreviewPlayer
import kotlinx.coroutines.delay
import kotlinx.coroutines.sync.Mutex

@Composable
fun rememberAudioExportPreview(
    selection: Any,
    createPlayer: (Int) -> AudioPreviewPlayer,
): PreviewPlayer {
    val scope = rememberCoroutineScope()
    // Remembered without the selection key, so every player built for a later selection gets this
    // same Mutex instance.
    val loadMutex = remember { Mutex() }
    // A changed selection yields a new player; createPlayer is only read when that happens, so a
    // new lambda alone has no effect.
    val preview = remember(selection) { PreviewPlayer(scope, loadMutex, createPlayer) }
    // Keyed on the player, so the old one is released when a new selection replaces it, not only
    // when the composable leaves.
    DisposableEffect(preview) { onDispose { preview.release() } }
    // Only stops on ON_STOP; the player is not released, so it can be played again after
    // returning.
    LifecycleEventEffect(Lifecycle.Event.ON_STOP) { preview.stop() }
    return preview
}

@Composable
fun AudioExportPreviewControls(
    preview: PreviewPlayer,
    load: suspend () -> PcmAudio,
) {
    val colors = LocalTaltevexColors.current
    // Poll the playback position while the preview is playing.
    LaunchedEffect(preview, preview.isPlaying) {
        while (preview.isPlaying) {
            preview.updatePosition()
            delay(50)
        }
    }

    Column(modifier = Modifier.fillMaxWidth()) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Disabled while preparing, so repeated taps cannot start another load.
            AppIconButton(
                onClick = { preview.playAudio(load) },
                enabled = !preview.previewInProgress,
            ) {
                Icon(
                    if (preview.isPlaying) {
                        Icons.Filled.Pause
                    } else {
                        Icons.Filled.PlayArrow
                    },
                    contentDescription = if (preview.isPlaying) {
                        "Pause preview"
                    } else {
                        "Play preview"
                    },
                    modifier = Modifier.size(22.dp),
                    tint = if (preview.previewInProgress) colors.disabledColor else colors.textColor,
                )
            }
            // A duration of zero or less disables seeking, skips the accessibility range and shows
            // a dash.
            val duration = preview.durationSeconds
            SeekBar(
                positionSeconds = { preview.positionSeconds },
                durationSeconds = duration,
                colors = colors,
                enabled = duration > 0.0,
                onSeek = preview::seek,
                modifier = Modifier.weight(1f).semantics {
                    contentDescription = "Preview position"
                    if (duration > 0.0) {
                        // For example, position 3.0 in a 12.5 s preview reports 3 within 0..12.5.
                        progressBarRangeInfo = ProgressBarRangeInfo(
                            preview.positionSeconds.toFloat(),
                            0f..duration.toFloat(),
                        )
                        // Lets accessibility services move the position through seekTo, and
                        // returns true to report the action as handled.
                        setProgress { value ->
                            preview.seekTo(value)
                            true
                        }
                    }
                },
            )
            Text(
                if (preview.previewInProgress) {
                    "Preparing…"
                } else {
                    "${formatTime(preview.positionSeconds)} / ${if (duration > 0.0) formatTime(duration) else "—"}"
                },
                color = colors.textColor,
                fontSize = 12.sp,
                maxLines = 1,
            )
        }
        // Shown under the row only when the player has an error message.
        preview.errorMessage?.let {
            Text(it, color = colors.errorColor, fontSize = 12.sp)
        }
    }
}
