/*
 * Clears the song repository's session whenever invoked, whatever scope is passed.
 */
package com.taltevex.app

import kotlinx.coroutines.CoroutineScope

class SyncLoopLambda(private val app: AppContainer) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        app.songRepository().clearSession()
    }
}
