/*
 * Exposes composable lambdas stored as object fields, each calling a private builder; content and
 * preview render the identical Checkbox(true, null) call, and the RowScope slot renders a Cancel
 * label.
 */
package com.taltevex.app.ui.sing

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.taltevex.app.ui.controls.Checkbox

internal object HitAudioDialogComposables {
    val contentLambda: @Composable () -> Unit = {
        buildHitAudioContent()
    }

    val previewLambda: @Composable () -> Unit = {
        buildHitAudioPreview()
    }

    /**
     * The RowScope receiver is forwarded as an argument, but the builder only draws text and never
     * uses it.
     */
    val cancelButtonLambda: @Composable RowScope.() -> Unit = {
        buildCancelButton(this)
    }

    @Composable
    private fun buildHitAudioContent() {
        Checkbox(true, null)
    }

    @Composable
    private fun buildHitAudioPreview() {
        Checkbox(true, null)
    }

    @Composable
    private fun buildCancelButton(scope: RowScope) {
        Text("Cancel")
    }
}
