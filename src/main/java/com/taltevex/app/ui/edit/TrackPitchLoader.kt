/*
 * Builds peak values for a clip at the editor's pixels-per-second scale, read when compute runs.
 */
package com.taltevex.app.ui.edit

import com.taltevex.app.audio.VoiceClip
import com.taltevex.app.ui.sing.buildPeaks

internal class TrackPitchLoader(private val clip: VoiceClip, private val model: EditorViewModel) {
    suspend fun compute(): FloatArray = buildPeaks(clip, model.pixelsPerSecond())
}
