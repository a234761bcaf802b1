/*
 * Suspending task that asks the hub report API to share the files for one project id; a false
 * result is reported to the user as a toast.
 */
package com.taltevex.app.ui

import com.taltevex.app.AppContainer
import com.taltevex.app.ToastController
import com.taltevex.app.ToastMessage
import kotlinx.coroutines.CoroutineScope
import okio.Path

internal class ShareFilesTask(
    private val appContainer: AppContainer,
    private val files: List<Path>,
    private val projectId: String,
    private val toasts: ToastController,
    private val label: String,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Tell the user when the files could not be handed over for sharing
        if (!appContainer.hubReportApi.shareFiles(files, projectId)) {
            // With label "logs" the toast reads "Could not share logs".
            toasts.show(ToastMessage("Could not share $label"))
        }
    }
}
