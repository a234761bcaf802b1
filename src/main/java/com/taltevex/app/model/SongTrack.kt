/*
 * Serializable track entry whose id, kind, name and audio file must all be present.
 */
package com.taltevex.app.model

import kotlinx.serialization.Serializable

@Serializable
data class SongTrack(
    val id: String,
    val kind: String,
    val name: String,
    val audioFile: String
)
