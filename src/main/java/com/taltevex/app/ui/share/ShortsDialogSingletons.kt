/*
 * Holds Stop and Cancel button labels as composable RowScope lambdas, built once when the object
 * initializes.
 */
package com.taltevex.app.ui.share

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Button labels used by the Shorts dialog.
 */
object ShortsDialogSingletons {
    private var stopLabel: @Composable RowScope.() -> Unit = {
        Text("Stop")
    }

    private var cancelLabel: @Composable RowScope.() -> Unit = {
        Text("Cancel")
    }

    /**
     * Returns the stored lambda itself, so repeated calls give the same instance.
     */
    fun stopContent(): @Composable RowScope.() -> Unit = stopLabel

    fun cancelContent(): @Composable RowScope.() -> Unit = cancelLabel
}
