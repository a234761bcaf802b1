package com.taltevex.app.ui.sing

import androidx.compose.b.f.p
import androidx.compose.runtime.Composable

internal object NotesRollComposables {
    /**
     * All three arguments, including the SingConfig and the callback, are ignored; the item and
     * the preview emit nothing.
     */
    val itemLambda: @Composable (p, SingConfig, () -> Unit) -> Unit = {
            _, _, _ -> buildNotesRollItem()
    }

    val previewLambda: @Composable (p, () -> Unit) -> Unit = {
            _, _ -> buildNotesRollPreview()
    }

    @Composable
    private fun buildNotesRollItem() = Unit

    @Composable
    private fun buildNotesRollPreview() = Unit
}
