package com.taltevex.app.ui.edit

import com.taltevex.app.data.DownloadState
import com.taltevex.app.data.DownloadableModel
import com.taltevex.app.data.PluginRepository
import kotlinx.coroutines.flow.StateFlow

/** The lane range under the names the detect dialog reads. */
val LaneRange.source: AudioSource get() = toSource()
val LaneRange.laneId: String get() = key
val LaneRange.start: Double get() = t0
val LaneRange.end: Double get() = t1

/** The plugin repository under the names the detect dialog reads. */
val PluginRepository.states: StateFlow<Map<String, DownloadState>> get() = downloadStates
val PluginRepository.installed: StateFlow<List<DownloadableModel>> get() = models

fun PluginRepository.isReady(model: DownloadableModel): Boolean = isDownloaded(model) && dependenciesReady(model)
