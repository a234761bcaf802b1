/*
 * Builds the option callbacks for one local song's menu during composition and hands them to
 * LocalSongMenu. renderMenu decides which actions apply from the summary (empty or draft), the
 * view model (free-limit and edit checks) and the optional rename inputs, and leaves unavailable
 * actions null. Each callback is one of the nested action classes. It is cached in the composer's
 * slot table and rebuilt only when one of its keyed inputs changes. The actions share state with
 * the caller through the MutableState fields: some stage a song for a later confirmation or edit,
 * and others launch work on the supplied coroutine scope.
 */
package com.taltevex.app.ui

import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.taltevex.app.AppContainer
import com.taltevex.app.data.ProjectLocation
import com.taltevex.app.model.SongSummary
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Composable body for a single song's menu. The caller owns the four MutableState fields, and the
 * actions below only write to them and never read them.
 */
private class LibraryMenuContent(
    private val summary: SongSummary,
    private val model: LibraryViewModel,
    private val scope: CoroutineScope,
    private val onSongOpen: (String) -> Unit,
    private val onSongPick: (String) -> Unit,
    private val onRenameDone: ((String) -> Unit)?,
    private val titleText: String?,
    private val pendingPair: MutableState<Pair<SongSummary, (String) -> Unit>?>,
    private val pendingSong: MutableState<SongSummary?>,
    private val currentSongState: MutableState<SongSummary?>,
    private val songState: MutableState<SongSummary?>,
) : (Composer, Int) -> Unit {

    /**
     * Opens a song by its resolved file path, falling back to the song id.
     */
    private class SingSongAction(
        private val scope: CoroutineScope,
        private val model: LibraryViewModel,
        private val summary: SongSummary,
        private val onSongOpen: (String) -> Unit,
        private val onSongPick: (String) -> Unit,
    ) : () -> Unit {

        /**
         * Resolves the summary through the container's file path resolver, and only a resolved
         * path is recorded as recent. Both callbacks then get the same string, so if resolve
         * returns null they both receive summary.id and no recent entry is written.
         */
        suspend fun sing() {
            val pathResolver = model.appContainer().filePathResolver
            val resolved = pathResolver.resolve(summary)
            if (resolved != null) {
                pathResolver.recordRecentSongId(summary.id)
            }
            onSongOpen(resolved ?: summary.id)
            onSongPick(resolved ?: summary.id)
        }

        /**
         * Fire and forget: the suspend work runs in scope, so the click returns before the path is
         * resolved, and cancelling scope drops the open.
         */
        override fun invoke() {
            scope.launch {
                sing()
            }
        }
    }

    /**
     * Primary tap on a song. A non-draft song is staged in pendingPair together with onSongPick
     * for the caller to act on. A draft song starts EditCoroutine on scope instead.
     */
    private class SongClickAction(
        private val summary: SongSummary,
        private val onSongPick: (String) -> Unit,
        private val scope: CoroutineScope,
        private val pendingPair: MutableState<Pair<SongSummary, (String) -> Unit>?>,
        private val model: LibraryViewModel,
        private val onSongOpen: (String) -> Unit,
    ) : () -> Unit {

        private fun handleSongClick() {
            if (!summary.draft) {
                pendingPair.value = summary to onSongPick
            } else {
                scope.launch(block = EditCoroutine(model, summary, onSongOpen, onSongPick))
            }
        }

        override fun invoke() {
            handleSongClick()
        }
    }

    /**
     * Branches the same way as SongClickAction, but the staged callback is the rename callback.
     * For drafts, EditCoroutine gets that rename callback where SongClickAction passes onSongPick.
     */
    private class DraftCheckAction(
        private val summary: SongSummary,
        private val onConfirm: (String) -> Unit,
        private val scope: CoroutineScope,
        private val pendingPair: MutableState<Pair<SongSummary, (String) -> Unit>?>,
        private val model: LibraryViewModel,
        private val onEditName: (String) -> Unit,
    ) : () -> Unit {

        fun handleDraftClick() {
            if (!summary.draft) {
                pendingPair.value = summary to onConfirm
            } else {
                scope.launch(block = EditCoroutine(model, summary, onEditName, onConfirm))
            }
        }

        override fun invoke() {
            handleDraftClick()
        }
    }

    /**
     * Stages this summary in pendingSong; repeated taps just rewrite the same value.
     */
    private class SelectSongAction(
        private val summary: SongSummary,
        private val pending: MutableState<SongSummary?>,
    ) : () -> Unit {

        fun selectSong() {
            pending.value = summary
        }

        override fun invoke() {
            selectSong()
        }
    }

    /**
     * Writes a copy of summary carrying newName into currentSongState. The summary held here keeps
     * its old name, so each tap starts from the same original.
     */
    private class RenameSongAction(
        private val summary: SongSummary,
        private val newName: String,
        private val current: MutableState<SongSummary?>,
    ) : () -> Unit {

        fun renameSong() {
            current.value = summary.copy(name = newName)
        }

        override fun invoke() {
            renameSong()
        }
    }

    /**
     * Stores whatever model.resolveSong returns for this summary into songState. ClearSongAction
     * writes the unresolved summary into the same state.
     */
    private class ApplySongAction(
        private val model: LibraryViewModel,
        private val summary: SongSummary,
        private val pending: MutableState<SongSummary?>,
    ) : () -> Unit {

        fun applySong() {
            pending.value = model.resolveSong(summary)
        }

        override fun invoke() {
            applySong()
        }
    }

    /**
     * Puts the summary itself, unresolved, into songState.
     */
    private class ClearSongAction(
        private val summary: SongSummary,
        private val pending: MutableState<SongSummary?>,
    ) : () -> Unit {

        fun clearSong() {
            pending.value = summary
        }

        override fun invoke() {
            clearSong()
        }
    }

    /**
     * shouldExecute decides from the low bits of changed whether the body must run. If it does not
     * need to run, skipToGroupEnd keeps the menu emitted last time.
     */
    fun renderMenu(composer: Composer, changed: Int) {
        sourceInformation(composer, "C322@22718L19,315@22083L1590:LibraryScreen.kt#8z7eud")
        if (composer.shouldExecute(changed and 3 != 2, changed and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(
                    -328225525,
                    changed,
                    -1,
                    "com.taltevex.app.ui.LibraryScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (LibraryScreen.kt:315)",
                )
            }
            // Each optional action is built inside its own replace group with a distinct key.
            // Because of this, switching between the null branch and the remembered branch across
            // recompositions does not shift the slots that later remembered values read. Empty
            // songs get no sing action.
            val onSing: (() -> Unit)? = if (summary.empty) {
                composer.startReplaceGroup(1474191634)
                composer.endReplaceGroup()
                null
            } else {
                composer.startReplaceGroup(1474205585)
                sourceInformation(composer, "317@22244L102")
                sourceInformationMarkerStart(composer, -1892107631, "CC(remember):LibraryScreen.kt#9igjgp")
                // Uses the non-short-circuit or, so every changed call runs on every pass. Each
                // call reads and updates its own slot, and skipping one would misalign the slots
                // after it.
                val changedFlag = composer.changedInstance(scope) or composer.changedInstance(model) or
                    composer.changedInstance(summary) or composer.changed(onSongOpen) or
                    composer.changed(onSongPick)
                val remembered = composer.rememberedValue()
                // Composer.Empty marks a slot not yet filled, so the first pass always creates the
                // action. Later passes reuse it until a keyed input changes.
                val action: () -> Unit = if (!changedFlag && remembered != Composer.Empty) {
                    remembered as () -> Unit
                } else {
                    val created = SingSongAction(
                        scope,
                        model,
                        summary,
                        onSongOpen,
                        onSongPick,
                    )
                    composer.updateRememberedValue(created)
                    created
                }
                sourceInformationMarkerEnd(composer)
                composer.endReplaceGroup()
                action
            }
            // A song-click action exists only while model.isFreeLimitReached() returns true;
            // otherwise LocalSongMenu receives null.
            val songClick: (() -> Unit)? = if (model.isFreeLimitReached()) {
                composer.startReplaceGroup(1474369606)
                sourceInformation(composer, "318@22405L241")
                sourceInformationMarkerStart(composer, -1892102340, "CC(remember):LibraryScreen.kt#9igjgp")
                val changedFlag = composer.changedInstance(summary) or composer.changed(onSongPick) or
                    composer.changedInstance(scope) or composer.changedInstance(model) or
                    composer.changed(onSongOpen)
                val remembered = composer.rememberedValue()
                val action: () -> Unit = if (!changedFlag && remembered != Composer.Empty) {
                    remembered as () -> Unit
                } else {
                    val created = SongClickAction(
                        summary,
                        onSongPick,
                        scope,
                        pendingPair,
                        model,
                        onSongOpen,
                    )
                    composer.updateRememberedValue(created)
                    created
                }
                sourceInformationMarkerEnd(composer)
                composer.endReplaceGroup()
                action
            } else {
                composer.startReplaceGroup(1474608274)
                composer.endReplaceGroup()
                null
            }
            // nameExisting is onRenameDone only when that callback was given and the free limit is
            // reached. Either missing condition yields null, and so no draft action. Example:
            // onRenameDone is set but isFreeLimitReached() returns false, so draftClick is null.
            val onNameExisting = onRenameDone
            val nameExisting: ((String) -> Unit)? = if (onNameExisting != null) {
                if (model.isFreeLimitReached()) onNameExisting else null
            } else {
                null
            }
            val draftClick: (() -> Unit)? = if (nameExisting == null) {
                composer.startReplaceGroup(1474786617)
                composer.endReplaceGroup()
                null
            } else {
                composer.startReplaceGroup(1474786618)
                sourceInformation(composer, "*323@22839L237")
                sourceInformationMarkerStart(composer, -397948018, "CC(remember):LibraryScreen.kt#9igjgp")
                val changedFlag = composer.changedInstance(summary) or composer.changed(nameExisting) or
                    composer.changedInstance(scope) or composer.changedInstance(model) or
                    composer.changed(onSongOpen)
                val remembered = composer.rememberedValue()
                val action: () -> Unit = if (!changedFlag && remembered != Composer.Empty) {
                    remembered as () -> Unit
                } else {
                    val created = DraftCheckAction(
                        summary,
                        nameExisting,
                        scope,
                        pendingPair,
                        model,
                        onSongOpen,
                    )
                    composer.updateRememberedValue(created)
                    created
                }
                sourceInformationMarkerEnd(composer)
                composer.endReplaceGroup()
                action
            }
            // Selecting is offered only when model.canEdit(summary) is true, and the cached action
            // is keyed on summary alone.
            val selectClick: (() -> Unit)? = if (model.canEdit(summary)) {
                composer.startReplaceGroup(1475205986)
                sourceInformation(composer, "328@23255L21")
                sourceInformationMarkerStart(composer, -1892075360, "CC(remember):LibraryScreen.kt#9igjgp")
                val invalid = composer.changedInstance(summary)
                val remembered = composer.rememberedValue()
                val action: () -> Unit = if (!invalid && remembered != Composer.Empty) {
                    remembered as () -> Unit
                } else {
                    val created = SelectSongAction(summary, pendingSong)
                    composer.updateRememberedValue(created)
                    created
                }
                sourceInformationMarkerEnd(composer)
                composer.endReplaceGroup()
                action
            } else {
                composer.startReplaceGroup(1475233234)
                composer.endReplaceGroup()
                null
            }
            // A non-null titleText enables both the rename and the apply action; with null, both
            // are passed as null.
            val renameText = titleText
            val renameClick: (() -> Unit)? = if (renameText != null) {
                composer.startReplaceGroup(1475298707)
                sourceInformation(composer, "329@23348L36")
                sourceInformationMarkerStart(composer, -1892072369, "CC(remember):LibraryScreen.kt#9igjgp")
                // Keyed on the text too, so a new title rebuilds the action with the new name
                // instead of reusing the old one.
                val changedFlag = composer.changedInstance(summary) or composer.changed(renameText)
                val remembered = composer.rememberedValue()
                val action: () -> Unit = if (!changedFlag && remembered != Composer.Empty) {
                    remembered as () -> Unit
                } else {
                    val created = RenameSongAction(
                        summary,
                        renameText,
                        currentSongState,
                    )
                    composer.updateRememberedValue(created)
                    created
                }
                sourceInformationMarkerEnd(composer)
                composer.endReplaceGroup()
                action
            } else {
                composer.startReplaceGroup(1475340370)
                composer.endReplaceGroup()
                null
            }
            val applyClick: (() -> Unit)? = if (renameText != null) {
                composer.startReplaceGroup(1475412725)
                sourceInformation(composer, "330@23463L34")
                sourceInformationMarkerStart(composer, -1892068691, "CC(remember):LibraryScreen.kt#9igjgp")
                // The apply action does not use the title, so it is keyed only on model and
                // summary.
                val changedFlag = composer.changedInstance(model) or composer.changedInstance(summary)
                val remembered = composer.rememberedValue()
                val action: () -> Unit = if (!changedFlag && remembered != Composer.Empty) {
                    remembered as () -> Unit
                } else {
                    val created = ApplySongAction(
                        model,
                        summary,
                        songState,
                    )
                    composer.updateRememberedValue(created)
                    created
                }
                sourceInformationMarkerEnd(composer)
                composer.endReplaceGroup()
                action
            } else {
                composer.startReplaceGroup(1475452466)
                composer.endReplaceGroup()
                null
            }
            val location = summary.localLocation
            val container = model.appContainer()
            // The clear action is always present, so it is remembered directly without a replace
            // group.
            sourceInformationMarkerStart(composer, -1892092546, "CC(remember):LibraryScreen.kt#9igjgp")
            val invalid = composer.changedInstance(summary)
            val remembered = composer.rememberedValue()
            val clearClick: () -> Unit = if (!invalid && remembered != Composer.Empty) {
                remembered as () -> Unit
            } else {
                val created = ClearSongAction(summary, songState)
                composer.updateRememberedValue(created)
                created
            }
            sourceInformationMarkerEnd(composer)
            // Unavailable actions arrive as null, and the two strings are the labels shown. The
            // trailing integers are passed through as given, with ProjectLocation.$stable and
            // AppContainer.$stable shifted into the second of them.
            LocalSongMenu(
                songClick,
                clearClick,
                selectClick,
                renameClick,
                applyClick,
                "Remove…",
                onSing,
                draftClick,
                "Edit",
                null,
                false,
                null,
                location,
                container,
                composer,
                100859904,
                (ProjectLocation.`$stable` shl 6) or (AppContainer.`$stable` shl 9),
                3584,
            )
            // Closes the trace event only when tracing is active, matching the conditional start
            // above.
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }

    /**
     * Lets the instance serve as the (Composer, Int) content lambda by delegating to renderMenu.
     */
    override fun invoke(recomposeScope: Composer, recomposeHint: Int) {
        renderMenu(recomposeScope, recomposeHint)
    }
}
