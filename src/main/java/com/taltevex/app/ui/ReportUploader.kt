package com.taltevex.app.ui

import com.taltevex.app.AppContainer
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import androidx.compose.runtime.MutableState

internal class ReportUploader(
    private val container: AppContainer,
    private val value: String,
    private val details: MutableState<String>,
    private val contactEmail: MutableState<String>,
    private val additionalNote: MutableState<String>,
    private val done: MutableState<Boolean>,
    private val errorText: MutableState<String?>,
    private val submitting: MutableState<Boolean>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            container.apiClient().reportHub(
                hubId = value,
                reason = details.value,
                contact = contactEmail.value,
                evidence = additionalNote.value,
            )
            // Set only after the call returns without throwing.
            done.value = true
        } catch (e: CancellationException) {
            // Cancellation is rethrown so the coroutine still stops; the generic catch below would
            // otherwise swallow it and show it as a dialog error.
            throw e
        } catch (e: Exception) {
            errorText.value = e.message
        } finally {
            // Runs on success, failure and cancellation, so the submit control is never left stuck
            // in the submitting state.
            submitting.value = false
        }
    }
}
