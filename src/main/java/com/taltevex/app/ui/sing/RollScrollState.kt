package com.taltevex.app.ui.sing

internal class RollScrollState {
    var offset = androidx.compose.e.z.q.a.a()
    var size: androidx.compose.e.h.e? = null
    var running = false
    /**
     * A zoom of 1 means no scaling.
     */
    var zoom = 1f
}
