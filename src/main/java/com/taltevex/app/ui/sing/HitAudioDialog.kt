/*
 * Builds a Compose dialog that exports the current singing as a single audio file. It keeps three
 * pieces of local state: the chosen format, which starts at WAV, and two toggles for adding piano
 * notes and a metronome click to the mix. The singing id and both toggles together form the key of
 * the remembered preview. Every way out of the dialog stops the preview before calling onClose,
 * and confirming then passes the format and toggles to vm.exportSong. Section, MixRow and
 * FormatSwitch only draw the values handed to them and report clicks back through callbacks.
 */
package com.taltevex.app.ui.sing

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Download
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalMinimumInteractiveComponentSize
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.taltevex.app.audio.AudioFormat
import com.taltevex.app.ui.AudioPreviewControls
import com.taltevex.app.ui.BrandDialog
import com.taltevex.app.ui.LocalThemeColors
import com.taltevex.app.ui.ThemeColors
import com.taltevex.app.ui.clickCursor
import com.taltevex.app.ui.isCompactScreen
import com.taltevex.app.ui.panel
import com.taltevex.app.ui.rememberAudioExportPreview
import com.taltevex.app.ui.selectedPanel
import com.taltevex.app.ui.stop
import com.taltevex.app.ui.controls.BrandSwitch
import com.taltevex.app.ui.controls.PrimaryButton
import com.taltevex.app.ui.controls.SecondaryButton

/**
 * One shape serves both the row background and the clip, so the click ripple follows the same
 * rounded corners as the panel.
 */
private val RowShape = RoundedCornerShape(14.dp)

/**
 * Audio export of a hit: choose what goes into the mix, preview it, pick the
 * format, then export or download it.
 */
@Composable
fun HitAudioDialog(vm: SingViewModel, onClose: () -> Unit) {
    val p = LocalThemeColors.current
    // When vm.singing is null the composable returns before emitting anything, so no dialog
    // appears and onClose is not called.
    val singing = vm.singing ?: return
    val formats = vm.availableFormats

    // The toggles are destructured into a value and a setter, so each setter can be passed
    // straight to a switch as onCheckedChange. Both start off, so by default the file holds only
    // the voice and any backing.
    var format by remember { mutableStateOf(AudioFormat.Wav) }
    val (withNotes, setWithNotes) = remember { mutableStateOf(false) }
    val (withClick, setWithClick) = remember { mutableStateOf(false) }
    // This flag changes only the title and button wording; exportSong receives the same arguments
    // either way.
    val download = vm.isDownload

    // The key differs whenever the singing or either toggle differs, for example moving from (id,
    // false, false) to (id, true, false). The player factory is passed as a function reference and
    // is not called here.
    val preview = rememberAudioExportPreview(Triple(singing.id, withNotes, withClick), vm::createAudioExportPlayer)

    // Dismiss, Cancel and the confirm button all go through this lambda, so the preview is stopped
    // on every path that closes the dialog.
    val close = {
        preview.stop()
        onClose()
    }

    // On confirm, close() runs first, so the preview is already stopped and onClose has fired when
    // exportSong is called with the current format and toggles.
    BrandDialog(
        onDismissRequest = close,
        confirmButton = {
            val label = if (download) "Download" else "Export"
            PrimaryButton(
                onClick = {
                    close()
                    vm.exportSong(format, withNotes, withClick)
                },
                modifier = Modifier.clickCursor()
            ) {
                // The icon has no content description because the Text label beside it names the
                // action.
                Icon(
                    Icons.Filled.Download,
                    contentDescription = null,
                    modifier = Modifier.size(18.dp)
                )
                Spacer(Modifier.width(6.dp))
                Text(label)
            }
        },
        dismissButton = {
            SecondaryButton(onClick = close, modifier = Modifier.clickCursor()) { Text("Cancel") }
        },
        title = { Text(if (download) "Download this hit" else "Export this hit") },
        text = {
            Column(
                modifier = Modifier.widthIn(min = if (isCompactScreen()) 0.dp else 400.dp),
                verticalArrangement = Arrangement.spacedBy(18.dp)
            ) {
                // The backing and voice rows get a null onClick and a checked, disabled checkbox,
                // so they cannot be toggled; they only show what the file always contains.
                Section("In the mix", p) {
                    if (vm.hasBackingTrack) {
                        MixRow(p, "Backing", null, false, null) {
                            Checkbox(checked = true, onCheckedChange = null, enabled = false)
                        }
                    }
                    MixRow(p, singing.name, null, false, null) {
                        Checkbox(checked = true, onCheckedChange = null, enabled = false)
                    }
                    if (vm.hasNotes) {
                        // Both the row and the switch can flip this value. The row inverts the
                        // current value, while the switch passes along the new value it reports.
                        MixRow(p, "Notes (piano)", null, withNotes, { setWithNotes(!withNotes) }) {
                            BrandSwitch(checked = withNotes, onCheckedChange = setWithNotes)
                        }
                    }
                    if (vm.hasMetronome) {
                        MixRow(p, "Metronome", null, withClick, { setWithClick(!withClick) }) {
                            BrandSwitch(checked = withClick, onCheckedChange = setWithClick)
                        }
                    }
                    // Only the backing case mentions the mixer volumes, because without backing
                    // the file holds the voice alone.
                    Text(
                        text = if (vm.hasBackingTrack) {
                            "One file, as it was sung: its tempo and key, at the volumes set in the mixer."
                        } else {
                            "This song has no backing: your voice alone, as it was sung."
                        },
                        modifier = Modifier.padding(horizontal = 4.dp),
                        color = p.textDim,
                        fontSize = 12.sp
                    )
                }

                Section("Preview", p) {
                    // The lambda reads the toggles at the moment it runs, so the preview is
                    // prepared with whatever mix is set at that time.
                    AudioPreviewControls(preview) { vm.preparePreview(withNotes, withClick) }
                }

                // With one format or none, the section is hidden and format keeps its initial
                // value.
                if (formats.size > 1) {
                    Section("Format", p) {
                        FormatSwitch(formats, format, p) { format = it }
                    }
                }
            }
        }
    )
}

@Composable
private fun Section(title: String, p: ThemeColors, content: @Composable ColumnScope.() -> Unit) {
    // Puts a small, dim, semibold heading 6 dp above the section content.
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Text(
            text = title,
            modifier = Modifier.padding(horizontal = 4.dp),
            color = p.textDim,
            fontSize = 12.sp,
            fontWeight = FontWeight.SemiBold
        )
        content()
    }
}

/** A row of the mix: a control, a title and an optional detail line. The row
 * is clickable only when it is given an onClick. */
@Composable
private fun MixRow(
    p: ThemeColors,
    title: String,
    detail: String?,
    lit: Boolean,
    onClick: (() -> Unit)?,
    control: @Composable () -> Unit
) {
    // Modifier order matters here. The panel is drawn first, then clip bounds the click ripple to
    // RowShape, and padding comes last so the whole row, including its inset, responds to the
    // click.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 52.dp)
            .then(if (lit) Modifier.selectedPanel(p, RowShape) else Modifier.panel(p, RowShape))
            .clip(RowShape)
            .then(if (onClick != null) Modifier.clickCursor().clickable(onClick = onClick) else Modifier)
            .padding(horizontal = 12.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Controls sit in a fixed box, without the minimum touch size.
        Box(modifier = Modifier.size(24.dp), contentAlignment = Alignment.Center) {
            // Setting the minimum interactive size to zero lets a checkbox or switch fit the 24 dp
            // box instead of being enlarged to the default touch-target size.
            CompositionLocalProvider(LocalMinimumInteractiveComponentSize provides 0.dp) { control() }
        }

        Column(verticalArrangement = Arrangement.spacedBy(1.dp)) {
            Text(
                text = title,
                color = if (lit) p.accent else p.text,
                fontSize = 15.sp,
                fontWeight = if (lit) FontWeight.Medium else FontWeight.Normal
            )
            // A null detail leaves a single-line row, and every call in this dialog passes null.
            if (detail != null) {
                Text(
                    text = detail,
                    color = p.textDim,
                    fontSize = 12.sp
                )
            }
        }
    }
}

/**
 * Draws a pill-shaped segmented control with one equal-weight segment per format. With two
 * formats, each segment takes half the width left after the 2 dp gap and 3 dp inner padding.
 * Tapping a segment only reports the choice, and the caller stores it.
 */
@Composable
private fun FormatSwitch(
    formats: List<AudioFormat>,
    chosen: AudioFormat,
    p: ThemeColors,
    onChoose: (AudioFormat) -> Unit
) {
    val pill = RoundedCornerShape(50)
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(40.dp)
                .panel(p, pill)
                .padding(3.dp),
            horizontalArrangement = Arrangement.spacedBy(2.dp)
        ) {
            for (option in formats) {
                val current = option == chosen

                Box(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxHeight()
                        .then(if (current) Modifier.selectedPanel(p, pill) else Modifier.clip(pill))
                        .clickCursor()
                        .clickable { onChoose(option) },
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = option.label(),
                        color = if (current) p.accent else p.textDim,
                        fontSize = 14.sp,
                        fontWeight = if (current) FontWeight.SemiBold else FontWeight.Medium,
                        maxLines = 1
                    )
                }
            }
        }

        // What the chosen format trades.
        Text(
            text = chosen.description(),
            modifier = Modifier.padding(horizontal = 4.dp),
            color = p.textDim,
            fontSize = 12.sp
        )
    }
}

/**
 * The when has no else branch, so the compiler requires every AudioFormat case to be listed here
 * and in description().
 */
private fun AudioFormat.label(): String = when (this) {
    AudioFormat.Wav -> "WAV"
    AudioFormat.Mp3 -> "MP3"
}

private fun AudioFormat.description(): String = when (this) {
    AudioFormat.Wav -> "Lossless, the largest file."
    AudioFormat.Mp3 -> "320 kbps: a small file, as good to the ear."
}
