/*
 * Reads the stored recording of one voice track, found by the view model's project id and the
 * track's id, and decodes it into a clip; the scope goes unused.
 */
package com.taltevex.app.ui.edit

import com.taltevex.app.audio.VoiceClip2
import com.taltevex.app.audio.decodeRecording
import com.taltevex.app.data.LocalProjects
import com.taltevex.app.model.VoiceTrack
import kotlinx.coroutines.CoroutineScope

/** Loads the stored recording of [track] and decodes it. */
internal class VoiceDecoder(
    private val model: EditorViewModel,
    private val track: VoiceTrack,
) : suspend (CoroutineScope) -> VoiceClip2 {

    override suspend fun invoke(scope: CoroutineScope): VoiceClip2 {
        val projects: LocalProjects = model.projects
        return projects.vocalWav(model.projectId, track.id).decodeRecording()
    }
}
