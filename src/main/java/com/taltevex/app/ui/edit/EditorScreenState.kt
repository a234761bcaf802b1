/*
 * Bundles one editor's view model with a detached flag and close callback; the owner's store holds
 * that view model under the key "editor", so lookups through the owner reuse that same instance.
 */
package com.taltevex.app.ui.edit

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

class EditorScreenState(
    val editorId: String,
    val viewModel: EditorViewModel,
    detached: Boolean,
) {
    val viewModelStoreOwner: ViewModelStoreOwner = object : ViewModelStoreOwner {
        private val store = ViewModelStore().also { store ->
            store.put("editor", viewModel)
        }

        override val viewModelStore: ViewModelStore
            get() = store
    }
    /**
     * Compose state, so readers of isDetached recompose when it changes.
     */
    private val detached: MutableState<Boolean> = mutableStateOf(detached)
    var onClose: () -> Unit = {}

    /**
     * Rebuilt on each read, with a loading label while currentProject() returns null.
     */
    val windowTitle: String
        get() = "${viewModel.currentProject()?.title ?: "Loading project…"} — Edit — Notewell"

    var isDetached: Boolean
        get() = detached.value
        set(value) {
            detached.value = value
        }
}
