/*
 * Waits for the given job to finish, or not at all when it is null, then saves the settings under
 * the song id that is current once the wait ends.
 */
package com.taltevex.app.ui.edit

import kotlinx.coroutines.Job
import kotlinx.serialization.json.JsonObject

internal class SaveAfterJoin(
    private val job: Job?,
    private val model: EditorViewModel,
    private val settings: JsonObject,
) {
    suspend fun compute() {
        job?.join()
        model.container.songRepository.updateSongSettings(model.currentSongId(), settings)
    }
}
