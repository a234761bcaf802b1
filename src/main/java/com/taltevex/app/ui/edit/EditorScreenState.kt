package com.taltevex.app.ui.edit

import androidx.compose.d.aB
import androidx.compose.d.bI
import androidx.lifecycle.D
import androidx.lifecycle.E

class EditorScreenState(
    val editorId: String,
    val viewModel: EditorViewModel,
    initialDetached: Boolean,
) {
    /**
     * Gives this screen its own store holding the given view model under the "editor" key.
     */
    val viewModelStoreOwner: E = object : E {
        private val store = D().also { store ->
            store.a("editor", viewModel)
        }

        override val viewModelStore: D
            get() = store
    }
    private val detached: aB<Boolean> = bI.a(initialDetached)
    var onClose: () -> Unit = {}

    val windowTitle: String
        get() = "${viewModel.currentProject()?.title ?: "Loading project…"} — Edit — Notewell"

    /**
     * Backed by observable state, so reads in composition recompose on change.
     */
    var isDetached: Boolean
        get() = detached.b()
        set(value) {
            detached.a(value)
        }
}
