package com.taltevex.app.ui

import androidx.compose.runtime.Composable

/** The back gesture or key, under the name the sheet uses: [BackAction]. */
@Composable
fun BackHandler(enabled: Boolean, onBack: () -> Unit) = BackAction(enabled, onBack)
