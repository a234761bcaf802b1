package com.taltevex.app.music

// The lines heard by an analysis pass, with its counts.
internal class HeardSummary(
    val lines: List<HeardLine>,
    val given: Int,
    val placed: Int,
    val agreed: Int,
    private val keptHeard: Int,
)
