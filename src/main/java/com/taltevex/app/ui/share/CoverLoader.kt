package com.taltevex.app.ui.share

import androidx.compose.ui.graphics.ImageBitmap
import com.taltevex.app.data.SongRepository
import com.taltevex.app.model.SongMedia
import com.taltevex.app.ui.media.ImageDecoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okio.FileSystem
import okio.Path
import okio.buffer

/**
 * Loads the song's image, downscaled, and the local path of its video.
 * Failures give null.
 */
suspend fun loadCover(repo: SongRepository, media: SongMedia?): Pair<ImageBitmap?, Path?> {
    // With no media, both image and path are null.
    if (media == null) return null to null
    // The background image is preferred; the cover is only the fallback.
    val cover = runCatching {
        (media.background ?: media.cover)?.let { stored ->
            withContext(Dispatchers.Default) {
                // Decoding runs on the default dispatcher and is scaled to 1920; any read or
                // decode failure leaves the cover null.
                ImageDecoder.decodeScaled(
                    FileSystem.SYSTEM.source(repo.fetchMediaFile(stored)).buffer().use { it.readByteArray() },
                    1920,
                )
            }
        }
    }.getOrNull()
    // A failed video fetch gives a null path without discarding an already decoded cover.
    val videoPath = media.video?.let { stored -> runCatching { repo.fetchMediaFile(stored) }.getOrNull() }
    return cover to videoPath
}
