/*
 * Runs a media sync only when both the session state and the separate flag report signed in.
 */
package com.taltevex.app

import com.taltevex.app.data.SessionState
import kotlinx.coroutines.CoroutineScope

class PairSyncLambda(
    private val savedScope: CoroutineScope,
    private val app: AppContainer,
) : suspend (Pair<SessionState, Boolean>) -> Unit {

    override suspend fun invoke(pair: Pair<SessionState, Boolean>) {
        val (sessionState, signedIn) = pair
        if (sessionState.signedIn && signedIn) {
            // Sync failures are caught and discarded rather than thrown to the caller.
            savedScope.runCatching {
                app.songRepository().syncMedia()
            }
        }
    }
}
