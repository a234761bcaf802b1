package com.taltevex.app.ui.edit

import com.taltevex.app.audio.PcmAudio
import com.taltevex.app.audio.mixTracks
import com.taltevex.app.ui.AudioPartResolver
import com.taltevex.app.ui.resolve

/**
 * Looks up the parts for [names]; mixes them when [mixed] is set, otherwise
 * loads the one and only part as it is.
 */
internal class AudioExportLambda(
    private val exporter: AudioPartResolver,
    private val names: List<String>,
    private val mixed: Boolean,
) : suspend () -> PcmAudio {
    override suspend fun invoke(): PcmAudio {
        val parts = exporter.resolve(names)
        // When not mixed, single() throws if the resolver gives no parts or more than one, so
        // exactly one name must resolve.
        return if (mixed) mixTracks(parts) else parts.single().load()
    }
}
