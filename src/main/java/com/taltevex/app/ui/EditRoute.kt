package com.taltevex.app.ui

import kotlinx.serialization.Serializable

/** The editor for one notation. */
@Serializable
data class EditRoute(
    val songId: String,
)
