package com.taltevex.app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.currentComposer

/** Shows one of the label lambdas of the ComposableSingletons objects in a row slot. */
@Composable
internal fun RowScope.Slot(content: Function3<RowScope, Composer, Int, Unit>) = content(this, currentComposer, 0)

/** Shows one of the label lambdas of the ComposableSingletons objects. */
@Composable
internal fun Slot(content: Function2<Composer, Int, Unit>) = content(currentComposer, 0)
