package com.taltevex.app.ui

import androidx.compose.d.aB
import com.taltevex.app.AppContainer
import com.taltevex.app.model.HubState
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope

internal class HubPublisher(
    private val container: AppContainer,
    private val songId: String,
    private val state: HubState,
    private val onDone: (Boolean) -> Unit,
    private val licenseType: aB<String>,
    private val rightsDetails: aB<String>,
    private val confirmed: aB<Boolean>,
    private val shareState: aB<HubState>,
    private val errorText: aB<String?>,
    private val busy: aB<Boolean>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            // Sends the opposite of the current published flag, so each run toggles publishing;
            // terms version is passed through unchanged from the given state.
            val result = container.apiClient().saveHubState(
                songId = songId,
                published = !state.published,
                licenseType = licenseType.readLicenseType(),
                rightsDetails = rightsDetails.readRightsDetails(),
                confirmed = confirmed.readConfirmed(),
                termsVersion = state.termsVersion,
            )
            shareState.updateShareState(result)
            // tryEmit does not suspend; if the flow cannot take the value right now, it is dropped
            // and no listener hears of this song.
            container.eventHub().songUpdates().tryEmit(songId)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            errorText.updateError(e.message)
        } finally {
            // Runs on every exit, including cancellation, and onDone always receives false, even
            // after a successful save.
            busy.updateBusy(false)
            onDone(false)
        }
    }
}
