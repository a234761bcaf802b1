package com.taltevex.app.ui

import kotlinx.coroutines.CoroutineScope

/** Stores [volume] for [songKey], but only if the song already has an entry. */
internal class VolumeUpdateLambda(
    private val worker: PipelineWorker,
    private val songKey: String,
    private val volume: Float
) : suspend (CoroutineScope) -> Unit {

    /**
     * A song without an entry is ignored, not added. The map is replaced rather than mutated, so
     * readers holding the old map never see it change.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        if (worker.volumes.containsKey(songKey)) {
            worker.volumes = worker.volumes + (songKey to volume)
        }
    }
}
