package com.taltevex.app.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.unit.IntRect

/** The anchor's bounds, under the name the popup layout reads them by. */
internal fun MutableState<IntRect>.readAnchorBounds(): IntRect = value

/** The current dismiss action, under the name the tap handler reads it by. */
internal fun State<() -> Unit>.readDismissAction(): () -> Unit = value

/** [KeyOrder.untrack], under the name a dialog's release handle calls. */
fun KeyOrder.release(key: Any) = untrack(key)
