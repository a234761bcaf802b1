/*
 * Takes each file-open request from the platform in turn, opens it as a local project behind a
 * loading toast, and passes the project id to the caller. The Boolean tells the caller whether to
 * prompt next. Failures show in an alert dialog.
 */
package com.taltevex.app.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import com.taltevex.app.AppContainer
import com.taltevex.app.ToastMessage
import java.util.concurrent.CancellationException

@Composable
public fun OpenProjectFiles(app: AppContainer, opened: (String, Boolean) -> Unit) {
    // The effect is keyed only on app, so this lets it call the newest callback without
    // restarting.
    val currentOpened by rememberUpdatedState(opened)
    var error by remember(app) { mutableStateOf<String?>(null) }
    error?.let { message ->
        ErrorAlert(message, { error = null }, "Could not open project")
    }
    // Opens every project file the operating system hands to the app, one after another.
    LaunchedEffect(app) {
        // Requests are handled one after another, and the next is not read until this one
        // finishes.
        for (path in app.platform().openFileRequests()) {
            var token: ToastMessage? = null
            try {
                if (!app.recorder().isIdle()) {
                    app.toasts().show(ToastMessage("Stop recording before opening another project."))
                    // Continue still runs the finally block, so finishOpen is called even for a
                    // skipped path.
                    continue
                }
                val toastMessage = ToastMessage("Opening “" + path.name + "”…", loading = true)
                // The token is set before the toast shows, so finally can dismiss it.
                token = toastMessage
                app.toasts().show(toastMessage)
                app.projectStore().awaitReady()
                val project = app.projectStore().localProjects().open(
                    path,
                    app.platform().features().copyOnOpen(),
                    app.platform().fileResolver(),
                    app.platform().features().watchFiles(),
                )
                currentOpened(
                    project.id,
                    project.performanceKey == null && !app.isReadOnly() && app.session().promptsEnabled(),
                )
            } catch (ex: CancellationException) {
                // This is rethrown so that cancelling the effect ends the loop instead of being
                // shown as an error.
                throw ex
            } catch (ex: Exception) {
                app.session().reportError("project.open.from.os", ex)
                error = "Could not open the project: " + ex.message
            } finally {
                token?.let { app.toasts().dismiss(it) }
                // This runs for every path: opened, skipped or failed.
                app.session().finishOpen(path)
            }
        }
    }
}
