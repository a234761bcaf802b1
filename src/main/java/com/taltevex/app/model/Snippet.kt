package com.taltevex.app.model

import kotlinx.serialization.Serializable

/** A named section between a start and an end position. */
@Serializable
data class Snippet(val id: String, val name: String, val start: Double, val end: Double)
