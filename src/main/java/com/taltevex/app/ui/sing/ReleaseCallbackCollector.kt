package com.taltevex.app.ui.sing

/** Calls [onRelease] for each matching button press, consuming its changes. */
internal fun ReleaseCallbackCollector(onRelease: () -> Unit): suspend androidx.compose.e.k.d.a_2.() -> Unit = {
    while (true) {
        // Each awaited event is checked separately; non-matching events are left unconsumed.
        val e = a(androidx.compose.e.k.d.o.a)
        if (
            androidx.compose.e.k.d.q.a(e.e(), androidx.compose.e.k.d.q.a.b()) &&
            androidx.compose.e.k.d.r.b(e.b())
        ) {
            // Consumed before the callback so other handlers ignore this press.
            e.a().forEach { it.n() }
            onRelease()
        }
    }
}
