package com.taltevex.app.ui

import com.taltevex.app.AppContainer
import kotlinx.coroutines.flow.MutableSharedFlow

/** Events the screens hand each other: the ids of songs whose server state changed. */
class EventHub {
    private val updates = MutableSharedFlow<String>(extraBufferCapacity = 16)
    fun songUpdates() = updates
}

private val eventHubs = java.util.WeakHashMap<AppContainer, EventHub>()

/** The container's event hub (one for each container). */
fun AppContainer.eventHub(): EventHub = synchronized(eventHubs) { eventHubs.getOrPut(this) { EventHub() } }

/** The operating system's share sheet for exported files; the desktop has none, so nothing is handed over. */
object FileSharing {
    fun shareFiles(files: List<okio.Path>, name: String): Boolean = false
}

val AppContainer.hubReportApi: FileSharing get() = FileSharing
