/*
 * Shows the controller's current separation job as a small round status button with a details menu
 * beneath it. Each recomposition reads the job from the controller's observed state. The button
 * and the menu share one expanded flag and the same derived percent and separating values. The
 * progress ring, the percent text and the bar appear only in the Separating phase, while the
 * cancel action depends on the phase's own cancellable flag.
 */
package com.taltevex.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.taltevex.app.ImportStage
import com.taltevex.app.SeparationController
import com.taltevex.app.ui.controls.Button
import com.taltevex.app.ui.controls.DropdownMenu
import kotlin.math.roundToInt
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.GraphicEq
import androidx.compose.ui.text.font.FontWeight

@Composable
fun SongSeparationIndicator(work: SeparationController) {
    // When no job is present, the composable returns early and draws nothing: no button and no
    // menu.
    val separation = work.state.collectAsState().value ?: return
    val colors = LocalTaltevexColors.current
    // Kept with remember, so the menu stays open across recompositions caused by progress updates;
    // it is set true by the button click and cleared by the menu's dismiss request.
    var expanded by remember { mutableStateOf(false) }
    // Scales the progress value by 100 and rounds it to a whole number, e.g. 0.456 becomes 45.6,
    // which rounds to 46 and gives "46%".
    val percent = "${(separation.progress * 100).roundToInt()}%"
    val separating = separation.phase == ImportStage.Separating
    Box {
        // The hint appends the percent only while separating, e.g. "label · 46%"; in any other
        // phase it shows the bare label.
        Hinted(if (separating) "${separation.phase.label} · $percent" else separation.phase.label) {
            // Round status button; clicking it opens the details menu.
            Box(
                Modifier.size(36.dp).clip(CircleShape).handCursor().plainClickable { expanded = true },
                contentAlignment = Alignment.Center,
            ) {
                // The 29dp ring fits inside the 36dp button and reads the progress through a
                // lambda.
                if (separating) {
                    CircularProgressIndicator(
                        progress = { separation.progress },
                        modifier = Modifier.size(29.dp),
                        color = colors.accent,
                        strokeWidth = 2.dp,
                        trackColor = colors.track,
                    )
                }
                // Declared after the ring, so the centered Box draws the icon on top of the ring
                // in every phase.
                Icon(
                    Icons.Filled.GraphicEq,
                    "Audio processing",
                    Modifier.size(17.dp),
                    tint = colors.accent,
                )
            }
        }
        // Opening and closing depend only on the shared expanded flag, so the menu shows the same
        // live job data as the button.
        DropdownMenu(expanded, onDismissRequest = { expanded = false }) {
            Column(
                Modifier.width(290.dp).padding(horizontal = 16.dp, vertical = 10.dp),
                verticalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                // Long file names are cut to two lines and end with an ellipsis.
                Text(
                    separation.fileName,
                    color = colors.textPrimary,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Medium,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2,
                )
                // The label takes the remaining width through its weight, which pushes the percent
                // to the row's end.
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        separation.phase.label,
                        Modifier.weight(1f),
                        color = colors.accent,
                        fontSize = 13.sp,
                    )
                    if (separating) Text(percent, color = colors.accent, fontSize = 13.sp)
                }
                if (separating) {
                    LinearProgressIndicator(
                        progress = { separation.progress },
                        modifier = Modifier.fillMaxWidth().height(3.dp),
                        color = colors.accent,
                        trackColor = colors.track,
                        gapSize = 0.dp,
                        drawStopIndicator = {},
                    )
                }
                // This check is separate from the separating check, so Cancel can appear in phases
                // that show no progress; the controller's cancelSeparation is passed as the
                // button's action.
                if (separation.phase.isCancellable) {
                    Button(work::cancelSeparation, Modifier.align(Alignment.End)) { Text("Cancel") }
                }
            }
        }
    }
}
