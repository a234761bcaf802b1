/*
 * Runs tempo detection over the given samples as a suspend action, returning detectTempo's
 * estimate, which may be null.
 */
package com.taltevex.app.ui.edit

import com.taltevex.app.music.TempoEstimate
import com.taltevex.app.music.detectTempo
import kotlinx.coroutines.CoroutineScope

class SpectrumLoader(private val samples: FloatArray) : suspend (CoroutineScope) -> TempoEstimate? {
    override suspend fun invoke(scope: CoroutineScope): TempoEstimate? {
        return detectTempo(samples)
    }
}
