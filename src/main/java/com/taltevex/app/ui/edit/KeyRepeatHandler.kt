package com.taltevex.app.ui.edit

internal class KeyRepeatHandler(private val host: EditorHost, private val row: Int) : Function1<androidx.compose.e.k.b.c, Boolean> {
    /**
     * Only one event type is handled; all others return false so they propagate.
     */
    fun handleKey(o: Any): Boolean {
        if (!androidx.compose.e.k.b.d.a(
                androidx.compose.e.k.b.e.d(o),
                androidx.compose.e.k.b.d.a.c()
            )
        ) {
            return false
        }
        val key = androidx.compose.e.k.b.e.b(o)
        return when {
            androidx.compose.e.k.b.b_2.a(
                key,
                androidx.compose.e.k.b.b_2.a.Y()
            ) ||
                    androidx.compose.e.k.b.b_2.a(
                        key,
                        androidx.compose.e.k.b.b_2.a.ax()
                    ) -> {
                // One modifier state reverses the step: -1 instead of +1.
                host.moveSelection(
                    row,
                    if (androidx.compose.e.k.b.e.h(o)) -1 else 1
                )
                true
            }

            // Same key as KeyPressHandler, so both views flush on it.
            androidx.compose.e.k.b.b_2.a(key, androidx.compose.e.k.b.b_2.a.ab()) -> {
                host.flush()
                true
            }

            else -> false
        }
    }

    override fun invoke(event: androidx.compose.e.k.b.c): Boolean {
        return handleKey(event.a())
    }
}
