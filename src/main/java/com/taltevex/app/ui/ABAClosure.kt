/*
 * Wraps the share lookup for one song as a reusable suspend function, so each call asks the
 * container's API client for that song's current share list.
 */
package com.taltevex.app.ui

import com.taltevex.app.AppContainer
import com.taltevex.app.model.SongShare

internal class ABAClosure(
    private val container: AppContainer,
    private val songId: String,
) : suspend () -> List<SongShare> {
    override suspend fun invoke(): List<SongShare> {
        return container.apiClient.getSongShares(songId)
    }
}
