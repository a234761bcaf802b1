/*
 * A plain mutable holder whose defaults are zero, null, false and 1f.
 */
package com.taltevex.app.ui.sing

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.unit.IntSize

internal class RollScrollState {
    var offset = IntSize.Zero
    var size: Offset? = null
    var running = false
    var zoom = 1f
}
