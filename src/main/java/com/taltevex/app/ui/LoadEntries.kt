/*
 * Turns (summary, id, folder) triples into song entries by reading each folder's singing data,
 * keeping input order.
 */
package com.taltevex.app.ui

import com.taltevex.app.model.SongSummary
import com.taltevex.app.ui.sing.VideoTakes
import kotlinx.coroutines.CoroutineScope
import okio.Path

internal class LoadEntries(private val list: List<Triple<SongSummary, String, Path>>) :
    suspend (CoroutineScope) -> List<LibraryViewModel.SongEntry> {
    override suspend fun invoke(scope: CoroutineScope): List<LibraryViewModel.SongEntry> {
        val out = ArrayList<LibraryViewModel.SongEntry>()
        for ((summary, id, folder) in list) {
            // A null read skips that triple, so the result may be shorter than the input, or
            // empty.
            VideoTakes.readSinging(folder)?.let { out += LibraryViewModel.SongEntry(summary, id, folder, it) }
        }
        return out
    }
}
