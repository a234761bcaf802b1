/*
 * Removes a voice after first deleting its linked server performance, if there is one. A 403 or
 * 404 from that delete is ignored, so the local voice is still removed.
 */
package com.taltevex.app.ui.sing

import com.taltevex.app.data.ApiException
import com.taltevex.app.model.PerformanceLink
import kotlinx.coroutines.CoroutineScope

/** Deletes the linked performance on the server, tolerating 403 and 404, then deletes the voice. */
internal class LinkRemover(
    private val link: PerformanceLink?,
    private val model: SingViewModel,
    private val voiceId: String,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            link?.let { model.profileStore.apiClient.deletePerformance(it.id) }
        } catch (e: ApiException) {
            // Any other status code is rethrown, so the local voice deletion is skipped.
            if (e.statusCode != 403 && e.statusCode != 404) throw e
        }
        model.profileStore.deleteVoice(model.songKey, voiceId)
    }
}
