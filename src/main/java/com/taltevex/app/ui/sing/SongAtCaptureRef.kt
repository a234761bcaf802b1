/*
 * Exposes the engine's songAtCapture lookup as a plain function from a nanosecond timestamp to a
 * nullable Double.
 */
package com.taltevex.app.ui.sing

import com.taltevex.app.audio.NativeEngine

/** Bound reference to [NativeEngine.songAtCapture]. */
internal class SongAtCaptureRef(private val engine: NativeEngine) : (Long) -> Double? {
    override fun invoke(nanos: Long): Double? = engine.songAtCapture(nanos)
}
