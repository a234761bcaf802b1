package com.taltevex.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.selection.selectable
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.taltevex.app.AppContainer
import org.koin.compose.koinInject

/** Chooses how a project is exported: as a project file or as an UltraStar song folder. */
@Composable
fun ExportDialog(projectId: String, title: String, onClose: () -> Unit, app: AppContainer = koinInject()) {
    val colors = LocalTaltevexColors.current
    var format by remember { mutableStateOf(ExportFormat.Project) }
    AlertDialog(
        onDismissRequest = onClose,
        confirmButton = {
            Button({ onClose(); exportProject(app, projectId, title, format) }) { Slot(ExportDialogComposables.exportLambda) }
        },
        dismissButton = { TextButton(onClose) { Slot(ExportDialogComposables.cancelLambda) } },
        title = { Text(title) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                ExportFormat.entries.forEach { option ->
                    Row(Modifier.selectable(format == option) { format = option }, verticalAlignment = Alignment.CenterVertically) {
                        RadioButton(format == option, null)
                        Column {
                            Text(option.title, color = colors.text)
                            Text(option.detail, color = colors.textDim)
                        }
                    }
                }
            }
        },
    )
}
