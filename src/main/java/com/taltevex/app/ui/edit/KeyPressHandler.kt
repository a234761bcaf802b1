package com.taltevex.app.ui.edit

/**
 * Consumes one key on one event type by flushing the host; every other key passes on unhandled.
 */
internal class KeyPressHandler(private val host: EditorHost) : Function1<androidx.compose.e.k.b.c, Boolean> {
    fun handleKey(o: Any): Boolean {
        return if (androidx.compose.e.k.b.d.a(
                androidx.compose.e.k.b.e.d(o),
                androidx.compose.e.k.b.d.a.c()
            ) &&
            androidx.compose.e.k.b.b_2.a(
                androidx.compose.e.k.b.e.b(o),
                androidx.compose.e.k.b.b_2.a.ab()
            )
        ) {
            host.flush()
            true
        } else false
    }

    override fun invoke(event: androidx.compose.e.k.b.c): Boolean {
        return handleKey(event.a())
    }
}
