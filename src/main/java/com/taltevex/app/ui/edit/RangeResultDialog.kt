package com.taltevex.app.ui.edit

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import com.taltevex.app.music.formatTime
import com.taltevex.app.ui.Slot

/** What detection in a part found: one row per model (and the notes there now); Apply puts the chosen notes in the part. */
@Composable
fun RangeResultDialog(model: EditorViewModel, result: RangeResult) {
    var chosen by remember(result) { mutableStateOf(result.candidates.firstOrNull { !it.current } ?: result.candidates.first()) }
    AlertDialog(
        onDismissRequest = DiscardRangeRef(model),
        title = { Text("${result.label}, ${formatTime(result.range.start)}\u2013${formatTime(result.range.end)}") },
        text = {
            Column {
                result.candidates.forEach { candidate ->
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        RadioButton(candidate == chosen, { chosen = candidate })
                        Text("${candidate.by}: ${candidate.notes.size} notes")
                    }
                }
                if (result.missed.isNotEmpty()) Text("Not run: ${result.missed.joinToString()}")
            }
        },
        confirmButton = { TextButton({ model.applyRange(chosen) }) { Slot(RangeResultDialogSingletons.applyToPartContent) } },
        dismissButton = { TextButton(DiscardRangeRef(model)) { Slot(RangeResultDialogSingletons.cancelContent) } },
    )
}
