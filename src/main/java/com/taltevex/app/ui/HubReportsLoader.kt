package com.taltevex.app.ui

import androidx.compose.d.aB
import com.taltevex.app.AppContainer
import com.taltevex.app.model.HubReport
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope

internal class HubReportsLoader(
    private val container: AppContainer,
    private val report: HubReport,
    private val note: aB<String>,
    private val reports: aB<List<HubReport>>,
    private val selectedReport: aB<HubReport?>,
    private val errorText: aB<String?>,
    private val submitting: aB<Boolean>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            container.apiClient().submitFeedback(reportId = report.id, note = note.readAppealNote())
            // Reports are fetched again only after the feedback call succeeds; if either call
            // throws, the selection is kept and the error is shown.
            reports.updateReports(container.apiClient().getHubReports())
            selectedReport.updateSelectedReport(null)
        } catch (e: CancellationException) {
            // Rethrown so a cancelled appeal is not reported as an appeal error.
            throw e
        } catch (e: Exception) {
            errorText.updateAppealError(e.message)
        } finally {
            // Always cleared, including on cancellation.
            submitting.updateAppealSubmitting(false)
        }
    }
}
