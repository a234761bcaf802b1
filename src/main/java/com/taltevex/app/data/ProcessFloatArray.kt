/*
 * Wraps the tempo estimate as a suspendable function of a coroutine scope, which it does not use.
 */
package com.taltevex.app.data

import com.taltevex.app.music.TempoEstimate
import com.taltevex.app.music.detectTempo
import kotlinx.coroutines.CoroutineScope

/**
 * Estimates the tempo of the given samples.
 */
internal class ProcessFloatArray(
    private val samples: FloatArray,
) : suspend (CoroutineScope) -> TempoEstimate? {

    /**
     * A null estimate from detectTempo is returned unchanged.
     */
    override suspend fun invoke(scope: CoroutineScope): TempoEstimate? = detectTempo(samples)
}
