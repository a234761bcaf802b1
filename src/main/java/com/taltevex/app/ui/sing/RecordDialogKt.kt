/*
 * Builds the prompt shown before a take is recorded. All of its state is read from SingViewModel
 * and its `takes` object. RecordDialog wraps an AppDialog whose Start button is disabled and shows
 * a spinner until the microphone is live and no start is pending. Its body stacks, in order: the
 * Voice/Video tiles (only when filming is possible), a live microphone meter with the sung note,
 * an optional "start from" choice, any record message, and a fixed note. Mode changes go out
 * through the `onMode` callback, while the start-from choice writes straight to
 * `model.takes.updateFromStart`.
 */
package com.taltevex.app.ui.sing

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.FiberManualRecord
import androidx.compose.material.icons.outlined.Mic
import androidx.compose.material.icons.outlined.Videocam
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.taltevex.app.music.noteName
import com.taltevex.app.ui.AppDialog
import com.taltevex.app.ui.Palette
import com.taltevex.app.ui.controls.AppButton
import com.taltevex.app.ui.controls.AppTextButton
import com.taltevex.app.ui.panel
import com.taltevex.app.ui.pressFeedback
import com.taltevex.app.ui.raisedPanel
import com.taltevex.app.ui.tapFeedback

import kotlin.math.roundToInt
import kotlin.ranges.coerceAtLeast
import kotlin.ranges.coerceIn
import kotlin.text.padStart

// The pre-record prompt: the record mode, the live microphone level, where to
// start from, and the Start button.
@Composable
fun RecordDialog(
    model: SingViewModel,
    colors: Palette,
    onMode: (RecordMode) -> Unit,
    onShown: () -> Unit,
) {
    // `busy` is true while a start is pending or while the microphone is not yet live. For
    // example, with isMicLive false the button is disabled and its record glyph turns into a
    // spinner.
    val busy = model.isStartPending || !model.isMicLive
    val enabled = !busy
    // Dismissing the dialog calls `model.cancelRecord`, and `onShown` is handed through to
    // AppDialog unchanged.
    AppDialog(
        onDismissRequest = model::cancelRecord,
        confirmButton = {
            AppButton(
                onClick = StartRecordRef(model),
                modifier = Modifier.pressFeedback(enabled).testTag("record-start"),
                enabled = enabled,
                colors = ButtonDefaults.buttonColors(containerColor = colors.accent, contentColor = Color.White),
            ) {
                // The spinner and the record glyph are both 16dp, so swapping them while busy
                // leaves the button content the same width.
                if (busy) {
                    CircularProgressIndicator(Modifier.size(16.dp), color = Color.White, strokeWidth = 2.dp)
                } else {
                    Icon(Icons.Outlined.FiberManualRecord, contentDescription = null, modifier = Modifier.size(16.dp))
                }
                Spacer(Modifier.width(6.dp))
                Text("Start recording")
            }
        },
        dismissButton = {
            AppTextButton(
                onClick = CancelRecordRef(model),
                modifier = Modifier.tapFeedback().testTag("record-cancel"),
                content = RecordDialogComposables.getCancelButtonLambda(),
            )
        },
        title = RecordDialogComposables.getRecordButtonLambda(),
        text = {
            Column(
                Modifier
                    .widthIn(min = 280.dp)
                    .fillMaxWidth()
                    .testTag("record-dialog"),
                verticalArrangement = Arrangement.spacedBy(14.dp),
            ) {
                // The tiles appear only when `takes.canFilm` is true. Otherwise no mode choice is
                // offered, and `takes.mode` keeps whatever value it already holds.
                if (model.takes.canFilm) {
                    BoxWithConstraints(Modifier.fillMaxWidth()) {
                        val gap = 10.dp
                        // Two tiles side by side, each as tall as the camera's aspect allows, within bounds.
                        val tileWidth = (maxWidth - gap) / 2
                        // The tile height follows the camera aspect ratio, clamped to 124–210dp.
                        // For example, with maxWidth 300dp the tile width is 145dp. An aspectRatio
                        // of 0.75 gives about 193dp, which is kept. An aspectRatio of 1.78 gives
                        // about 81dp, which is raised to 124dp.
                        val tileHeight = (tileWidth / model.takes.aspectRatio).coerceIn(124.dp, 210.dp)
                        Row(
                            Modifier.fillMaxWidth().height(tileHeight),
                            horizontalArrangement = Arrangement.spacedBy(gap),
                        ) {
                            // Voice is always on the left and Video on the right, and each tile
                            // takes weight 1 of the row.
                            ModeTile(RecordMode.Voice, model, colors, onMode)
                            ModeTile(RecordMode.Video, model, colors, onMode)
                        }
                    }
                }
                // `isMicLive` is passed as `canRecord`, so the meter stays empty and reads
                // "Starting…" until the microphone is live.
                MicrophoneLevel(model, colors, model.isMicLive)
                if (model.canStartFromHere) {
                    StartFrom(model, colors)
                }
                // `recordMessage` is shown in the accent colour only when it is non-null; a null
                // value adds no line.
                model.recordMessage?.let { countdown ->
                    Text(
                        text = countdown,
                        color = colors.accent,
                        fontSize = 13.sp,
                        lineHeight = 17.sp,
                    )
                }
                // Fixed explanatory text that is shown whatever state the model is in.
                Text(
                    text = "You sing to the key and the tempo set now. The take is saved to this song's Hits.",
                    color = colors.textMuted,
                    fontSize = 12.sp,
                    lineHeight = 16.sp,
                )
            }
        },
        onShown = onShown,
    )
}

/**
 * Draws one radio-style tile for a record mode. It must run inside a RowScope so that `weight` can
 * split the row. The selected tile has clicking and press feedback turned off, so tapping the
 * current mode does nothing, and only an unselected tile calls `onMode`.
 */
@Composable
private fun RowScope.ModeTile(
    mode: RecordMode,
    model: SingViewModel,
    colors: Palette,
    onMode: (RecordMode) -> Unit,
) {
    val selected = model.takes.mode == mode
    val isVideo = mode == RecordMode.Video
    val shape = RoundedCornerShape(16.dp)
    val label = if (isVideo) "Video" else "Voice"
    // The selected tile gets an accent tint with alpha 0.16 on dark palettes and 0.1 on light
    // ones, plus a 2dp accent border.
    val surface = if (selected) {
        Modifier
            .clip(shape)
            .background(colors.accent.copy(alpha = if (colors.isDark) 0.16f else 0.1f))
            .border(2.dp, colors.accent, shape)
    } else {
        Modifier.panel(colors, shape).clip(shape)
    }
    Box(
        Modifier
            .weight(1f)
            .fillMaxHeight()
            .then(surface)
            .pressFeedback(!selected)
            .clickable(enabled = !selected) { onMode(mode) }
            .semantics {
                // Accessibility services see the tile as a radio button, with its selected state
                // and the plain label as its description.
                role = Role.RadioButton
                this.selected = selected
                contentDescription = label
            }
            .testTag(if (isVideo) "record-video" else "record-voice"),
        contentAlignment = Alignment.Center,
    ) {
        // The live preview appears only when Video is selected and `takes.camera` is non-null. If
        // Video is selected but there is no camera yet, the else branch shows a spinner instead of
        // the icon.
        if (isVideo && selected && model.takes.camera != null) {
            // `ready` is remembered inside this branch, so it is forgotten and starts at false
            // again each time the preview branch leaves and re-enters composition.
            var ready by remember { mutableStateOf(false) }
            // The 2dp inset and the 14dp corners fit the preview just inside the tile's 2dp border
            // and 16dp corners (16 − 2 = 14).
            Box(
                Modifier
                    .fillMaxSize()
                    .padding(2.dp)
                    .clip(RoundedCornerShape(14.dp))
                    .background(Color.Black)
            ) {
                model.takes.LivePreview(PreviewCorners.Rounded, { ready = it }, Modifier.fillMaxSize())
                // The spinner covers the preview until LivePreview sets `ready` to true through
                // its callback.
                if (!ready) {
                    CircularProgressIndicator(
                        Modifier.align(Alignment.Center).size(26.dp),
                        color = Color.White.copy(alpha = 0.85f),
                        strokeWidth = 2.5.dp,
                    )
                }
                // `RoundedCornerShape(50)` means 50 percent of the height, so the badge has fully
                // round ends.
                Row(
                    Modifier
                        .align(Alignment.BottomStart)
                        .padding(8.dp)
                        .clip(RoundedCornerShape(50))
                        .background(Color.Black.copy(alpha = 0.55f))
                        .padding(horizontal = 9.dp, vertical = 4.dp),
                    horizontalArrangement = Arrangement.spacedBy(5.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Icon(
                        Icons.Outlined.Videocam,
                        contentDescription = null,
                        modifier = Modifier.size(14.dp),
                        tint = Color.White,
                    )
                    Text("Video", color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
                }
            }
        } else {
            Column(
                Modifier.padding(horizontal = 10.dp),
                verticalArrangement = Arrangement.spacedBy(4.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // This branch is reached with Video selected only when `camera` is null, so the
                // spinner stands in for the camera icon while no preview can be shown.
                if (isVideo && selected) {
                    CircularProgressIndicator(
                        Modifier.size(28.dp).padding(2.dp),
                        color = colors.accent,
                        strokeWidth = 2.5.dp,
                    )
                } else {
                    ModeIcon(
                        if (isVideo) Icons.Outlined.Videocam else Icons.Outlined.Mic,
                        if (selected) colors.accent else colors.text,
                    )
                }
                Text(label, color = colors.text, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                // The description is capped at two ellipsized lines because the tile height may be
                // clamped down to 124dp.
                Text(
                    text = if (isVideo) "The camera films you as you sing" else "Your voice over the song",
                    color = colors.textMuted,
                    fontSize = 12.sp,
                    textAlign = TextAlign.Center,
                    lineHeight = 15.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2,
                )
            }
        }
    }
}

/**
 * The icon is decorative (null description) because the label text follows it. It is 28dp, the
 * same size as the spinner at 233, so swapping the two does not shift the layout.
 */
@Composable
private fun ModeIcon(icon: ImageVector, tint: Color) {
    Icon(icon, contentDescription = null, modifier = Modifier.size(28.dp), tint = tint)
}

/**
 * Shows a pill-shaped level meter and the nearest sung note. Because `midi` comes from
 * derivedStateOf, its readers are invalidated only when the rounded note number changes, not on
 * every change to the raw pitch.
 */
@Composable
private fun MicrophoneLevel(
    model: SingViewModel,
    colors: Palette,
    canRecord: Boolean
) {
    // Live input level, with the note currently sung.
    val midi by remember(model) { derivedStateOf { model.livePitch.value.midi?.roundToInt() } }
    Row(
        Modifier.fillMaxWidth().testTag("record-level"),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            Icons.Outlined.Mic,
            contentDescription = "Microphone",
            modifier = Modifier.size(18.dp),
            tint = if (canRecord) colors.text else colors.textMuted,
        )
        // The palette colours are read here, during composition, so that the draw lambda can use
        // them.
        val track = colors.track
        val meterFill = colors.meterFill
        Box(
            Modifier
                .weight(1f)
                .height(6.dp)
                .drawBehind {
                    // A corner radius of half the height makes a pill, for example 3dp corners on
                    // the 6dp bar.
                    val corner = CornerRadius(size.height / 2, size.height / 2)
                    drawRoundRect(track, cornerRadius = corner)
                    // The level is clamped to 0..1 and forced to 0 while recording is not
                    // possible. For example, a level of 1.4 fills the full width, and 0.25 on a
                    // 200px bar fills 50px.
                    val level = if (canRecord) model.micLevel.coerceIn(0f, 1f) else 0f
                    // At zero, only the empty track is drawn.
                    if (level > 0f) {
                        drawRoundRect(
                            meterFill,
                            size = Size(size.width * level, size.height),
                            cornerRadius = corner,
                        )
                    }
                }
        )
        // The label is chosen in order: "Starting…" when the microphone is not live, then the note
        // name, then "Sing a note". The fixed 74dp, right-aligned width keeps the meter the same
        // length whichever label shows.
        Text(
            text = if (!canRecord) "Starting…" else midi?.let { noteName(it) } ?: "Sing a note",
            modifier = Modifier.width(74.dp),
            color = if (canRecord && midi != null) colors.text else colors.textMuted,
            fontSize = 12.sp,
            fontWeight = FontWeight.Medium,
            textAlign = TextAlign.End,
            maxLines = 1,
        )
    }
}

/**
 * A two-way segmented control that chooses whether the take starts at the beginning or at the
 * current playhead. It writes directly to `model.takes` instead of going through a callback.
 */
@Composable
private fun StartFrom(model: SingViewModel, colors: Palette) {
    val shape = RoundedCornerShape(50)
    // The playhead is shown as m:ss. For example, 125.9 seconds gives "2:05".
    val thereLabel = formatDuration(model.playheadSeconds)
    Row(
        Modifier
            .fillMaxWidth()
            .panel(colors, shape)
            .padding(3.dp),
        horizontalArrangement = Arrangement.spacedBy(3.dp),
    ) {
        // Option is a local composable so that it can use the enclosing RowScope's `weight` and
        // the shared pill shape.
        @Composable
        fun Option(text: String, fromStart: Boolean, tag: String) {
            // The option that is already selected cannot be clicked, so `updateFromStart` is
            // called only when the choice actually changes.
            val selected = model.takes.fromStart == fromStart
            Box(
                Modifier
                    .weight(1f)
                    .height(36.dp)
                    .clip(shape)
                    .then(if (selected) Modifier.raisedPanel(colors, shape) else Modifier)
                    .pressFeedback(!selected)
                    .clickable(enabled = !selected) { model.takes.updateFromStart(fromStart) }
                    .semantics {
                        role = Role.RadioButton
                        this.selected = selected
                    }
                    .testTag(tag),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    text = text,
                    color = if (selected) colors.text else colors.textMuted,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Medium,
                    maxLines = 1,
                )
            }
        }
        // `fromStart` true means the first option and false means the playhead option.
        Option("From the start", true, "record-from-start")
        Option("From $thereLabel", false, "record-from-here")
    }
}

/**
 * Formats seconds as minutes:seconds. Negative input is clamped to 0, fractions are dropped, and
 * minutes are not wrapped into hours. For example, -3 gives "0:00" and 3725 gives "62:05".
 */
fun formatDuration(seconds: Double): String {
    val total = seconds.coerceAtLeast(0.0).toInt()
    return "${total / 60}:${(total % 60).toString().padStart(2, '0')}"
}
