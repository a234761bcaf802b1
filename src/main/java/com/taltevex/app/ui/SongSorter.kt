package com.taltevex.app.ui

import com.taltevex.app.model.SongSummary

/** Returns [songs] in the requested [order]. [SortOrder.Newest] returns the
 * list untouched and [SortOrder.Oldest] a reversed view of it. Title and
 * TitleBackwards sort case-insensitively by title, then by artist. */
fun sortSongs(songs: List<SongSummary>, order: SortOrder): List<SongSummary> {
    val byTitleArtist =
        compareBy<SongSummary> { it.title.lowercase() }
            .thenBy { it.artist.lowercase() }
    // Newest returns the same list and Oldest a live reversed view, so later changes to songs show
    // through. The title orders return new sorted copies.
    return when (order) {
        SortOrder.Newest -> songs
        SortOrder.Oldest -> songs.asReversed()
        SortOrder.Title -> songs.sortedWith(byTitleArtist)
        SortOrder.TitleBackwards -> songs.sortedWith(byTitleArtist.reversed())
    }
}
