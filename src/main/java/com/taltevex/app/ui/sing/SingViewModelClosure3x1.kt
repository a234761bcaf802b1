/*
 * Stores each emitted presence map on the view model and rebuilds a track only when its entry has
 * changed and a cached clip exists for it.
 */
package com.taltevex.app.ui.sing

import com.taltevex.app.data.VoicePresence
import kotlinx.coroutines.flow.FlowCollector

/** Stores the new presence map and rebuilds tracks whose tuning or clean flag changed. */
internal class SingViewModelClosure3x1(private val model: SingViewModel) : FlowCollector<Map<String, VoicePresence>> {
    override suspend fun emit(value: Map<String, VoicePresence>) {
        val old = model.voiceMap
        model.voiceMap = value
        if (old != value) {
            for (track in model.voiceTracks) {
                val before = old[track.id]
                // A track missing from both maps compares null with null and is skipped, while one
                // added or removed counts as changed.
                if (before?.tuning == value[track.id]?.tuning &&
                    before?.clean == value[track.id]?.clean
                ) continue
                val clip = model.voiceCache[track.id] ?: continue
                model.buildTrack(track.id, clip)
            }
        }
        // Runs even when the map is unchanged, so every emission flushes pending work.
        model.flushPending()
    }
}
