/*
 * Serializable, versioned project content: an optional backing digest, tracks, workspaces and a
 * beat grid.
 */
package com.taltevex.app.data

import kotlinx.serialization.Serializable

/**
 * Tempo, grid offset and beat positions are held as strings, and beats may be null.
 */
@Serializable
data class ProjectContentProof(
    val version: Int = 1,
    val backing: ProjectFileDigest?,
    val tracks: List<IdentityAudio>,
    val bpm: String?,
    val beatsPerBar: Int,
    val gridOffset: String,
    val beats: List<String>?,
    val workspaces: List<IdentityPart>,
)
