package com.taltevex.app.ui.share

import androidx.compose.ui.graphics.ImageBitmap
import com.taltevex.app.Platform
import com.taltevex.app.ToastMessage
import com.taltevex.app.audio.ActionQueue
import com.taltevex.app.data.DeviceChoiceStore
import com.taltevex.app.music.Phrase
import kotlin.Pair
import okio.Path

/**
 * Everything the share flow needs about audio, words and artwork.
 */
interface ShareSession {
    /** Media type id; "song" by default. */
    val mediaType: String get() = "song"

    val playlist: Platform
    val audioEngine: ActionQueue
    val duration: Double
    val extraTracks: List<Pair<String, String>>
    val tracks: List<Phrase>
    val name: String
    val dataStore: DeviceChoiceStore
    val offset: Double

    /** Maps a playback position to a track time by subtracting [offset]. */
    fun subtractOffset(pos: Double): Double? = pos - offset

    /**
     * Defaults to false; implementations override it to report muting.
     */
    val isMuted: Boolean get() = false
    /**
     * Spans the whole track, from zero up to duration, unless an implementation overrides it.
     */
    val durationRange: Pair<Double, Double> get() = 0.0 to duration

    fun getMetadataFor(id: String?): List<Pair<String, String>>
    fun getIdsFor(id: String?): Set<String>
    fun createSegment(segmentId: String?, start: Double, end: Double): Segment?
    suspend fun loadArtwork(): Pair<ImageBitmap?, Path?>
    fun createItem(items: Collection<String>, info: ImageBitmap?, path: Path?): ShareItem

    fun addListener(listener: ToastMessage)
}
