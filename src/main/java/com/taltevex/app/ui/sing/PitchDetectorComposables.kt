/*
 * Provides two composable lambdas that each call a private builder rendering one Text: a plain
 * title and a done label for a RowScope slot.
 */
package com.taltevex.app.ui.sing

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object PitchDetectorComposables {
    val titleLambda: @Composable () -> Unit = { buildPitchDetectorTitle() }

    /**
     * The RowScope receiver is passed along as an argument but goes unused by the builder.
     */
    val doneButtonLambda: @Composable RowScope.() -> Unit = { buildDoneButton(this) }

    @Composable
    private fun buildPitchDetectorTitle() {
        Text("Pitch detector")
    }

    @Composable
    private fun buildDoneButton(scope: RowScope) {
        Text("Done")
    }
}
