package com.taltevex.app

/** The window title used by a running build. Development builds are plainly identified. */
internal fun devTitle(base: String, dev: Boolean): String = if (dev) {
    when {
        base == "Taltevex" -> "Taltevex Dev"
        // "Song — Taltevex" becomes "Song — Taltevex Dev"; any other title is left as it is.
        base.endsWith(" — Taltevex") -> base.removeSuffix("Taltevex") + "Taltevex Dev"
        else -> base
    }
} else {
    base
}
