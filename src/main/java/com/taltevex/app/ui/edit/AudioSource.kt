package com.taltevex.app.ui.edit

/** A track or a voice by id, or the backing. */
sealed interface AudioSource {
    /**
     * Equality goes by id, so two values with the same id count as one source.
     */
    data class Track(val id: String) : AudioSource
    data class Voice(val id: String) : AudioSource
    data object Backing : AudioSource
    companion object
}

/** The names DetectDialog gives the sources. */
fun AudioSource.Companion.SongTrackRef(id: String): AudioSource = AudioSource.Track(id)
fun AudioSource.Companion.VoiceRef(id: String): AudioSource = AudioSource.Voice(id)
