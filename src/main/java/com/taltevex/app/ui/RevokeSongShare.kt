/*
 * Removes a share, identified only by its username, through the API client and returns the share
 * list the client gives back.
 */
package com.taltevex.app.ui

import com.taltevex.app.AppContainer
import com.taltevex.app.model.SongShare

internal suspend fun revokeSongShare(container: AppContainer, songId: String, share: SongShare): List<SongShare> {
    return container.apiClient.deleteSongShare(songId, share.username)
}
