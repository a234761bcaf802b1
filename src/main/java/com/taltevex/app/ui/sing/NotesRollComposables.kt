/*
 * Supplies two composable lambdas whose parameter types are fixed, but both discard every
 * argument, never invoke the callback they receive, and call private builders that emit nothing.
 */
package com.taltevex.app.ui.sing

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

internal object NotesRollComposables {
    val itemLambda: @Composable (ColumnScope, SingConfig, () -> Unit) -> Unit = {
            _, _, _ -> buildNotesRollItem()
    }

    val previewLambda: @Composable (ColumnScope, () -> Unit) -> Unit = {
            _, _ -> buildNotesRollPreview()
    }

    @Composable
    private fun buildNotesRollItem() = Unit

    @Composable
    private fun buildNotesRollPreview() = Unit
}
