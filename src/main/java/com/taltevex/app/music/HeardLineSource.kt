package com.taltevex.app.music

import okio.Path

// Detects the heard lines of a recording, reporting progress as it goes.
interface HeardLineSource {
    /**
     * Progress reports a fraction while the lines are detected in the given audio.
     */
    suspend fun detectLines(
        unit: Path,
        audio: FloatArray,
        lyrics: String,
        progress: (Float) -> Unit,
    ): List<HeardLine>
}
