/*
 * Defines a song source: a loading flag, metadata pairs, song import and loading, and a player
 * chosen by index.
 */
package com.taltevex.app.ui

import com.taltevex.app.audio.AudioFormat
import com.taltevex.app.audio.AudioSource
import com.taltevex.app.ui.share.AudioPreviewPlayer
import kotlin.Pair

interface SongSource2 {
    val isLoading: Boolean
    val metadata: List<Pair<String, String>>

    fun importSongs(uris: List<String?>, shouldDeleteSource: Boolean, format: AudioFormat)
    /**
     * Implementers need not override this; by default it gives no subtitle.
     */
    fun subtitle(): String? = null
    fun loadSongs(songs: List<String>): List<AudioSource>
    fun getShareTarget(index: Int): AudioPreviewPlayer
}
