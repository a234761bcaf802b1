/*
 * Adds a share for a song by passing the add request to submitShare, together with the flag, the
 * shared-user list and the error-text states it updates.
 */
package com.taltevex.app.ui

import androidx.compose.runtime.MutableState
import com.taltevex.app.AppContainer
import com.taltevex.app.model.SongShare

internal suspend fun submitRefreshShares(
    container: AppContainer,
    songId: String,
    username: String,
    usernameText: MutableState<String>,
    shareFlag: MutableState<Boolean>,
    sharedUsers: MutableState<List<SongShare>>,
    errorText: MutableState<String?>,
) {
    // The lambda runs the whole add; the username field is cleared inside it only when the API
    // call succeeds.
    submitShare(shareFlag, sharedUsers, errorText) { refreshSongShares(container, songId, username, usernameText) }
}
