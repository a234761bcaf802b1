package com.taltevex.app.ui

import androidx.compose.d.aB
import androidx.navigation.NavHostController
import kotlinx.coroutines.CoroutineScope

internal class SingNavigator(
    private val pairState: aB<Pair<String, Double>>,
    private val controller: NavHostController,
) : suspend (CoroutineScope) -> Unit {
    /**
     * Navigates to the sing route only when a pair is stored and its name is non-null.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        val pair = readPairState(pairState) ?: return
        val name = pair.first ?: return
        controller.navigate(SingRoute(name))
    }
}
