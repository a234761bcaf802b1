package com.taltevex.app.model

import com.taltevex.app.data.ProjectLocation
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

/** One song of a list (`GET /api/songs`, `GET /api/hub`) or one local project in the library. */
@Serializable
data class SongSummary(
    val id: String,
    val title: String,
    val artist: String = "",
    val name: String? = null,
    val createdBy: String? = null,
    val audioFile: String = "",
    val tracks: List<SongTrack>? = null,
    val draft: Boolean = false,
    val empty: Boolean = false,
    val locked: Boolean = false,
    val hubPublished: Boolean = false,
    val hubSaved: Boolean = false,
    @Transient val localLocation: ProjectLocation? = null,
)

