/*
 * Adds a share for a username through the API client and returns the share list the client sends
 * back.
 */
package com.taltevex.app.ui

import androidx.compose.runtime.MutableState
import com.taltevex.app.AppContainer
import com.taltevex.app.model.SongShare

internal suspend fun refreshSongShares(
    container: AppContainer,
    songId: String,
    username: String,
    usernameText: MutableState<String>,
): List<SongShare> {
    // The also block runs only after the call returns normally, so a failed add leaves the typed
    // username in the field.
    return container.apiClient.addSongShare(songId, username).also { usernameText.value = "" }
}
