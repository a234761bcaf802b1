package com.taltevex.app.data

/** The warm-up catalogue under the name the library calls it by. */
object WarmupCatalog {
    val warmups: List<Warmup> get() = com.taltevex.app.data.warmups
}
