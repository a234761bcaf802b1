/*
 * Keeps single instances of button label lambdas (two arrows plus reset, start and stop texts), so
 * each is created once and reused.
 */
package com.taltevex.app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object AudioTimingSingletons {
    /**
     * Every lambda here takes a RowScope receiver, so each can be passed directly as a button's
     * content.
     */
    val backArrow: @Composable RowScope.() -> Unit = {
        Text("\u2190")
    }

    val forwardArrow: @Composable RowScope.() -> Unit = {
        Text("\u2192")
    }

    val resetButton: @Composable RowScope.() -> Unit = {
        Text("Reset")
    }

    val startButton: @Composable RowScope.() -> Unit = {
        Text("Start")
    }

    val stopButton: @Composable RowScope.() -> Unit = {
        Text("Stop")
    }
}
