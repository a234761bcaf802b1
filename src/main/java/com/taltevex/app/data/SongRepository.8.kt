package com.taltevex.app.data

import com.taltevex.app.model.VoiceTrack
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// The rest of this piece stands in SongRepository.kt. This part stays out of the build: nothing in
// the tree holds MelDecoder, Defaults.SONG_TEMPO or VoiceTrack.isStored.
suspend fun SongRepository.encodeVoice(
        projectId: String,
        track: VoiceTrack,
    ): ByteArray = withContext(Dispatchers.IO) {
        val bytes = LoadTrackAudio(track, projectId, this@encodeVoice)(this)
        // Stored tracks are decoded directly. Other audio is encoded with the default song tempo.
        if (track.isStored) {
            MelDecoder.decodeToMelFloat32(bytes)
        } else {
            MelDecoder.encodeVoiceBestEffort(
                bytes,
                Defaults.SONG_TEMPO,
            )
        }
    }
