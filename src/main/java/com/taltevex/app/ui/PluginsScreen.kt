package com.taltevex.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.taltevex.app.AppContainer
import com.taltevex.app.data.DownloadState
import com.taltevex.app.data.DownloadableModel
import com.taltevex.app.data.ModelTask
import kotlinx.coroutines.launch

/** The sections of the plugins screen: one for each task a model serves. */
typealias PluginSection = ModelTask

/** Opens the plugins screen from anywhere (the editor's model pickers, the account menu). */
object PluginsScreen {
    var section by mutableStateOf<PluginSection?>(null)
        private set

    fun open(section: PluginSection) {
        this.section = section
    }

    fun close() {
        section = null
    }
}

/** Shows the plugins screen while one is open. */
@Composable
fun PluginsScreenHost(app: AppContainer) {
    PluginsScreen.section?.let { PluginsScreen(app, it, PluginsScreen::close) }
}

/** The models of each task with their download state: download, stop, continue, reinstall, remove. */
@Composable
fun PluginsScreen(app: AppContainer, section: PluginSection, onClose: () -> Unit) {
    val repository = app.pluginRepository
    val models by repository.models.collectAsState()
    val states by repository.downloadStates.collectAsState()
    val scope = rememberCoroutineScope()
    var removing by remember { mutableStateOf<DownloadableModel?>(null) }
    LaunchedEffect(Unit) { repository.refreshPlugins() }
    AlertDialog(
        onDismissRequest = onClose,
        confirmButton = { TextButton(onClose) { Text("Close") } },
        title = { Text("Plugins") },
        text = {
            Column(Modifier.heightIn(max = 520.dp).verticalScroll(rememberScrollState()).testTag("plugins"),
                verticalArrangement = Arrangement.spacedBy(12.dp)) {
                (listOf(section) + ModelTask.entries.filter { it != section }).forEach { task ->
                    val list = models.filter { it.kind == task }
                    if (list.isNotEmpty()) Text(task.name, color = LocalTaltevexColors.current.accent)
                    list.forEach { model ->
                        PluginRow(model, states[model.id] ?: repository.getDownloadState(model),
                            onDownload = { scope.launch(block = SaveItemAction(app, model)) },
                            onStop = { scope.launch(block = DeleteItemAction(app, model)) },
                            onRemove = { removing = model },
                            onReinstall = { scope.launch { SaveItemWithLock(app, model)(this); SaveItemAction(app, model)(this) } })
                    }
                }
            }
        },
    )
    removing?.let { model ->
        AlertDialog(
            onDismissRequest = { removing = null },
            confirmButton = { Button({ removing = null; scope.launch(block = SaveItemWithLock(app, model)) }, content = PluginsScreenSingletons.removeLabel) },
            dismissButton = { TextButton({ removing = null }, content = PluginsScreenSingletons.keepLabel) },
            title = { Text("Remove ${model.title}?") },
        )
    }
}

@Composable
private fun PluginRow(model: DownloadableModel, state: DownloadState, onDownload: () -> Unit, onStop: () -> Unit, onRemove: () -> Unit, onReinstall: () -> Unit) {
    val colors = LocalTaltevexColors.current
    Column(Modifier.fillMaxWidth().testTag("plugin-${model.id}"), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Text(model.title, color = colors.text)
        Text("${model.detail} · ${model.bytes.toMegabytesLabel()} · ${model.licence}", color = colors.textDim)
        when (state) {
            is DownloadState.Downloading -> LinearProgressIndicator({ state.progress }, Modifier.fillMaxWidth())
            is DownloadState.Failed -> Text(state.reason, color = colors.error)
            else -> {}
        }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
            when (state) {
                DownloadState.Missing -> Button(onDownload) { Text("Download") }
                is DownloadState.Paused -> Button(onDownload) { Text("Continue") }
                is DownloadState.Failed -> Button(onDownload) { Text("Retry") }
                is DownloadState.Downloading -> OutlinedButton(onStop, content = PluginsScreenSingletons.stopButtonContent)
                DownloadState.Ready -> {
                    Text("Installed", color = colors.success)
                    OutlinedButton(onReinstall, content = PluginsScreenSingletons.reinstallButtonContent)
                    OutlinedButton(onRemove) { Text("Remove") }
                }
            }
        }
    }
}
