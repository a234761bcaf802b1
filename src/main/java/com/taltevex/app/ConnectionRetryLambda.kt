/*
 * After a lost connection, loops until the network is reachable and the API client has a session,
 * then marks the gate online, releases the platform and syncs the plan if signed in.
 */
package com.taltevex.app

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withTimeoutOrNull

class ConnectionRetryLambda(
    private val app: AppContainer,
    private val savedScope: CoroutineScope,
) : suspend (Boolean) -> Unit {

    override suspend fun invoke(connected: Boolean) {
        // A connected state needs no retry loop.
        if (connected) return
        while (true) {
            // Wake on a refresh request, or recheck periodically.
            withTimeoutOrNull(4_000) {
                app.networkGate().refreshRequestsChannel
                    .receive()
            }
            if (!app.networkGate().isReachable()) {
                continue
            }
            if (!app.apiClient().hasSession()) continue
            app.networkGate().markOnline()
            app.platform().release()
            if (app.sessionHolder()
                    .state.value.signedIn
            ) {
                // Plan sync failures are caught and dropped, so the loop still exits.
                savedScope.runCatching {
                    app.songRepository().syncPlan()
                }
            }
            break
        }
    }
}
