/*
 * Builds a modal dialog that exports a playback session's tracks: the user ticks tracks, picks
 * separate files or one mix, can preview, and picks a format, then the confirm button passes the
 * chosen ids, mode and format to runExport. Selection, mode, format and the previewed track live
 * in remembered state inside DownloadDialog. The derived lists checked, stems and previewStems are
 * recomputed from that state on every recomposition. The preview player is released before onClose
 * on each way out, including a confirmed download.
 */
package com.taltevex.app.ui.edit

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.taltevex.app.audio.AudioFormat
import com.taltevex.app.ui.AppAlertDialog
import com.taltevex.app.ui.LocalTaltevexColors
import com.taltevex.app.ui.PlaybackSession
import com.taltevex.app.ui.PreviewPlayerControls
import com.taltevex.app.ui.ProFeature
import com.taltevex.app.ui.ProUpsellCard
import com.taltevex.app.ui.ThemeColors
import com.taltevex.app.ui.controls.AppButton
import com.taltevex.app.ui.controls.AppCheckbox
import com.taltevex.app.ui.controls.AppDropdownMenu
import com.taltevex.app.ui.controls.AppDropdownMenuItem
import com.taltevex.app.ui.controls.AppOutlinedButton
import com.taltevex.app.ui.controls.AppRadioButton
import com.taltevex.app.ui.controls.AppTextButton
import com.taltevex.app.ui.handCursor
import com.taltevex.app.ui.pressable
import com.taltevex.app.ui.rememberPreviewPlayer
import com.taltevex.app.ui.createAudioExportPlayer
import com.taltevex.app.ui.entries
import com.taltevex.app.ui.isMix
import com.taltevex.app.ui.runExport
import com.taltevex.app.ui.summary

// The download dialog: track selection, export mode, preview and format.
@Composable
fun DownloadDialog(vm: PlaybackSession, onClose: () -> Unit) {
    val theme = LocalTaltevexColors.current
    val entries = vm.entries
    // Starts with every entry selected, keyed by each entry's first element; ticking a track adds
    // or removes that id from the set.
    var selected        by remember { mutableStateOf(entries.map { it.first }.toSet()) }
    val (mixMode, setMixMode) = remember { mutableStateOf(false) }
    var format          by remember { mutableStateOf(AudioFormat.Wav) }
    val player          = vm.isMix()
    // Keeps the order of vm.entries, not the order of ticking: with entries a, b and c and only c
    // then a ticked, stems is [a, c].
    val checked         = entries.filter { selected.contains(it.first) }
    val stems           = checked.map { it.first }
    var previewStem     by remember { mutableStateOf<String?>(null) }
    // Falls back to the first checked entry when the chosen preview track was unticked or never
    // chosen; null only when nothing is checked.
    val previewEntry    = checked.firstOrNull { it.first == previewStem } ?: checked.firstOrNull()
    // Nothing is previewed without Pro; in mix mode all chosen tracks play together.
    val previewStems    = when {
        !player      -> emptyList()
        mixMode      -> stems
        else         -> listOfNotNull(previewEntry?.first)
    }
    // The session, the mode and the previewed ids together form the key, so a change to any one of
    // them gives a different key.
    val preview = rememberPreviewPlayer(Triple(vm, mixMode, previewStems), vm::createAudioExportPlayer)
    // Shared by dismiss, Cancel and Download so the preview player is always released before the
    // dialog's owner is told to close.
    val close = {
        preview.release()
        onClose()
    }

    AppAlertDialog(
        onDismissRequest = close,
        confirmButton = {
            val canDownload = stems.isNotEmpty()
            AppButton(
                {
                    // close runs first, so the preview is released before the export starts;
                    // stems, mixMode and format are the values from this composition.
                    close()
                    vm.runExport(stems, mixMode, format)
                },
                Modifier.handCursor(canDownload),
                canDownload,
            ) {
                Icon(Icons.Default.Download, null, Modifier.size(18.dp))
                Spacer(Modifier.width(6.dp))
                // Only the label depends on the player flag; the button is enabled whenever at
                // least one track is checked, whatever that flag is.
                Text(if (player) "Download" else "Download with Pro")
            }
        },
        dismissButton = {
            AppTextButton(close, Modifier.handCursor()) {
                Text("Cancel")
            }
        },
        title = { Text("Download") },
        text = {
            Column(Modifier.widthIn(min = 380.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                if (!player) {
                    ProUpsellCard(theme, ProFeature.Downloads)
                }
                vm.summary?.let {
                    Text(it, color = theme.textSecondary, fontSize = 13.sp)
                }

                Heading("Tracks", theme)
                // The row press flips the id's current membership, while the checkbox sets
                // membership from its new value; both change the same set.
                for ((id, name) in entries) {
                    Row(
                        Modifier.pressable(onClick = {
                            selected = if (selected.contains(id)) selected - id else selected + id
                        }),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        AppCheckbox(
                            selected.contains(id),
                            { on -> selected = if (on) selected + id else selected - id },
                            Modifier.handCursor(),
                        )
                        Text(name, color = theme.textPrimary, fontSize = 14.sp)
                    }
                }

                Heading("As", theme)
                // The two options are mutually exclusive because both read and write the single
                // mixMode flag.
                Option("Each track as its own file", "Into a folder you choose", !mixMode, theme) { setMixMode(false) }
                Option("One mix of the chosen tracks", "At the volumes set in the mixer", mixMode, theme) { setMixMode(true) }

                // previewStems is empty when the player flag is false or no track is checked,
                // which hides the whole preview section.
                if (previewStems.isNotEmpty()) {
                    Heading("Preview", theme)
                    // The picker is needed only in per-track mode with more than one checked
                    // track; in mix mode every checked track is already in previewStems.
                    if (!mixMode && checked.size > 1 && previewEntry != null) {
                        PreviewTrackPicker(checked, previewEntry) { previewStem = it }
                    }
                    PreviewPlayerControls(
                        preview,
                        remember(vm, previewStems, mixMode) { AudioExportLambda(vm, previewStems, mixMode) },
                    )
                }

                Heading("Format", theme)
                // One radio row per AudioFormat value, in declaration order; Wav is the first
                // choice shown as selected.
                for (option in AudioFormat.entries) {
                    Option(option.label, null, format == option, theme) { format = option }
                }
            }
        },
    )
}

@Composable
private fun PreviewTrackPicker(
    tracks: List<Pair<String, String>>,
    current: Pair<String, String>,
    choose: (String) -> Unit,
) {
    var open by remember { mutableStateOf(false) }
    Box {
        // Shows the current track's display name, cut to one line with an ellipsis so a long name
        // does not push out the arrow icon.
        AppOutlinedButton({ open = true }, Modifier.fillMaxWidth()) {
            Text(current.second, Modifier.weight(1f), overflow = TextOverflow.Ellipsis, maxLines = 1)
            Icon(Icons.Default.ExpandMore, "Choose a track to preview", Modifier.size(18.dp))
        }
        AppDropdownMenu(open, { open = false }) {
            for ((id, name) in tracks) {
                AppDropdownMenuItem(
                    { Text(name) },
                    {
                        // Closes the menu before reporting the id, so the dropdown does not stay
                        // open after a choice.
                        open = false
                        choose(id)
                    },
                )
            }
        }
    }
}

/**
 * Section title with top padding to separate it from the group above.
 */
@Composable
private fun Heading(text: String, p: ThemeColors) {
    Text(
        text,
        modifier = Modifier.padding(top = 8.dp),
        color = p.textPrimary,
        fontSize = 14.sp,
        fontWeight = FontWeight.SemiBold,
    )
}

/**
 * Radio row used for both export mode and format; pressing the row or the radio calls the same
 * onClick, and the second line is left out when detail is null.
 */
@Composable
private fun Option(title: String, detail: String?, selected: Boolean, p: ThemeColors, onClick: () -> Unit) {
    Row(Modifier.pressable(onClick = onClick), verticalAlignment = Alignment.CenterVertically) {
        AppRadioButton(selected, onClick, Modifier.handCursor())
        Column {
            Text(title, color = p.textPrimary, fontSize = 14.sp)
            detail?.let {
                Text(it, color = p.textSecondary, fontSize = 12.sp)
            }
        }
    }
}
