/*
 * Suspend block that reads the stored song and position pair and, when both the pair and its song
 * name are present, navigates to SingRoute for that name.
 */
package com.taltevex.app.ui

import androidx.navigation.NavHostController
import kotlinx.coroutines.CoroutineScope
import androidx.compose.runtime.MutableState

internal class SingNavigator(
    private val pairState: MutableState<Pair<String, Double>>,
    private val controller: NavHostController,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val pair = readPairState(pairState) ?: return
        val name = pair.first ?: return
        controller.navigate(SingRoute(name))
    }
}
