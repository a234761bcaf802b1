package com.taltevex.app.ui.share

import com.taltevex.app.audio.NativeEngine
import kotlinx.coroutines.sync.Mutex
import okio.Path

/**
 * The engine used for PCM rendering during export, plus the mutex its users hold around each
 * render.
 */
internal object EngineCache {

    private var engine: NativeEngine? = null
    private var cacheKey: Pair<Int, Path?>? = null

    /** Held around every render with the cached engine. */
    val mutex: Mutex = Mutex()

    /**
     * Returns the cached engine for [sr] and [piano], replacing it when either changed.
     * Called while [mutex] is held.
     */
    fun obtainEngine(sr: Int, piano: Path?): NativeEngine {
        val key = sr to piano
        // Reuses the engine only when both sample rate and piano path equal the cached pair.
        if (engine !== null && cacheKey == key) return engine!!
        // The old engine is closed before its replacement is built, so only one engine is ever
        // held here.
        engine?.close()
        engine = null
        cacheKey = null
        return NativeEngine(sr).also {
            // A null piano skips loading but still becomes part of the key.
            if (piano != null) {
                try {
                    it.loadPiano(piano)
                } catch (e: Throwable) {
                    it.close()
                    throw e
                }
            }
            engine = it
            cacheKey = key
        }
    }
}
