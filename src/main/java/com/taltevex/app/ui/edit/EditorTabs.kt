package com.taltevex.app.ui.edit

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf

/**
 * Owns the ordered set of open editor tabs and their lifecycle. The tab list, the tab-cap flag and
 * the pending close confirmation are held in Compose snapshot state.
 */
class EditorTabs(
    private val viewModelFactory: (editorId: String) -> EditorViewModel,
) {
    private val tabs = mutableStateListOf<EditorScreenState>()
    private val saving = mutableStateOf(false)
    private val pendingAction = mutableStateOf<PendingAction?>(null)

    /**
     * Called after an attached tab is activated or a foreground tab is opened, and when opening a
     * new tab is refused because [MAX_TABS] tabs are already open.
     */
    var onChanged: () -> Unit = {}

    /** Called with the editor id whenever an attached tab becomes current. */
    var onOpenFile: (editorId: String) -> Unit = {}

    /** Called after an attached tab is detached or closed. */
    var onTabClosed: () -> Unit = {}

    /**
     * Returns a copy, so callers can iterate while tabs are opened or closed.
     */
    val tabsView: List<EditorScreenState> get() = tabs.toList()

    /** Set when opening a tab was refused because [MAX_TABS] tabs are already open. */
    var isAddingTab: Boolean
        get() = saving.value
        set(value) { saving.value = value }

    val pendingActionDebug: PendingAction? get() = pendingAction.value

    fun findTab(editorId: String): EditorScreenState? = tabs.find { it.editorId == editorId }

    fun activateTab(tab: EditorScreenState) {
        // A detached tab is not brought forward; its own onClose is called instead.
        if (tab.detached) {
            tab.onClose()
        } else {
            onOpenFile(tab.editorId)
            onChanged()
        }
    }

    /**
     * Opens a tab for the given editorId and activates it — or activates the existing one if this
     * editorId is already open, so the same note can't be opened twice. While a close confirmation
     * is pending, its tab is activated instead. If [MAX_TABS] tabs are already open, flags
     * [isAddingTab] and notifies [onChanged] without opening anything. Opening a foreground tab
     * while another attached tab exists first closes that tab (through [closeOrConfirm]) and then
     * opens the new one.
     *
     * @param background when true, adds the tab detached: its ViewModel is created, but it isn't
     * activated and no listeners are notified.
     */
    fun openTab(editorId: String, background: Boolean = false) {
        findTab(editorId)?.let { existing ->
            activateTab(existing)
            return
        }
        // A pending close confirmation takes precedence, so no new tab opens until it is resolved
        // or dismissed.
        pendingAction.value?.let {
            activateTab(it.item)
            return
        }
        // The cap counts detached tabs too. With one attached and two background tabs, any new
        // editorId is refused.
        if (tabs.size >= MAX_TABS) {
            isAddingTab = true
            onChanged()
            return
        }
        // A background tab coexists with the attached one; a foreground tab replaces it.
        val active = tabs.find { !it.detached }
        if (!background && active != null) {
            // After closeTab removes the active tab, the second openTab call finds no attached tab
            // and adds the new one. If confirmation is needed, this lambda waits as the pending
            // action.
            closeOrConfirm(active) { closeTab(active); openTab(editorId) }
            return
        }
        tabs.add(EditorScreenState(editorId, viewModelFactory(editorId), detached = background))
        if (!background) {
            onOpenFile(editorId)
            onChanged()
        }
    }

    /**
     * Syncs an open, attached tab that has content, marks it detached and notifies [onTabClosed].
     * Does nothing for tabs that are no longer open, already detached, or have no content.
     */
    fun detachTab(tab: EditorScreenState) {
        if (tab !in tabs || tab.detached || !tab.viewModel.hasContent()) return
        // Synced before the tab is flagged detached, while it still counts as the attached tab.
        tab.viewModel.syncNote(false)
        tab.detached = true
        onTabClosed()
    }

    /**
     * Runs [action] right away when the tab's editor is unmodified, has no pending work and is
     * idle; otherwise records it as the [PendingAction] and activates the tab so the save prompt
     * can be shown. Does nothing if [closingTab] is no longer open. While another action is
     * already pending, only that action's tab is activated; the new request is not recorded.
     */
    fun closeOrConfirm(
        closingTab: EditorScreenState,
        action: () -> Unit = {
            val wasAttached = !closingTab.detached
            closeTab(closingTab)
            if (wasAttached) onTabClosed()
        },
    ) {
        if (closingTab !in tabs) return
        if (pendingAction.value != null) {
            activateTab(pendingAction.value!!.item)
            return
        }
        if (closingTab.viewModel.isModified() || closingTab.viewModel.pendingWork() != null || !closingTab.viewModel.isIdle()) {
            pendingAction.value = PendingAction(closingTab, action)
            activateTab(closingTab)
            return
        }
        action()
    }

    fun dismissPendingAction() {
        pendingAction.value = null
    }

    /**
     * Resolves the pending action once its tab's editor is idle. With [save], the editor saves
     * first and the action runs only if it is still the pending one afterwards; otherwise the
     * action runs right away.
     */
    fun resolvePendingAction(save: Boolean) {
        val item = pendingAction.value ?: return
        // Nothing to resolve while the editor is still busy.
        if (!item.item.viewModel.isIdle()) return
        if (save) {
            item.item.viewModel.save {
                // Another action may have replaced this one while saving.
                if (pendingAction.value === item) {
                    // Clear the pending action before running it: the action may call openTab or
                    // closeOrConfirm, and both would only re-activate this tab while a pending
                    // action is still set.
                    pendingAction.value = null
                    item.onClick()
                }
            }
        } else {
            // Cleared first for the same reason as the save branch, so the action's own openTab or
            // closeOrConfirm calls go ahead.
            pendingAction.value = null
            item.onClick()
        }
    }

    /**
     * Closes all open tabs one by one through [closeOrConfirm], re-entering after each close, and
     * runs [andThen] once no tab is left.
     */
    fun requestCloseAll(andThen: () -> Unit) {
        val tab = tabs.firstOrNull()
        if (tab == null) {
            andThen()
            return
        }
        // Each step removes the first tab, so with MAX_TABS = 3 the chain re-enters at most three
        // times. If the pending action is dismissed, the chain stops and andThen does not run.
        closeOrConfirm(tab) {
            // Read before closeTab so that onTabClosed fires only for a tab that was attached.
            val wasAttached = !tab.detached
            closeTab(tab)
            if (wasAttached) onTabClosed()
            requestCloseAll(andThen)
        }
    }

    /**
     * Removes the tab from [tabs], drops a pending action that targets it and clears its
     * ViewModel store. Does nothing if the tab is no longer open.
     */
    fun closeTab(tab: EditorScreenState) {
        // remove returns false when the tab is already gone, which makes repeated closes a no-op.
        if (!tabs.remove(tab)) return
        // Identity check: only the pending action that targets this exact tab instance is dropped.
        if (pendingAction.value?.item === tab) pendingAction.value = null
        tab.viewModelStoreOwner.viewModelStore.clear()
    }

    companion object {
        const val MAX_TABS = 3
    }
}
