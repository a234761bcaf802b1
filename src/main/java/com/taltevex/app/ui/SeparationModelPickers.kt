package com.taltevex.app.ui

import androidx.compose.runtime.Composable
import com.taltevex.app.data.DownloadableModel
import com.taltevex.app.data.PluginRepository

// The editor's audio intake names the splitter pickers of SplitterDialogs.kt as a separation model
// state (the held id), its choice (the picked model and whether it can run) and its saver.

@Composable
fun rememberSeparationModelState(models: PluginRepository, planOn: Boolean): TextHolder =
    rememberSplitterChoice(models, planOn)

@Composable
fun rememberSeparationModelChoice(state: TextHolder, models: PluginRepository, planOn: Boolean): ItemHolder =
    pick(state, models, planOn)

@Composable
fun rememberModelSaver(): (TextHolder) -> Unit = rememberSplitterKeeper()

@Composable
fun SeparationModelPicker(
    state: TextHolder,
    models: PluginRepository,
    planOn: Boolean,
    onDownload: (DownloadableModel) -> Unit,
    onStop: (DownloadableModel) -> Unit,
) = SplitterPicker(state, models, planOn, onDownload, onStop)
