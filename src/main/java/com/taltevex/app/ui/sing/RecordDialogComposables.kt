/*
 * Provides two composable lambdas that each call a private builder rendering one Text: a record
 * label and a cancel label for a RowScope slot.
 */
package com.taltevex.app.ui.sing

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object RecordDialogComposables {
    val recordButtonLambda: @Composable () -> Unit = { buildRecordButton() }

    /**
     * The RowScope receiver is passed along as an argument but goes unused by the builder.
     */
    val cancelButtonLambda: @Composable RowScope.() -> Unit = { buildRecordCancelButton(this) }

    @Composable
    private fun buildRecordButton() {
        Text("Record")
    }

    @Composable
    private fun buildRecordCancelButton(scope: RowScope) {
        Text("Cancel")
    }
}
