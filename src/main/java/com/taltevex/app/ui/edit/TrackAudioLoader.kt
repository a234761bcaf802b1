/*
 * Loads the stored voice bytes for one track of the current song and decodes them into a
 * VoiceClip.
 */
package com.taltevex.app.ui.edit

import com.taltevex.app.audio.VoiceClip
import com.taltevex.app.audio.decodeRecording
import com.taltevex.app.model.VoiceTrack

internal class TrackAudioLoader(private val model: EditorViewModel, private val track: VoiceTrack) {
    suspend fun compute(): VoiceClip {
        val bytes = model.localProjects.loadVoiceBytes(model.currentSongId(), track.id)
        return decodeRecording(bytes)
    }
}
