/*
 * Holds fixed composable lambdas that each show one Text label for the publish dialogs. The ones
 * with a RowScope receiver fit Material3 button content slots, and the others fit plain composable
 * slots such as a dialog title.
 */
package com.taltevex.app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Text contents of the publish dialogs: titles, prompts and button labels.
 */
public object PublishComposables {
    public val composePublishToFile: @Composable RowScope.() -> Unit = { Text("Publish to file…") }

    public val composeCancel: @Composable RowScope.() -> Unit = { Text("Cancel") }

    public val composePublishTitle: @Composable () -> Unit = { Text("Publish") }

    /**
     * Shows the same text as composeCancel but is a separate value, so changing one label leaves
     * the other unchanged.
     */
    public val composeCancelDialog: @Composable RowScope.() -> Unit = { Text("Cancel") }

    public val composePublishDialog: @Composable () -> Unit = { Text("Publish") }

    public val composeCreateDraft: @Composable RowScope.() -> Unit = { Text("Create draft…") }

    public val composeCancelDraft: @Composable RowScope.() -> Unit = { Text("Cancel") }

    public val composeCopyPrompt: @Composable () -> Unit = { Text("Create an editable copy?") }
}
