package com.taltevex.app.ui.edit

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.taltevex.app.data.HistoryEntry
import com.taltevex.app.ui.LocalTaltevexColors
import com.taltevex.app.ui.Slot
import com.taltevex.app.ui.ThemeColors
import com.taltevex.app.ui.invokeComposable
import com.taltevex.app.ui.unsafeCast
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter

/** The project's history: the saved entries and this session's, newest first. */
@Composable
internal fun HistoryDialog(model: EditorViewModel, onClose: () -> Unit) {
    val colors = LocalTaltevexColors.current
    val session = model.sessionHistory()
    val saved = model.savedHistory.asReversed()
    AlertDialog(
        onDismissRequest = onClose,
        confirmButton = { TextButton(onClose) { Slot(HistoryDialogSingletons.closeButtonContent) } },
        title = { Slot(HistoryDialogSingletons.historyTitleContent) },
        text = {
            LazyColumn(Modifier.heightIn(max = 420.dp).testTag("history-list")) {
                items(session.size, itemContent = unsafeCast(HistoryEntryRowFalse(session, colors)))
                items(saved.size, itemContent = unsafeCast(HistoryEntryRowTrue(saved, colors)))
            }
        },
    )
}

/** One history row; an entry of this session that is not [saved] yet says so. */
internal fun renderEntry(entry: HistoryEntry, colors: ThemeColors, saved: Boolean, composer: Composer, changed: Int) =
    invokeComposable({ HistoryRow(entry, colors, saved) }, composer, 0)

@Composable
private fun HistoryRow(entry: HistoryEntry, colors: ThemeColors, saved: Boolean) {
    Column(Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
        Text(entry.text, color = colors.text)
        val time = if (saved) HISTORY_TIME.format(Instant.ofEpochMilli(entry.at)) else "Not saved yet"
        Text(listOfNotNull(time, entry.model).joinToString(" · "), color = colors.textDim)
    }
}

/** The compose stability bits the decompiled rows pass for a history entry. */
internal val HistoryEntry.Companion.stable: Int get() = 0

private val HISTORY_TIME: DateTimeFormatter = DateTimeFormatter.ofPattern("d MMM yyyy, HH:mm").withZone(ZoneId.systemDefault())
