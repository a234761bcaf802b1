/*
 * Builds a song's menu only when the song is the user's own, editable under the free limit, or
 * published or saved to the hub, and attaches each action only when that action's condition holds.
 */
package com.taltevex.app.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.taltevex.app.model.SongSummary

@Composable
private fun SongItemContent(
    model: LibraryViewModel,
    song: SongSummary,
    selectedSong: MutableState<SongSummary?>,
    editedSong: MutableState<SongSummary?>,
    publishedSong: MutableState<SongSummary?>,
) {
    val canDeleteSong = model.isMine(song) || (model.isFreeLimitReached && model.canEditSong(song)) || song.hubPublished || song.hubSaved

    if (!canDeleteSong) return

    // Because remember is keyed on the song, the same action object is kept across recompositions
    // until the song changes.
    val onSelect = if (model.isFreeLimitReached && model.canEditSong(song)) remember(song) { SelectSongAction(song, selectedSong) } else null
    val onRename = if (model.canEditSong(song)) remember(song) { UpdateSongAction(song, editedSong) } else null
    // Offered only for songs that are not the user's own, when the hub list is current or the song
    // is hub-saved.
    val onRemove = if (!model.isMine(song) && (model.currentProject == LibrarySource.Hub || song.hubSaved)) remember(model, song) { HandleSongAction(model, song) } else null
    val onPatch = if (song.hubPublished) remember(song) { SongUpdateAction(song, publishedSong) } else null

    LocalSongMenu(
        null,
        onSelect = onSelect,
        onRename = onRename,
        onEditText = onRemove,
        hubSaved = song.hubSaved,
        onPatch = onPatch
    )
}
