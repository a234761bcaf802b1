package com.taltevex.app.ui.edit

/** A time range from [t0] to [t1] on the lane named by [key]. */
data class LaneRange(val key: String, val t0: Double, val t1: Double) {
    /** The [AudioSource] that this lane's key names. */
    fun toSource(): AudioSource = when {
        // Checked before the voice prefix, so the exact key "backing" never becomes a track.
        key == BACKING_KEY -> AudioSource.Backing
        // "voice:lead" gives VoiceSource("lead"); any other key becomes a TrackSource with the
        // whole key.
        key.startsWith(VOICE_PREFIX) -> AudioSource.Voice(key.removePrefix(VOICE_PREFIX))
        else -> AudioSource.Track(key)
    }

    companion object {
        /** The lane key of the backing audio. */
        const val BACKING_KEY = "backing"

        /** Prefix of the lane keys that name a voice. */
        private const val VOICE_PREFIX = "voice:"
    }
}
