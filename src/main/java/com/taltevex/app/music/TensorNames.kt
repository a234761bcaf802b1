package com.taltevex.app.music

/**
 * This holds five path strings, which are kept as given without checks.
 */
class TensorNames(
    val rmvpePath: String,
    val melPath: String,
    val rwbdPath: String,
    val encPath: String,
    val decPath: String,
)
