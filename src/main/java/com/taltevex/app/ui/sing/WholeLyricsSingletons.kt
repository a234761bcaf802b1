/*
 * Holds reusable composable lambdas that draw the lyrics view's fixed texts.
 */
package com.taltevex.app.ui.sing

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * lambda1 needs a RowScope receiver, as button content does; lambda2 needs none, so it fits any
 * slot.
 */
internal object WholeLyricsSingletons {
    /** Lambda-1: Close button label */
    val lambda1: @Composable RowScope.() -> Unit = { Text("Close") }

    /** Lambda-2: Text "Lyrics" */
    val lambda2: @Composable () -> Unit = { Text("Lyrics") }
}
