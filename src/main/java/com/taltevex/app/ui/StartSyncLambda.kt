/*
 * Runs as a suspend lambda that asks the container's update checker to check for updates, passing
 * true.
 */
package com.taltevex.app.ui

import com.taltevex.app.AppContainer
import kotlinx.coroutines.CoroutineScope

internal class StartSyncLambda(
    private val container: AppContainer,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        container.updateChecker.checkForUpdates(true)
    }
}
