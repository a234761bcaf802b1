package com.taltevex.app.ui.edit

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.taltevex.app.data.HistoryEntry
import com.taltevex.app.ui.LocalTaltevexColors
import com.taltevex.app.ui.Slot
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter

/** The project's history: the saved entries and this session's, newest first. */
@Composable
internal fun HistoryDialog(model: EditorViewModel, onClose: () -> Unit) {
    val entries = model.historyEntries()
    AlertDialog(
        onDismissRequest = onClose,
        confirmButton = { TextButton(onClose) { Slot(HistoryDialogSingletons.closeButtonContent) } },
        title = { Slot(HistoryDialogSingletons.historyTitleContent) },
        text = {
            LazyColumn(Modifier.heightIn(max = 420.dp).testTag("history-list")) {
                items(entries) { HistoryRow(it) }
            }
        },
    )
}

@Composable
private fun HistoryRow(entry: HistoryEntry) {
    val colors = LocalTaltevexColors.current
    Column(Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
        Text(entry.text, color = colors.text)
        val detail = listOfNotNull(HISTORY_TIME.format(Instant.ofEpochMilli(entry.at)), entry.model).joinToString(" · ")
        Text(detail, color = colors.textDim)
    }
}

private val HISTORY_TIME: DateTimeFormatter = DateTimeFormatter.ofPattern("d MMM yyyy, HH:mm").withZone(ZoneId.systemDefault())
