/*
 * Wraps channel decoding as a suspend function object that runs only when invoked with a scope.
 */
package com.taltevex.app.ui.edit

import com.taltevex.app.audio.decode
import kotlinx.coroutines.CoroutineScope

/** Decodes both source channels of [editor]. */
internal class ChannelWaveformLoader(
    private val editor: TrackEditor,
) : suspend (CoroutineScope) -> Pair<FloatArray, FloatArray> {
    /**
     * The scope is unused, and source and work are read at each call.
     */
    override suspend fun invoke(scope: CoroutineScope): Pair<FloatArray, FloatArray> =
        decode(editor.source, editor.work)
}
