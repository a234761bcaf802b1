package com.taltevex.app.ui

import com.taltevex.app.AppContainer
import com.taltevex.app.model.HubState
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import androidx.compose.runtime.MutableState

internal class HubPublisher(
    private val container: AppContainer,
    private val songId: String,
    private val state: HubState,
    private val onDone: (Boolean) -> Unit,
    private val licenseType: MutableState<String>,
    private val rightsDetails: MutableState<String>,
    private val confirmed: MutableState<Boolean>,
    private val shareState: MutableState<HubState?>,
    private val errorText: MutableState<String?>,
    private val busy: MutableState<Boolean>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            // Sends the opposite of the current published flag, so each run toggles publishing;
            // terms version is passed through unchanged from the given state.
            val result = container.apiClient().saveHubState(
                songId = songId,
                published = !state.published,
                basis = licenseType.value,
                evidence = rightsDetails.value,
                accepted = confirmed.value,
                termsVersion = state.termsVersion,
            )
            shareState.value = result
            // tryEmit does not suspend; if the flow cannot take the value right now, it is dropped
            // and no listener hears of this song.
            container.eventHub().songUpdates().tryEmit(songId)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            errorText.value = e.message
        } finally {
            // Runs on every exit, including cancellation, and onDone always receives false, even
            // after a successful save.
            busy.value = false
            onDone(false)
        }
    }
}
