package com.taltevex.app.ui

import kotlinx.coroutines.flow.MutableSharedFlow

/** Events the screens hand each other: the ids of songs whose server state changed. */
class EventHub {
    private val updates = MutableSharedFlow<String>(extraBufferCapacity = 16)
    fun songUpdates() = updates
}
