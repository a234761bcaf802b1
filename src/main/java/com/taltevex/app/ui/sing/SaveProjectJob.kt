package com.taltevex.app.ui.sing

import com.taltevex.app.AppContainer
import com.taltevex.app.data.EditMode
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Saves [text] in edit mode, then hands it to [onText] on the main thread; failures become the model's status message. */
internal class SaveProjectJob(
    private val model: SingViewModel,
    private val holder: AppContainer,
    private val text: String,
    private val onText: (String) -> Unit,
) : suspend CoroutineScope.() -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        try {
            val projects = holder.repositories.localProjects
            projects.save(text, EditMode.Edit)
            // onText runs only after save returns without throwing, and on the main thread.
            withContext(Dispatchers.Main.immediate) { onText(text) }
        } catch (cancellation: CancellationException) {
            throw cancellation
        } catch (error: Exception) {
            // A null message is passed through as is.
            model.setStatusMessage(error.message)
        }
    }
}
