/*
 * Provides fixed content for an offer that is not available yet: a title, an explanatory text and
 * a close button wired to ProOfferState.
 */
package com.taltevex.app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.taltevex.app.ui.controls.TextButton

/**
 * Dialog slot lambdas; the close button calls ProOfferState::clear directly, so it needs no
 * captured state.
 */
internal object ProOfferSingletons {
    /**
     * Private because only closeButton uses it, as that button's RowScope content.
     */
    private val closeLabel: @Composable RowScope.() -> Unit = {
        Text("Close")
    }

    /**
     * Passes Modifier through withDefaults before handing it to TextButton, alongside the label
     * lambda.
     */
    val closeButton: @Composable () -> Unit = {
        TextButton(ProOfferState::clear, withDefaults(Modifier), content = closeLabel)
    }

    val comingSoonTitle: @Composable () -> Unit = {
        Text("Coming soon")
    }

    /**
     * The message is a hard-coded string, not a string resource.
     */
    val comingSoonText: @Composable () -> Unit = {
        Text("For now, enjoy local projects, singing, recordings and AI tools. Sharing and paid features will be available later.")
    }
}
