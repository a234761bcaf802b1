/*
 * Provides two composable lambdas that each call a private builder rendering one Text: a fit
 * question and a decline label for a RowScope slot.
 */
package com.taltevex.app.ui.sing

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object RangeAdviceComposables {
    val questionLambda: @Composable () -> Unit = { buildFitQuestion() }

    /**
     * The RowScope receiver is passed along as an argument but goes unused by the builder.
     */
    val noThanksLambda: @Composable RowScope.() -> Unit = { buildNoThanksButton(this) }

    @Composable
    private fun buildFitQuestion() {
        Text("Make it fit your voice?")
    }

    @Composable
    private fun buildNoThanksButton(scope: RowScope) {
        Text("No, thanks")
    }
}
