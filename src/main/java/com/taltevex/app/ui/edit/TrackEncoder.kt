/*
 * Encodes a voice clip into a byte array.
 */
package com.taltevex.app.ui.edit

import com.taltevex.app.audio.VoiceClip
import com.taltevex.app.audio.encodeRecording

internal class TrackEncoder(private val clip: VoiceClip) {
    suspend fun compute(): ByteArray = encodeRecording(clip)
}
