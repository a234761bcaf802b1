package com.taltevex.app.music

/**
 * A range [from]..[to] with an inner core range [coreFrom]..[coreTo].
 */
internal data class GameWindow(
    val from: Int,
    val to: Int,
    val coreFrom: Int,
    val coreTo: Int,
)
