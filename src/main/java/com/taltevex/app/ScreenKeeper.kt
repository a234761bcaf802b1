package com.taltevex.app

import androidx.compose.runtime.Composable

/** Currently has no effect; [on] is not used. */
@Composable
fun KeepScreenOn(on: Boolean) {
}
