package com.taltevex.app.ui

import androidx.compose.d.aB
import com.taltevex.app.AppContainer
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope

internal class ReportUploader(
    private val container: AppContainer,
    private val value: String,
    private val details: aB<String>,
    private val contactEmail: aB<String>,
    private val additionalNote: aB<String>,
    private val done: aB<Boolean>,
    private val errorText: aB<String?>,
    private val submitting: aB<Boolean>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            container.apiClient().finishTelegramLogin(
                value = value,
                details = details.readDetails(),
                contactEmail = contactEmail.readContactEmail(),
                additionalNote = additionalNote.readAdditionalNote(),
            )
            // Set only after the call returns without throwing.
            done.updateDone(true)
        } catch (e: CancellationException) {
            // Cancellation is rethrown so the coroutine still stops; the generic catch below would
            // otherwise swallow it and show it as a dialog error.
            throw e
        } catch (e: Exception) {
            errorText.updateDialogError(e.message)
        } finally {
            // Runs on success, failure and cancellation, so the submit control is never left stuck
            // in the submitting state.
            submitting.updateSubmitting(false)
        }
    }
}
