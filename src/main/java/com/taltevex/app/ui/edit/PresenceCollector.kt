/*
 * Stores each emitted map of voice presences keyed by track id on the editor. After storing, it
 * re-attaches the existing clip of each voice track whose tuning or clean flag differs from the
 * previous map. The applied callback runs after every emission, changed or not.
 */
package com.taltevex.app.ui.edit

import com.taltevex.app.data.VoicePresence
import kotlinx.coroutines.flow.FlowCollector

internal class PresenceCollector(private val model: EditorViewModel) : FlowCollector<Map<String, VoicePresence>> {
    override suspend fun emit(value: Map<String, VoicePresence>) {
        val before = model.lastPresences()
        model.storePresences(value)
        if (before != value) {
            for (track in model.voiceTracks()) {
                // Re-attach a track's clip when its tuning or clean flag changed.
                val tuningChanged = before[track.id]?.tuning != value[track.id]?.tuning
                val cleanChanged = before[track.id]?.clean != value[track.id]?.clean
                // A track missing from both maps compares null with null and is left alone, and
                // tracks with no clip are skipped.
                if (tuningChanged || cleanChanged) {
                    model.clipsById[track.id]?.let { clip -> model.attachClip(track.id, clip) }
                }
            }
        }
        model.onPresencesApplied()
    }
}
