/*
 * Refreshes plugins on each session change, cancelling all plugin work first when signed out and
 * downloading pending plugins afterward when signed in.
 */
package com.taltevex.app

import com.taltevex.app.data.SessionState
import kotlinx.coroutines.CoroutineScope

class SessionSyncLambda(
    private val app: AppContainer,
    private val savedScope: CoroutineScope,
) : suspend (SessionState) -> Unit {

    override suspend fun invoke(sessionState: SessionState) {
        if (!sessionState.signedIn) {
            app.pluginRepository().cancelAll()
        }
        // A failed refresh is swallowed, so downloads still run.
        savedScope.runCatching {
            app.pluginRepository().refreshPlugins()
        }
        if (!sessionState.signedIn) return
        savedScope.runCatching {
            app.pluginRepository().downloadPending()
        }
    }
}
