package com.taltevex.app.ui.sing

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Keeps the dialog's button labels as shared composable lambdas. Each val is a single instance
 * that every use reuses instead of a new lambda.
 */
internal object VocalRangeDialogSingletons {
    /** Lambda-1: button label */
    val lambda1: @Composable RowScope.() -> Unit = { Text("Try again") }

    /** Lambda-2: button label */
    val lambda2: @Composable RowScope.() -> Unit = { Text("That's my limit") }

    /** Lambda-3: button label */
    val lambda3: @Composable RowScope.() -> Unit = { Text("Done") }

    /** Lambda-4: button label */
    val lambda4: @Composable RowScope.() -> Unit = { Text("Test again") }

    /** Lambda-5: button label */
    val lambda5: @Composable RowScope.() -> Unit = { Text("Cancel") }

    /** Lambda-6: button label */
    val lambda6: @Composable RowScope.() -> Unit = { Text("Test again") }
}
