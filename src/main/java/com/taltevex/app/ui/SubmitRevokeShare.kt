/*
 * Revokes a user's share on a song by passing the delete request to submitShare, together with the
 * same flag, list and error states used for adding.
 */
package com.taltevex.app.ui

import androidx.compose.runtime.MutableState
import com.taltevex.app.AppContainer
import com.taltevex.app.model.SongShare

internal suspend fun submitRevokeShare(
    container: AppContainer,
    songId: String,
    share: SongShare,
    shareFlag: MutableState<Boolean>,
    sharedUsers: MutableState<List<SongShare>>,
    errorText: MutableState<String?>,
) {
    // The share's username alone selects which share the API client deletes.
    submitShare(shareFlag, sharedUsers, errorText) { revokeSongShare(container, songId, share) }
}
