/*
 * Saves the current project's metadata and artwork, then brings the editor model's in-memory
 * project, dirty flag, history, snapshot and UI in line with the saved result. Metadata comes from
 * savedState, or else from the stored project, and a missing project ends in an error. Any failure
 * other than cancellation marks the project dirty again and shows an error. The saving flag is
 * cleared in every outcome.
 */
package com.taltevex.app.ui.edit

import com.taltevex.app.currentTimeMillis
import com.taltevex.app.data.AppException
import com.taltevex.app.data.HistoryEntry
import com.taltevex.app.data.LocalProject
import kotlinx.coroutines.CoroutineScope
import okio.Path
import java.util.concurrent.CancellationException

internal class SaveProject(
    private val savedState: EditorViewModel.ProjectMeta?,
    private val model: EditorViewModel,
    private val artwork: Map<String, Path>,
    private val savedProject: LocalProject
) : suspend CoroutineScope.() -> Unit {
    override suspend operator fun invoke(scope: CoroutineScope) {
        try {
            val meta = savedState
                ?: model.localProjects.findProject(model.currentProjectId())?.let { p -> EditorViewModel.ProjectMeta(p.title, p.artist, p.description) }
                    ?: throw AppException("This project is missing.")
            val saved = model.localProjects.saveMetadata(model.currentProjectId(), meta.title, meta.artist, meta.description, artwork)
            val current = model.currentProject()
            // Keeps the in-memory project but takes its settings and assets from the save result;
            // a null current project stays null.
            model.setCurrentProject(current?.copy(settings = saved.settings, assets = saved.assets))
            model.localProjects.clearDirty(model.currentProjectId())
            if (artwork.isNotEmpty())
                model.localProjects.appendHistory(
                    model.currentProjectId(),
                    listOf(HistoryEntry(currentTimeMillis(), "Song artwork updated", "edit"))
                )
            // Only when savedState was given is the change from savedProject to saved recorded in
            // history.
            if (savedState != null) {
                val history = EditHistory()
                history.recordProjectChange(savedProject, saved, saved.description)
                model.localProjects.appendHistory(model.currentProjectId(), history.drainEntries())
            }
            model.applySavedProject(saved)
            model.setSnapshot(model.snapshotFor(saved))
            model.refreshUi()
            model.showStatus("Saved on this computer")
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            model.setDirty(true)
            model.refreshUi()
            model.showError("Could not save: ${e.message}")
        } finally {
            model.setSaving(false)
        }
    }
}
