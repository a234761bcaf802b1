package com.taltevex.app.ui

import com.taltevex.app.AppContainer
import com.taltevex.app.model.HubReport
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import androidx.compose.runtime.MutableState

internal class HubReportsLoader(
    private val container: AppContainer,
    private val report: HubReport,
    private val note: MutableState<String>,
    private val reports: MutableState<List<HubReport>?>,
    private val selectedReport: MutableState<HubReport?>,
    private val errorText: MutableState<String?>,
    private val submitting: MutableState<Boolean>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            container.apiClient().submitFeedback(reportId = report.id, note = note.value)
            // Reports are fetched again only after the feedback call succeeds; if either call
            // throws, the selection is kept and the error is shown.
            reports.value = container.apiClient().getHubReports()
            selectedReport.value = null
        } catch (e: CancellationException) {
            // Rethrown so a cancelled appeal is not reported as an appeal error.
            throw e
        } catch (e: Exception) {
            errorText.value = e.message
        } finally {
            // Always cleared, including on cancellation.
            submitting.value = false
        }
    }
}
