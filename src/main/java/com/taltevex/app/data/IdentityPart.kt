/*
 * Serializable record pairing an id and name with a notesHash string, all three required.
 */
package com.taltevex.app.data

import kotlinx.serialization.Serializable

@Serializable
data class IdentityPart(
    val id: String,
    val name: String,
    val notesHash: String,
)
