package com.taltevex.app.ui.edit

import kotlinx.coroutines.Job
import kotlinx.serialization.c.B

internal class SaveAfterJoin(
    private val job: Job?,
    private val model: EditorViewModel,
    private val settings: B,
) {
    suspend fun compute() {
        // Waits for the job first; a null job saves at once.
        job?.join()
        model.engineSession.songRepository().updateSongSettings(model.currentSongId(), settings)
    }
}
